/*
 * Shows the contacts picked so far as a strip of avatars with names, taken straight from the
 * static SelectContactActivity.selectContact list rather than from a list of its own. Tapping an
 * avatar clears that bean's checked flag, removes it from the shared list, and redraws this
 * adapter. It then tells the OnDeleteSelectedHeadListener so other views can update. Every change
 * other code makes to that list shows here only after it calls notifyDataSetChanged.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

public class SelectHeadsAdapter extends BaseAdapter {
    public interface OnDeleteSelectedHeadListener{
        /**
         * Called after the bean is already unchecked and removed from the shared selection list.
         */
        void OnDeleteSelectedHead(SelectContactBean bean);
    }

    private OnDeleteSelectedHeadListener mListener;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public SelectHeadsAdapter(Activity activity,OnDeleteSelectedHeadListener listener){
        inflater = LayoutInflater.from(activity);
        imageLoader = ImageLoader.getInstance();
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Count and items both come from the shared static list, so removing an entry there and
        // then notifying is what changes what this adapter shows.
        return SelectContactActivity.selectContact==null?0:SelectContactActivity.selectContact.size();
    }

    @Override
    public Object getItem(int position) {
        return SelectContactActivity.selectContact==null?null:SelectContactActivity.selectContact.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        View view = null;
        // Holder pattern: inflate once and cache the avatar and name views in the tag for reuse.
        if(convertView == null){
            holder = new GroupHolder();
            view = inflater.inflate(R.layout.item_select_heads, parent, false);
            holder.headImage = (ImageView) view.findViewById(R.id.iv_select_head);
            holder.activity_main_msg_title = (TextView) view.findViewById(R.id.activity_main_msg_title);
            view.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
            view = convertView;
        }
        final SelectContactBean selectContactBean = (SelectContactBean) getItem(position);
        if(selectContactBean == null){
            return view;
        }
        PersonInfo person = selectContactBean.getPersonInfo();
        // For a bean with PersonInfo, the avatar uses person options when type is 1 and group
        // options otherwise, with an empty URL when none is set.
        if(person!=null){
            String url = person.getHeadIconUrl() == null?"":person.getHeadIconUrl();
            imageLoader.displayImage(url, holder.headImage,person.getType()==1?CommonUtils.getGenderAvatarOptions(person.getSex()):CommonUtils.getGroupIconOptions(person.getSex()));
            holder.activity_main_msg_title.setText(person.getName());
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContactBean.setChecked(false);
                    // Removal must come before notifyDataSetChanged, because getCount and getItem
                    // read the shared list and would still list this bean otherwise.
                    SelectContactActivity.selectContact.remove(selectContactBean);
                    notifyDataSetChanged();
                    mListener.OnDeleteSelectedHead(selectContactBean);
                }
            });
        }

        PhoneContact phoneContact = selectContactBean.getPhoneContact();
        // A phone contact binds after the person block, so a bean holding both ends up showing the
        // phone contact's avatar, name and click handler. Its local avatar path is shown with
        // group options for sex -1.
        if(phoneContact!=null){
            String url = phoneContact.getLocalAvator() == null?"":phoneContact.getLocalAvator();
            imageLoader.displayImage(url,holder.headImage,CommonUtils.getGroupIconOptions(-1));
            holder.activity_main_msg_title.setText(phoneContact.getName());
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same removal sequence as the person case: uncheck, remove from the shared
                    // list, refresh, then notify the listener.
                    selectContactBean.setChecked(false);
                    SelectContactActivity.selectContact.remove(selectContactBean);
                    notifyDataSetChanged();
                    mListener.OnDeleteSelectedHead(selectContactBean);
                }
            });
        }
        return view;
    }
    /**
     * Caches the avatar and name views for a recycled row.
     */
    class GroupHolder{
        ImageView headImage;
        TextView activity_main_msg_title;
    }
}
