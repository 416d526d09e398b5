/*
 * Lists contacts from a search result with a checkbox on each row, letting the user toggle which
 * ones are selected. Each row loads the person's head icon and shows the name, with the search
 * keyword highlighted when one is set. Beans found in the optional selectMember list are
 * pre-checked. A tap flips the checkbox, copies the state into the SelectContactBean and passes
 * the click on through onItemClick. A new selection is refused once the static
 * GroupMemberActivity.selectContact list holds 31 entries.
 */
package com.alverio.torvodex.view.adapter.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.video.GroupMemberActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter<GroupMemberAdapter.ViewHolder> {
    private Activity mContext;
    private ImageLoader imageLoader;
    private List<SelectContactBean> searchMember;
    private List<SelectContactBean> selectMember;
    private String searchKeyWord;

    /**
     * Leaves searchKeyWord and selectMember null, so rows show plain names and nothing is
     * pre-checked from a second list.
     */
    public GroupMemberAdapter(Activity context , List<SelectContactBean> members ) {
        this.searchMember = members;
        this.mContext = context;
        this.imageLoader = ImageLoader.getInstance();
    }

    public GroupMemberAdapter(Activity context ,String searchKeyWord, List<SelectContactBean> searchMember,List<SelectContactBean> selectMember) {
        this.mContext = context;
        this.searchKeyWord = searchKeyWord;
        this.searchMember = searchMember;
        this.selectMember = selectMember;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_more_contacts, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SelectContactBean selectContactBean  = searchMember.get(position);
        if(selectContactBean==null)
            return;

        PersonInfo personInfo = selectContactBean.getPersonInfo();
        if (personInfo == null) return;

        DisplayImageOptions options = CommonUtils.getGroupIconOptions(personInfo.getSex());
        imageLoader.displayImage(personInfo.getHeadIconUrl(),holder.avatar,options);


        String personName = personInfo.getName();
        // Names are highlighted only when a keyword is set. Missing sort keys are first filled
        // from pinyin initials of the name, so matching still has keys to work with.
        if (!TextUtils.isEmpty(searchKeyWord)) {
            String nameSortKey1 = personInfo.getNameSortKey1();
            String nameSortKey2 = personInfo.getNameSortKey2();
            if (TextUtils.isEmpty(nameSortKey1)) {
                nameSortKey1 = CommonUtils.getPinyinInitials(personName, "1");
            }
            if (TextUtils.isEmpty(nameSortKey2)) {
                nameSortKey2 = CommonUtils.getPinyinInitials(personName, "0");
            }
            personName = CommonUtils.highlightMatch(personName, nameSortKey1, nameSortKey2, searchKeyWord);
        }
        // Parsed as HTML so the markup returned by highlightMatch renders; a plain name goes
        // through the same parse.
        holder.name.setText(Html.fromHtml(personName));

        // Membership in selectMember only ever sets the flag; a bean that is absent keeps whatever
        // flag it already had.
        if(selectMember!=null && selectMember.contains(selectContactBean))
            selectContactBean.setChecked(true);

        // Visibility and checked state are set on every bind because holders are recycled between
        // beans.
        holder.selected.setVisibility(View.VISIBLE);
        holder.selected.setChecked(selectContactBean.isChecked());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selecting is blocked when the bean is unchecked and 31 or more contacts are
                // already selected; unchecking is always allowed.
                if(!selectContactBean.isChecked()&& GroupMemberActivity.selectContact.size()>= 31){
                    ToastUtil.getInstance(mContext).showToast(R.string.join_meeting_count_limit, 300);
                    return ;
                }

                holder.selected.setChecked(!holder.selected.isChecked());
                // The bean's flag is updated before onItemClick, so listeners read the new state.
                selectContactBean.setChecked(holder.selected.isChecked());
                onItemClick(v,position);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView name;
        public CheckBox selected;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            this.avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public int getItemCount() {
        if (searchMember == null) return 0;
        return this.searchMember.size();
    }

    /**
     * Does not rebind rows; the caller must notify the adapter for the new highlight to show.
     */
    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }
}
