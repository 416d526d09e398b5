/*
 * Lists group members so that up to five can be marked as administrators, with a checkbox and a
 * label on each row. The marks live in a static, index-keyed map that the caller passes in and the
 * constructor resets to false. getView then fills this map from each member's stored affiliation
 * in the local group-member store. Row and checkbox clicks toggle the map and keep checkNum in
 * step, and each bind recounts it. setCancelAdmin sends a set-manager IQ from a worker thread and
 * posts the outcome to a Handler, which shows a toast and, on success, sends a broadcast.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ViewFinder;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.SetManagerPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.IQReplyFilter;
import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class AdminSetAdapter extends ArrayAdapter<PersonInfo> {

    /**
     * Static, so every instance and the static getter share the map last passed to a constructor.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private final Context context;
    private ArrayList<PersonInfo> persons;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private String groupJid;
    private boolean isAdmin;

    /**
     * Adapter-wide flags that are set on the first user deselect and first user click, and are
     * never reset. After the first deselect, no row is auto-marked from the database. After the
     * first click, no row is auto-unmarked.
     */
    private boolean isCancel = false;
    private boolean isClick = false;

    /**
     * Message codes for handler; the values only need to differ from one another.
     */
    private final int RESULT_FAILED = -1;
    private final int RESULT_OK = 1;
    private final int NET_EXCEPTION = 0;
    /**
     * Number of checked rows. getView recounts it from the selection map on each bind, and clicks
     * adjust it.
     */
    private int checkNum;
    /**
     * Built in the constructor with no Looper given, so it runs on the Looper of the thread that
     * creates the adapter. Returning false lets normal Handler dispatch continue after the
     * callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NET_EXCEPTION:
                case RESULT_FAILED:
                    // A failure without text, such as NET_EXCEPTION with a null obj, shows
                    // nothing, because TextUtils.isEmpty treats null as empty.
                    if (!TextUtils.isEmpty((String) msg.obj))
                        ToastUtil.getInstance(context).show((String) msg.obj);
                    break;
                case RESULT_OK:
                    ToastUtil.getInstance(context).show("取消管理员");
                    // On success, receivers registered for the CancelAdminReceiver action are told
                    // about the change.
                    Intent receiver = new Intent();
                    receiver.setAction("com.alverio.torvodex.receiver.CancelAdminReceiver");
                    context.sendBroadcast(receiver);
                    break;
            }
            return false;
        }
    });

    /**
     * The map passed in becomes the shared static map, and initData sets its entries 0 to size-1
     * to false. The caller's object is changed in place, not copied.
     */
    public AdminSetAdapter(Context context, ArrayList<PersonInfo> persons,
                           HashMap<Integer, Boolean> isSelected, String groupJid) {
        super(context, 0, persons);
        this.persons = persons;
        this.context = context;
        AdminSetAdapter.isSelected = isSelected;
        this.groupJid = groupJid;
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        initData();
    }

    // 初始化isSelected的数据
    private void initData() {
        // Runs before any bind, so each position has a non-null entry before getView unboxes it.
        for (int i = 0; i < persons.size(); i++) {
            getIsSelected().put(i, false);
        }

    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_admin_set, parent, false);
        }

        RelativeLayout llAdmin = getView(convertView, R.id.ll_admin);
        final CheckBox ch = getView(convertView, R.id.checkbox);
        final ImageView img = getView(convertView, R.id.img_avatar);
        TextView tvNick = getView(convertView, R.id.tv_name);
        View line = getView(convertView, R.id.line);
        final TextView tvAdmin = getView(convertView, R.id.tv_admin);

        final PersonInfo personInfo = persons.get(position);

        tvNick.setText(personInfo.getName());
        // Only the last row drops its divider. The else branch restores it, because a recycled
        // view may have come from the last row.
        if (position == persons.size() - 1) {
            line.setVisibility(View.GONE);
        } else {
            // 复用的视图需恢复分隔线
            line.setVisibility(View.VISIBLE);
        }

        //展示头像
        String imgUrl = personInfo.getHeadIconUrl();
        // A null URL becomes "" before it is passed to the image loader, which shows the
        // gender-based default avatar from the options.
        if (imgUrl == null) {
            imgUrl = "";
        }
        imageLoader.displayImage(imgUrl, img, CommonUtils.getGenderAvatarOptions(personInfo.getSex()));
        //设置是否是管理员
        try {
            // Reads the member's affiliation for this group from the local store. If the member is
            // not found, or the lookup throws, the map entry stays as it is.
            GroupMember groupMember = GroupMemberDaoImp.getInstance(MainApplication.getAppContext())
                    .getGroupInfo(String.valueOf(personInfo.getJid()), groupJid);
            if (groupMember != null) {
                String affiliation = groupMember.getAffiliation();
                if (affiliation == null) {
                    affiliation = "";
                }
                // isAdmin is a field but is rewritten on each bind, so it only holds the state of
                // the row bound last.
                isAdmin = "admin".equals(affiliation);
                // A stored admin is marked only until the user first deselects any row; after
                // that, the map alone decides.
                if (isAdmin && !isCancel && !isSelected.get(position)) {
                    isSelected.put(position, true);
                    setIsSelected(isSelected);
                    tvAdmin.setText("管理员");
                }
                // A non-admin is forced unmarked only until the first click; later binds keep what
                // the user chose.
                if (!isAdmin && !isCancel && !isClick) {
                    isSelected.put(position, false);
                    setIsSelected(isSelected);
                    tvAdmin.setText("");
                }
            }
        } catch (UnloginException | AccountException e) {
            e.printStackTrace();
        }

        llAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five rows marked, tapping an unmarked row only shows the limit toast.
                // Tapping a marked row still unmarks it, so the count can drop below five.
                if (checkNum >= 5) {
                    if (isSelected.get(position) == false) {
                        ToastUtil.getInstance(context).show("最多只能设置5个管理员");
                    } else {
                        isClick = true;
                        if (isSelected.get(position)) {
                            isSelected.put(position, false);
                            setIsSelected(isSelected);
                            tvAdmin.setText("");
                            // Any deselect sets isCancel, which stops database-driven marking for
                            // all rows.
                            isCancel = true;
                        } else {
                            isSelected.put(position, true);
                            setIsSelected(isSelected);
                            tvAdmin.setText("管理员");
                        }
                        // The checkbox and checkNum follow the new map value; for example, four
                        // marked plus one more tap gives five.
                        ch.setChecked(getIsSelected().get(position));
                        if (getIsSelected().get(position)) {
                            checkNum++;
                        } else {
                            checkNum--;
                        }
                    }
                } else {
                    isClick = true;
                    if (isSelected.get(position)) {
                        isSelected.put(position, false);
                        setIsSelected(isSelected);
                        tvAdmin.setText("");
                        isCancel = true;
                    } else {
                        isSelected.put(position, true);
                        setIsSelected(isSelected);
                        tvAdmin.setText("管理员");
                    }
                    ch.setChecked(getIsSelected().get(position));
                    if (getIsSelected().get(position)) {
                        checkNum++;
                    } else {
                        checkNum--;
                    }
                }
            }
        });

        ch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isDoubleClick reports true, the tap does not toggle. The checkbox is forced
                // back to the map value, or to unchecked with the limit toast when five rows are
                // marked.
                if (CommonUtils.isDoubleClick()) {
                    if (checkNum >= 5) {
                        ch.setChecked(false);
                        ToastUtil.getInstance(context).show("最多只能设置5个管理员");
                    } else {
                        ch.setChecked(getIsSelected().get(position));
                    }
                } else {
                    // Otherwise the checkbox does the same toggle as a row tap, but it first
                    // unticks itself when the limit blocks it, because the tap has already checked
                    // it.
                    if (checkNum >= 5) {
                        if (isSelected.get(position) == false) {
                            ch.setChecked(false);
                            ToastUtil.getInstance(context).show("最多只能设置5个管理员");
                        } else {
                            isClick = true;
                            if (isSelected.get(position)) {
                                isSelected.put(position, false);
                                setIsSelected(isSelected);
                                tvAdmin.setText("");
                                isCancel = true;
                            } else {
                                isSelected.put(position, true);
                                setIsSelected(isSelected);
                                tvAdmin.setText("管理员");
                            }
                            ch.setChecked(getIsSelected().get(position));
                            if (getIsSelected().get(position)) {
                                checkNum++;
                            } else {
                                checkNum--;
                            }
                        }
                    } else {
                        isClick = true;
                        if (isSelected.get(position)) {
                            isSelected.put(position, false);
                            setIsSelected(isSelected);
                            tvAdmin.setText("");
                            isCancel = true;
                        } else {
                            isSelected.put(position, true);
                            setIsSelected(isSelected);
                            tvAdmin.setText("管理员");
                        }
                        ch.setChecked(getIsSelected().get(position));
                        if (getIsSelected().get(position)) {
                            checkNum++;
                        } else {
                            checkNum--;
                        }
                    }
                }
            }
        });

        // checkNum is recounted from the whole selection map on every bind, so rebinding the same
        // rows does not count them twice.
        checkNum = 0;
        for (int i = 0; i < persons.size(); i++) {
            if (Boolean.TRUE.equals(getIsSelected().get(i))) {
                checkNum++;
            }
        }
        Log.i("chenjie", "---------状态--" + position + "------ " + getIsSelected().get(position));
        // The checkbox and label are finally set from the map. This overrides any text set above,
        // so the row shows exactly what the map holds.
        ch.setChecked(getIsSelected().get(position));
        tvAdmin.setText(getIsSelected().get(position) ? "管理员" : "");


        return convertView;
    }

    /**
     * Looks up a child view through ViewFinder, with the return type inferred from the assignment.
     */
    private <T extends View> T getView(View parent, int id) {
        return ViewFinder.findView(parent, id);
    }


    /**
     * Static access to the shared map, used by the binding code above and open to other classes.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        AdminSetAdapter.isSelected = isSelected;
    }

    /**
     * Turns the member back into a plain member of groupJid on the server. The result reaches the
     * UI only through handler.
     */
    private void setCancelAdmin(final PersonInfo personInfo) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Item> itemList = new ArrayList<Item>();
                    Item  item = new Item();
                    item.setAffiliation("member");
                    item.setMemberJid(personInfo.getJid());
                    itemList.add(item);

                    // One item with affiliation "member" for this person's jid, sent for groupJid
                    // under the service group name and with an empty second argument.
                    final SetManagerPacket setManagerPacket = new SetManagerPacket(groupJid, "", GeneralManager.getServiceGroupName(), itemList);

                    final XMPPConnection connection = GeneralManager.getInstance().getConnection();
                    // The listener is added before the stanza is sent, so a quick reply is not
                    // missed; IQReplyFilter limits it to replies to this packet.
                    connection.addAsyncStanzaListener(new StanzaListener() {
                        @Override
                        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                            IQ iq = (IQ) packet;
                            Message msg = new Message();
                            // Only errors whose payload is an ErrorPacket are reported, with their
                            // description as the toast text; other error payloads are dropped
                            // silently.
                            if (iq.getType().equals(IQ.Type.error)) {
                                if (iq.getError() instanceof ErrorPacket) {
                                    String errorDesp = ((ErrorPacket) iq.getError()).getDesp();
                                    Log.i("chenjie", errorDesp);
                                    msg.what = RESULT_FAILED;
                                    msg.obj = errorDesp;
                                    handler.sendMessage(msg);
                                } else {
                                    return;
                                }
                            } else if (iq instanceof SetManagerPacket) {
                                SetManagerPacket setManagerPacket = (SetManagerPacket) iq;
                                String roomJid = setManagerPacket.getRoomJid();
                                String operator = setManagerPacket.getOperator();
                                // A success reply counts only when its room jid is non-empty and
                                // equals groupJid.
                                if (!TextUtils.isEmpty(roomJid) && TextUtils.equals(groupJid, roomJid)) {
                                    msg.what = RESULT_OK;
                                    handler.sendMessage(msg);
                                }

                            }
                        }
                    }, new IQReplyFilter(setManagerPacket, connection));
                    connection.sendStanza(setManagerPacket);

                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = NET_EXCEPTION;
                    handler.sendMessage(msg);
                }
            }
        };
        // The network work runs on the shared ThreadPools executor, off the calling thread.
        ThreadPools.executor.execute(runnable);
    }

    /**
     * checkNum drops to zero here, but the next getView recounts it from the map before any
     * further click is handled.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        checkNum = 0;
    }
}
