/*
 * Shows the selected contacts followed by two extra cells, "add" at index size and "delete" at
 * size+1. getItemCount refreshes size, which binding uses to place those cells. The delete cell
 * toggles a deleting mode that shows delete badges on members whose check type is not 0. In that
 * mode, tapping such a member removes it from the shared selectContacts list, but only when more
 * than two entries remain. Members of check type 3 or 5 show a phone contact name with a fixed
 * icon; all others show a person's name and avatar.
 */
package com.alverio.torvodex.view.adapter.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;

public class ConfirmMemberAdapter extends BaseAdapter<ConfirmMemberAdapter.ViewHolder> {

    private OnAddMemberListener onAddMemberListener;
    private ArrayList<SelectContactBean> selectContacts;
    private ImageLoader imageLoader;
    private Activity mContext;

    /**
     * Cached contact count, set as a side effect of getItemCount and used by binding to find the
     * two extra cells.
     */
    private int size = 0;
    boolean isDeleting = false;

    private RelativeLayout.LayoutParams params = null;
    /**
     * Square avatar side; e.g. a 1080 screen width with scaleFactor 3 gives (1080 - 306) / 5 =
     * 154px.
     */
    private int width = (int) (MainApplication.screenWidth - MainApplication.scaleFactor * 102.0F) / 5;

    public ConfirmMemberAdapter(Activity activity, ArrayList<SelectContactBean> selectContacts) {
        this.mContext = activity;
        this.imageLoader = ImageLoader.getInstance();
        this.selectContacts = selectContacts;
        // One LayoutParams instance is shared by the avatar of every holder.
        params = new RelativeLayout.LayoutParams(width, width);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_confirm, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position == size) {
            holder.name.setText(R.string.add);
            holder.delete.setVisibility(View.GONE);
            holder.avatar.setImageResource(R.drawable.video_call_member_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddMemberListener != null) onAddMemberListener.onAddMember();
                }
            });
        } else if (position == size+1) {
            holder.name.setText(R.string.delete);
            holder.delete.setVisibility(View.GONE);
            holder.avatar.setImageResource(R.drawable.video_call_member_del);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isDeleting = !isDeleting;
                    // Rebinds positions 1 up to the last member so badges follow the mode; e.g.
                    // with 4 members the count is 6 - 3 = 3, covering positions 1 to 3.
                    notifyItemRangeChanged(1,getItemCount()-3);
                }
            });
        } else {//人员列表
            final SelectContactBean scBean = selectContacts.get(position);
            // Check type 0 entries get no badge and no click handler, so they can never be removed
            // here.
            if(scBean.getCheckType() == 0){
                holder.delete.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            } else {
                holder.delete.setVisibility(isDeleting ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(isDeleting){
                            // With 2 entries a toast is shown and nothing is removed; a removal
                            // needs at least 3.
                            if (selectContacts.size() <= 2) {
                                ToastUtil.getInstance(MainApplication.getAppContext()).show(mContext.getResources().getString(R.string.meeting_more_one_person_add));
                                return;
                            }

                            int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) return;
                            // Removed by object, and the removal is notified at the holder's
                            // current position, which matches the list index because the contacts
                            // come first.
                            selectContacts.remove(scBean);
                            ConfirmMemberAdapter.this.notifyItemRemoved(adapterPosition);
                            notifyItemRangeChanged(1,getItemCount()-3);
                        }
                    }
                });
            }

            if(scBean.getCheckType() == 3 || scBean.getCheckType() == 5){
                PhoneContact phoneContact = scBean.getPhoneContact();
                holder.name.setText(phoneContact.getName());
                holder.avatar.setImageResource(R.drawable.icon_default_phone_contact);
            } else{
                PersonInfo pi = scBean.getPersonInfo();
                holder.name.setText(pi.getName());
                imageLoader.displayImage(pi.getHeadIconUrl(), holder.avatar, CommonUtils.getGroupIconOptions(pi.getSex()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Recomputing size here keeps the add and delete cells right after the last contact after
        // any change to the list.
        size = selectContacts.size();
        return size+2;
    }

    public interface OnAddMemberListener{
        void onAddMember();
    }

    public void setOnAddMemberListener(OnAddMemberListener onAddMemberListener) {
        this.onAddMemberListener = onAddMemberListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView name;
        public ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            avatar = (ImageView) this.itemView.findViewById(R.id.iv_avatar);
            // The shared params are centred and given the 8dp top margin again each time a holder
            // is created.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);//内容居中
            params.setMargins(0,DensityUtil.dpToPx(8.0F),0,0);//设置距离顶部为8dp
            avatar.setLayoutParams(params);
            name = (TextView) this.itemView.findViewById(R.id.tv_name);
            delete = (ImageView) this.itemView.findViewById(R.id.iv_delete);
        }
    }
}
