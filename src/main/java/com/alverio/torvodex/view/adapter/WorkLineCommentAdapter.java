/*
 * Shows the comments on a work-line post, where each WorklineDetailCmtBean bundles a
 * WorkLineComment with the PersonInfo of its author and, for replies, of the person replied to.
 * getView fills in the avatar, the colored author name, a chat-style time and the body, and
 * prefixes replies with a colored reply tag. When either person is missing locally, the adapter
 * asks InteractService for them and then updates the row on the UI thread, but only if the row
 * still shows the same comment, which ViewHolder.boundComment tracks. Taps and long taps are
 * forwarded by position to the listeners set through setItemClickListener and
 * setItemLongClickListener, and tapping the avatar opens WorkLinePersonActivity.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.workline.WorkLinePersonActivity;
import com.alverio.torvodex.view.view.ChatTextView;
import com.alverio.torvodex.view.view.CircleImageView;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.protocol.bean.WorklineDetailCmtBean;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;

import java.util.List;

public class WorkLineCommentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<WorklineDetailCmtBean> mData;
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;
    private ImageLoader imageLoader;

    /**
     * mData must not be null, because getCount and getItem use it directly and setData never
     * replaces it with null.
     */
    public WorkLineCommentAdapter(Context mContext, List<WorklineDetailCmtBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
        this.mInflater =LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * A null list keeps the current data, but the view is still asked to redraw.
     */
    public void setData(List<WorklineDetailCmtBean> mData) {
        if(mData!=null){
            this.mData = mData;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_workline_comment, parent, false);
            holder.rl_item_view = (RelativeLayout) convertView.findViewById(R.id.rl_item_view);
            holder.ci_mine_head = (CircleImageView) convertView.findViewById(R.id.ci_mine_head);
            holder.tv_workline_username = (ChatTextView) convertView.findViewById(R.id.tv_workline_username);
            holder.tv_workline_reply_name = (ChatTextView) convertView.findViewById(R.id.tv_workline_reply_name);
            holder.tv_workline_time = (TextView) convertView.findViewById(R.id.tv_workline_time);
            holder.item_workline_like = (ImageView) convertView.findViewById(R.id.item_workline_like);
            holder.v_comment_line=convertView.findViewById(R.id.v_comment_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first comment shows the like icon; INVISIBLE rather than GONE keeps its space,
        // so every row keeps the same layout.
        if (position == 0) {
            holder.item_workline_like.setVisibility(View.VISIBLE);
        } else {
            holder.item_workline_like.setVisibility(View.INVISIBLE);
        }
        // The divider is dropped only on the last row: with 3 comments, only position 2 hides it.
        if(position==mData.size()-1){
            holder.v_comment_line.setVisibility(View.GONE);
        }else {
            holder.v_comment_line.setVisibility(View.VISIBLE);
        }

        Log.d("yss", "postion=" + position);
        WorklineDetailCmtBean worklineDetailCmtBean = (WorklineDetailCmtBean) getItem(position);
        final WorkLineComment item = worklineDetailCmtBean.getWorkLineComment();
        // Recording the bound comment lets the asynchronous lookups below detect that a recycled
        // row now shows another comment.
        holder.boundComment = item;
        String time = CommonUtils.formatChatTime(item.getContentTime());
        holder.tv_workline_time.setText(time);
        final PersonInfo personInfo = worklineDetailCmtBean.getFromPersonInfo();
        final PersonInfo toPersonInfo = worklineDetailCmtBean.getToPersonInfo();
        // A locally known author is shown at once. Otherwise the server is queried for the
        // author's bare user name, which is the comment jid with "@" plus the service name
        // removed, so u1@svc becomes u1 when the service name is svc.
        if (personInfo != null) {
            String name = personInfo.getName();
            // The author's name is wrapped in a font tag with a fixed color before it reaches the
            // span-aware text view.
            name = "<font color='#4173AA'>" + name + "</font>";
            String headIconUrl = personInfo.getHeadIconUrl();
             imageLoader.displayImage(CommonUtils.isBlank(headIconUrl)?"":headIconUrl,holder.ci_mine_head, CommonUtils.getGroupIconOptions(personInfo.getSex()));
            holder.tv_workline_username.setSpanRemindText(name);
        } else {
            // 本地没有评论人信息，从服务器获取后再更新头像和名字
            InteractService.getPersonInfo(GeneralManager.getUserJid(), item.getCommentJid().replaceAll("@" + GeneralManager.getServiceName(), ""),
                    GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean isSuccess, Object result) {
                            // A failed or empty lookup is ignored, and the row stays as bound.
                            if (isSuccess && result != null) {
                                PersonInfoResponse personInfoResponse = (PersonInfoResponse) result;
                                List<PersonInfo> modifyPersonInfoList = personInfoResponse.getModifyPersonInfos();
                                List<PersonInfo> orgPersonInfoList = personInfoResponse.getNewOrgPersonInfos();
                                PersonInfo loadedPerson = null;
                                // Newly added organisation members are preferred over modified
                                // ones, and only the first entry of either list is used.
                                if (orgPersonInfoList != null && orgPersonInfoList.size() > 0) {
                                    loadedPerson = orgPersonInfoList.get(0);

                                } else if (modifyPersonInfoList != null && modifyPersonInfoList.size() > 0) {
                                    loadedPerson = modifyPersonInfoList.get(0);
                                }
                                if (loadedPerson != null) {
                                    // The update is posted with runOnUiThread, so the views are
                                    // touched on the UI thread; this requires mContext to be an
                                    // Activity.
                                    final PersonInfo finalPersonInfo = loadedPerson;
                                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the row was recycled for a different comment
                                            // while the lookup ran, the result belongs to another
                                            // row and is dropped.
                                            if (holder.boundComment != item) {
                                                return;
                                            }
                                            String headIconUrl = finalPersonInfo.getHeadIconUrl();
                                            imageLoader.displayImage(CommonUtils.isBlank(headIconUrl)?"":headIconUrl,holder.ci_mine_head,CommonUtils.getGroupIconOptions(finalPersonInfo.getSex()));
                                            holder.tv_workline_username.setSpanRemindText(finalPersonInfo.getName());
                                        }
                                    });
                                }
                            }
                        }
                    }, mContext);
        }
        // The body is unwrapped from CDATA and passed through escapeHtml before any markup is
        // added, so the escaping covers only the comment's own text and not the colored reply
        // prefix.
        String content = CommonUtils.unwrapCData(item.getContent());
        content = CommonUtils.escapeHtml(content);
        // A non-blank target comment id marks a reply: for a target named X, the row reads 回复X：
        // followed by the body, with the prefix colored.
        if(!CommonUtils.isBlank(item.getToCommentId())){
            if (toPersonInfo != null) {
               content="回复<font color='#4173AA'>" + toPersonInfo.getName() + "："  + "</font>"+content;
            } else {
                // Until the target person is fetched, the reply shows its body without the prefix;
                // the callback then rebuilds the whole text, prefix included, from the comment
                // itself.
                InteractService.getPersonInfo(GeneralManager.getUserJid(), item.getCommentToJid().replaceAll("@" + GeneralManager.getServiceName(), ""),
                        GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean isSuccess, Object result) {
                                if (isSuccess && result != null) {
                                    PersonInfoResponse personInfoResponse = (PersonInfoResponse) result;
                                    List<PersonInfo> modifyPersonInfoList = personInfoResponse.getModifyPersonInfos();
                                    List<PersonInfo> orgPersonInfoList = personInfoResponse.getNewOrgPersonInfos();
                                    PersonInfo loadedPerson = null;
                                    if (orgPersonInfoList != null && orgPersonInfoList.size() > 0) {
                                        loadedPerson = orgPersonInfoList.get(0);

                                    } else if (modifyPersonInfoList != null && modifyPersonInfoList.size() > 0) {
                                        loadedPerson = modifyPersonInfoList.get(0);
                                    }
                                    if (loadedPerson != null) {
                                        final PersonInfo finalPersonInfo = loadedPerson;
                                        ((Activity)mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This is the same recycled-row check as for the
                                                // author, so a late reply name never lands on
                                                // another comment.
                                                if (holder.boundComment != item) {
                                                    return;
                                                }
                                                String content="回复<font color='#4173AA'>" + finalPersonInfo.getName() + "："  + "</font>"+CommonUtils.escapeHtml(CommonUtils.unwrapCData(item.getContent()));
                                                holder.tv_workline_reply_name.setSpanRemindText(content);
                                            }
                                        });
                                    }
                                }
                            }
                        }, mContext);
            }
        }
        // The text is set right away in every case, and a pending lookup may overwrite it later.
        holder.tv_workline_reply_name.setSpanRemindText(content);
        holder.tv_workline_reply_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the reply text and the whole row report the same position, and a listener
                // must have been set through setItemClickListener before the first tap.
                mItemClickListener.onClick(view, position);
            }
        });
        holder.rl_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onClick(view, position);
            }
        });
        holder.rl_item_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no ordinary click follows it.
                mItemLongClickListener.onLongClick(view, position);
                return true;
            }
        });
        // This opens the commenter's page with the PersonInfo captured at bind time, passed under
        // the "jid" and "personInfo" extras. Without one, the comment's jid is passed.
        holder.ci_mine_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,WorkLinePersonActivity.class);
                intent.putExtra("jid", personInfo == null ? item.getCommentJid() : personInfo.getJid());
                intent.putExtra("personInfo", personInfo);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn((Activity) mContext);
            }
        });
        return convertView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * Caches the row's views plus the comment last bound to it, which is the key the asynchronous
     * callbacks compare against.
     */
    public class ViewHolder {
        CircleImageView ci_mine_head;
        ChatTextView tv_workline_username;
        ChatTextView tv_workline_reply_name;
        TextView tv_workline_time;
        ImageView item_workline_like;
        RelativeLayout rl_item_view;
        View v_comment_line;
        WorkLineComment boundComment;
    }

    /**
     * Callbacks receive the adapter position, so the caller resolves the comment from its own
     * list.
     */
    public interface ItemClickListener {
        void onClick(View v, int position);
    }

    public interface ItemLongClickListener {
        void onLongClick(View v, int position);
    }
}
