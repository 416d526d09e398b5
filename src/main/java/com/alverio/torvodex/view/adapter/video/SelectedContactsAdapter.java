/*
 * Shows the currently selected participants as avatar and name rows. Each row's source depends on
 * checkType: 3 is a phone-book contact, 5 is a bare number with a fixed icon, and any other value
 * uses the bean's PersonInfo. A click forwards the current adapter position to the inherited
 * onItemClick. getItem and getItems expose the backing list passed to the constructor, so the
 * caller can find or remove the clicked bean and then notify the adapter.
 */
package com.alverio.torvodex.view.adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.List;

//选中联系人
public class SelectedContactsAdapter extends BaseAdapter<SelectedContactsAdapter.ViewHolder> {

    private ImageLoader imageLoader;
    private Context mContext;
    /**
     * Kept by reference and may be null; getItemCount treats null as empty.
     */
    private List<SelectContactBean> selectContactBeans;

    public SelectedContactsAdapter(Context ctx, List<SelectContactBean> selects) {
        super();
        mContext = ctx;
        imageLoader = ImageLoader.getInstance();
        selectContactBeans = selects;
    }

    public interface OnUnselectListener {
        void onUnselect(SelectContactBean unselect);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView avatar;
        public TextView name;

        public ViewHolder(View view) {
            super(view);

            itemView = view;
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_selected, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SelectContactBean bean = selectContactBeans.get(position);
        if (bean != null) {
            String icon = "";
            int checkType = bean.getCheckType();
            // Phone-book entries take the avatar from the PhoneContact. A null avatar becomes an
            // empty string, and the default group icon is keyed by -1.
            if (checkType == 3) { // 本地手机通讯录中的联系人
                PhoneContact phoneContact = bean.getPhoneContact();
                icon = phoneContact.getAvator();
                holder.name.setText(phoneContact.getName());
                DisplayImageOptions defaultAvatar = CommonUtils.getGroupIconOptions(-1);
                imageLoader.displayImage(icon == null ? "" : icon, holder.avatar, defaultAvatar);
            } else if (checkType == 5) { // 本地通讯录不在本地系统通讯录中的联系人
                PhoneContact phoneContact = bean.getPhoneContact();
                holder.name.setText(phoneContact.getMobile());
                holder.avatar.setImageResource(R.drawable.icon_default_phone_contact);
            } else {
                PersonInfo info = bean.getPersonInfo();
                icon = info.getHeadIconUrl();
                holder.name.setText(bean.getPersonInfo().getName());
                DisplayImageOptions defaultAvatar = CommonUtils.getGroupIconOptions(info.getSex());
                imageLoader.displayImage(icon == null ? "" : icon, holder.avatar, defaultAvatar);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taken at click time; -1 (NO_POSITION) means the holder is no longer bound,
                    // so nothing is forwarded.
                    int position = holder.getAdapterPosition();
                    if (position == -1) return;

                    SelectedContactsAdapter.this.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never runs against it.
        return selectContactBeans == null ? 0 : selectContactBeans.size();
    }

    public SelectContactBean getItem(int index) {
        return selectContactBeans.get(index);
    }

    /**
     * Returns the same list object the adapter renders. Changes made through it show only after a
     * notify call.
     */
    public List<SelectContactBean> getItems() {
        return selectContactBeans;
    }
}
