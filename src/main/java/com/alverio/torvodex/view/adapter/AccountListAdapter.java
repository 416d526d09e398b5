/*
 * Shows the user's phone accounts as a single-choice list under section headers. Tapping a row
 * moves the selection and asks the server, through InteractService.accountConfig, to make that
 * account the default. The selection lives in isSelected, keyed by row index. setBeSelectedData
 * and row clicks rewrite it, and getView copies it into each CheckBox. Rows with tag 0 or 1 share
 * one header on the first row, and a run of tag 2 rows opens its own header. After a successful
 * reply, the chosen account id is saved to preferences under keys that end with the current login
 * account.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.PrefsUtil;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.protocol.bean.UseAccountBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.AccountConfigPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class AccountListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<UseAccountBean> datas;
    private Activity mContext;
    /**
     * Row index to checked state. getView and the click handler unbox get(position), so every
     * position shown needs an entry here; entries are only created in the constructor, one per
     * item of datas at that time.
     */
    private Map<Integer, Boolean> isSelected;
    private ItemClickListener mItemClickListener;
    /**
     * After a click this holds exactly one Integer row position, the newly chosen row; it is
     * cleared first so earlier choices do not pile up.
     */
    private List beSelectedData = new ArrayList();

    /**
     * datas must be non-null here because its size is read to seed isSelected with false for each
     * index; the null checks in getCount and getItem do not cover construction.
     */
    public AccountListAdapter(Activity mContext, List<UseAccountBean> datas) {
        this.mContext = mContext;
        this.datas = datas;
        mInflater = LayoutInflater.from(mContext);
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化isSelected
        for (int i = 0; i < datas.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public List getBeSelectedData() {
        return beSelectedData;
    }

    /**
     * Marks every row whose account id equals accountId and unmarks the rest. An empty or null id
     * returns without touching the map or redrawing.
     */
    public void setBeSelectedData(String accountId) {
        if (TextUtils.isEmpty(accountId)) return;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getAccountId().equals(accountId)) {
                isSelected.put(i, true);
            } else {
                isSelected.put(i, false);
            }
            // The redraw is requested once, on the last pass of the loop; with an empty datas list
            // the loop never runs and no redraw happens.
            if (i == datas.size() - 1) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null lists returns at once; any other value only redraws the rows from datas, and lists
     * itself is not read further.
     */
    public void setData(List<CloudFile> lists) {
        if ((lists == null)) {
            return;
        }
        notifyDataSetChanged();
    }


    public int getCount() {
        if (datas == null) {
            return 0;
        } else {
            return datas.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (datas == null || datas.size() == 0) {
            return null;
        } else {
            return datas.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows inflate item_phone_switch and cache their child views in a ViewHolder stored as
        // the view tag; recycled rows read that holder back instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_phone_switch, parent, false);
            viewHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.ll_accout_title = (LinearLayout) convertView.findViewById(R.id.ll_accout_title);
            viewHolder.tv_accout_title = (TextView) convertView.findViewById(R.id.tv_accout_title);
            viewHolder.tv_account_name = (TextView) convertView.findViewById(R.id.tv_account_name);
            viewHolder.cb_select_accout = (CheckBox) convertView.findViewById(R.id.cb_select_accout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final UseAccountBean useAccountBean = (UseAccountBean) getItem(position);

        if (useAccountBean != null) {
            // Tags 0 and 1 belong to the first section and tag 2 to the second; other tag values
            // skip both the header and the name update.
            switch (useAccountBean.getTag()) {
                case 0:
                case 1:
                    // The first-section header, with the default_phone_account text, appears only
                    // on row 0, so tag 0 or 1 rows further down show no header.
                    if (position == 0) {
                        viewHolder.tv_accout_title.setText(R.string.default_phone_account);
                        viewHolder.ll_accout_title.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ll_accout_title.setVisibility(View.GONE);
                    }
                    viewHolder.tv_account_name.setText(useAccountBean.getAccountName());
                    break;
                case 2:
                    //倘若当前item不是第一条记录，取出上个item并获取tag    如果不为空上一个tag和这一个item的tag相同    都隐藏
                    if ((position != 0) && (position <= 0 || ((UseAccountBean) getItem(position - 1)).getTag() == useAccountBean.getTag())) {
                        viewHolder.ll_accout_title.setVisibility(View.GONE);
                    } else {
                        // The second-section header is shown with empty text.
                        viewHolder.tv_accout_title.setText("");
                        viewHolder.ll_accout_title.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tv_account_name.setText(useAccountBean.getAccountName());
                    break;
            }
            viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checked is the opposite of the current state. Tapping a row that is already
                    // selected yields false and returns, so a row can't be unselected by tapping
                    // it and no request is sent again.
                    final boolean checked = !isSelected.get(position);
                    if (!checked) {
                        return;
                    }
                    // Single choice: every entry is cleared before the tapped row is set, and the
                    // redraw then updates each visible CheckBox.
                    for (Integer key : isSelected.keySet()) {
                        isSelected.put(key, false);
                    }
                    isSelected.put(position, checked);
                    notifyDataSetChanged();
                    beSelectedData.clear();
                    if (checked) {
                        beSelectedData.add(position);
                    }
                    switch (useAccountBean.getTag()) {
                        case 0:
                        case 1:
                            // Tag 0 and 1 accounts are sent with islocal "0" in a one-item list.
                            List<AccountConfigPacket.Item> items = new ArrayList<AccountConfigPacket.Item>();
                            AccountConfigPacket.Item item = new AccountConfigPacket.Item();
                            item.setType(useAccountBean.getAccountType());
                            item.setValue(useAccountBean.getAccountId());
                            item.setIslocal("0");
                            items.add(item);
                            // The selection has already moved before this request runs; on failure
                            // only the preference writes are skipped, and the list keeps showing
                            // the new choice.
                            InteractService.accountConfig(IQ.Type.set, items, new InteractService.OnInteractListener() {
                                @Override
                                public void onResult(boolean isSuccess, Object resultObj) {
                                    if (isSuccess) {
                                        // Preference keys are the fixed prefix plus
                                        // GeneralManager.getAccount(), so each login account keeps
                                        // its own default.
                                        PrefsUtil.putString(mContext, "phone_account_default" + GeneralManager.getAccount(), useAccountBean.getAccountId(), "star_prefsname");
                                        // Choosing a tag 0 or 1 account stores an empty
                                        // local-account value.
                                        PrefsUtil.putString(mContext, "phone_account_local" + GeneralManager.getAccount(), "", "star_prefsname");
                                    }
                                }
                            });
                            break;
                        case 2:
                            item = new AccountConfigPacket.Item();
                            item.setType(useAccountBean.getAccountType());
                            item.setValue(useAccountBean.getAccountId());
                            // Tag 2 accounts are sent with islocal "1"; otherwise the request is
                            // built the same way as above.
                            item.setIslocal("1");
                            items = new ArrayList<AccountConfigPacket.Item>();
                            items.add(item);
                            InteractService.accountConfig(IQ.Type.set, items, new InteractService.OnInteractListener() {
                                @Override
                                public void onResult(boolean isSuccess, Object resultObj) {
                                    if (isSuccess) {
                                        PrefsUtil.putString(mContext, "phone_account_default" + GeneralManager.getAccount(), useAccountBean.getAccountId(),
                                                "star_prefsname");
                                        // For tag 2 the same account id is stored as both the
                                        // default and the local account.
                                        PrefsUtil.putString(mContext, "phone_account_local" + GeneralManager.getAccount(), useAccountBean.getAccountId(), "star_prefsname");
                                    }
                                }
                            });
                            break;

                    }

                }
            });

            // The CheckBox is set from the map on every bind, so a recycled view does not keep the
            // checked state of the row it showed before.
            viewHolder.cb_select_accout.setChecked(isSelected.get(position));

        }
        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View item, View widget, int position);//para1:点中的item   para2:item中你所点中的控件   position:点中的第几个
    }

    /**
     * Holds the child views of one inflated row, so getView can fill a recycled row without
     * looking them up again.
     */
    public class ViewHolder {
        RelativeLayout rl_item;
        LinearLayout ll_accout_title;
        TextView tv_accout_title;
        TextView tv_account_name;
        CheckBox cb_select_accout;
    }

}
