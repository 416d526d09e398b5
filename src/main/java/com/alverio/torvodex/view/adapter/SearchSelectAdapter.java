/*
 * Shows contact search results for the contact picker, grouped by each bean's checkType into
 * sections with titles and "more" buttons. Rows read and write selection state shared through
 * static lists on SelectContactActivity and ContactListFragment, so a tap here shows up in those
 * screens too. setData refills the caller's list in place and redraws. A row whose bean has no
 * PersonInfo becomes a link asking to search the server. That link, like each "more" button, hands
 * the current search key and a load type to the OnLoadMoreListener.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.GroupSettingActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.List;

public class SearchSelectAdapter extends BaseAdapter {

    public interface OnArticleSearchSelectedListener{
        /**
         * Receives a bean after its checkbox is toggled; this adapter always passes false as the
         * second argument.
         */
        void onArticleSearchSelected(SelectContactBean bean,boolean onlyLoction);
    }

    public interface OnLoadMoreListener{
        /**
         * key is the current search key; type is 0 from the empty-result link, and 1, 2 or 3 from
         * a "more" button, for a plain contact, checkType 6 and checkType 3 respectively.
         */
        void loadMore(String key,int type);
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnArticleSearchSelectedListener mListener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    private Activity mContext;
    private List<SelectContactBean> searchBeans;
    private View.OnClickListener listener;
    /**
     * Set once at construction; when it equals 2, rows for the current user and for existing group
     * members are not hidden.
     */
    private int viewType;

    private String searchKey = "";
    private boolean onlyLoction = false;
    /**
     * When true, every row drops its divider and "more" button, so only the item rows show.
     */
    private boolean isLoadMore = false;

    public SearchSelectAdapter(){}

    public SearchSelectAdapter(Activity mContext,OnArticleSearchSelectedListener listener,List<SelectContactBean> searchBeans,int viewType,View.OnClickListener onClickListener){
        this.mContext= mContext;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        mListener = listener;
        this.searchBeans = searchBeans;
        this.viewType = viewType;
        this.listener = onClickListener;
    }

    public void setOnlyLoction(boolean onlyLoction){
        this.onlyLoction = onlyLoction;
    }
    public void setData(List<SelectContactBean> list, String searchKey){
        if(list == null){
            return;
        }
        // The source list is copied before searchBeans is cleared, so passing the adapter's own
        // list as the argument does not empty it.
        List<SelectContactBean> newList = new ArrayList<>();
        newList.addAll(list);
        if(newList!=null){
            searchBeans.clear();
            searchBeans.addAll(newList);
        }
        this.searchKey = searchKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchBeans==null?0:searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, an empty list is not special-cased: any position outside the list
        // throws from List.get.
        return searchBeans == null?null:searchBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLoadMore(boolean isLoadMore){
        this.isLoadMore = isLoadMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        View view = null;
        // Holder pattern: inflate and look up child views once, keep them in the tag, and reuse
        // both when a row is recycled.
        if(convertView == null){
            holder = new GroupHolder();
            view = inflater.inflate(R.layout.item_search_select, parent, false);
            holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            holder.cb_select_people = (CheckBox) view.findViewById(R.id.cb_select_people);
            holder.ll_empty_item = (LinearLayout) view.findViewById(R.id.ll_empty_item);
            holder.tv_search_all = (TextView) view.findViewById(R.id.tv_search_all);
            holder.iv_item_search = (ImageView) view.findViewById(R.id.iv_item_search);
            holder.tv_search_title = (TextView) view.findViewById(R.id.tv_search_title);
            holder.tv_search_name = (TextView) view.findViewById(R.id.tv_search_name);
            holder.tv_search_nickname = (TextView) view.findViewById(R.id.tv_search_nickname);
            holder.btn_search_more = (Button) view.findViewById(R.id.btn_search_more);
            holder.v_line = view.findViewById(R.id.v_line);
            view.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
            view = convertView;
        }

        final SelectContactBean item = (SelectContactBean) getItem(position);
        // Looks up the bean in the shared selection list by equals and copies its checked flag, so
        // a row redrawn after scrolling matches what was selected on other screens.
        int temIndex = SelectContactActivity.selectContact.indexOf(item);
        if(temIndex != -1){
            item.setChecked(SelectContactActivity.selectContact.get(temIndex).isChecked());
        }
        if(item == null){
            return view;
        }
        final PersonInfo personInfo = item.getPersonInfo();
        // A bean without PersonInfo stands in for "no local results": the normal row, divider and
        // "more" button are hidden and only the underlined server-search link shows, which
        // requests load type 0.
        if(personInfo==null){
            holder.rl_item.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
            holder.btn_search_more.setVisibility(View.GONE);
            holder.ll_empty_item.setVisibility(View.VISIBLE);

            String searchAll = "本地无搜索结果，到服务器去搜索";
            holder.tv_search_all.setText(Html.fromHtml("<u>" + searchAll + "</>"));
            holder.tv_search_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onLoadMoreListener!=null){
                        onLoadMoreListener.loadMore(searchKey,0);
                    }
                }
            });
            return view;
        }else{
            holder.ll_empty_item.setVisibility(View.GONE);
        }
        // The checkbox is shown on every bind before the check below, because a recycled row may
        // still be INVISIBLE from an earlier row with the excluded jid.
        holder.cb_select_people.setChecked(item.isChecked());
        holder.cb_select_people.setVisibility(View.VISIBLE);
        //屏蔽系统号码
        if(personInfo.getJid()!=null&&personInfo.getJid().equals("sec.y")&& SelectContactActivity.viewType!= 0){
            holder.cb_select_people.setVisibility(View.INVISIBLE);
            holder.rl_item.setEnabled(false);
        }else{
            holder.rl_item.setEnabled(true);
        }
        //选中的是自己或已经在群里的联系人时不显示
        boolean isExit = false;
        // Unless viewType is 2, the current user and any profile whose id, as a string, is in the
        // group-settings member set are hidden. isExit records this so the footer logic below also
        // hides the divider and "more" button.
        if(viewType != 2 && (personInfo.getProfileId()==MainApplication.currentPerson.getProfileId()||GroupSettingActivity.groupPreofiles.contains(String.valueOf(personInfo.getProfileId())))){
            holder.rl_item.setVisibility(View.GONE);
            isExit = true;
        }else{
            holder.rl_item.setVisibility(View.VISIBLE);
            // A section title is shown on the first row of each checkType run. Position 0 gets the
            // contact title unless its type is 6. Otherwise a type-6 row gets its title when the
            // row above is not type 6, and a type-3 row likewise when the row above is not type 3.
            if(position == 0 && item.getCheckType()!=6){
                holder.tv_search_title.setText(R.string.contact_list);
                holder.tv_search_title.setVisibility(View.VISIBLE);
            }else if((position == 0)&&(item.getCheckType()==6)||(item.getCheckType()==6)&&(((SelectContactBean)getItem(position - 1)).getCheckType()!=6)){
                holder.tv_search_title.setText(R.string.moos_member);
                holder.tv_search_title.setVisibility(View.VISIBLE);
            }else if((position == 0)&&(item.getCheckType()==3)||(item.getCheckType()==3)&&(((SelectContactBean)getItem(position - 1)).getCheckType()!=3)){
                holder.tv_search_title.setText(R.string.call_contacts);
                holder.tv_search_title.setVisibility(View.VISIBLE);
            }else{
                holder.tv_search_title.setVisibility(View.GONE);
            }
            // A null avatar URL becomes an empty string. Display options are chosen from sex, with
            // person options when type is 1 and group options otherwise.
            String url = personInfo.getHeadIconUrl() == null?"":personInfo.getHeadIconUrl();
            imageLoader.displayImage(url, holder.iv_item_search, personInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils.getGroupIconOptions(personInfo.getSex()));
            // highlightMatch gets the name, both sort keys and the search key, and returns markup
            // that Html.fromHtml renders; a blank result clears the name text.
            String highlightedName = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1(), personInfo.getNameSortKey2(), searchKey);
            if(!CommonUtils.isBlank(highlightedName)){
                holder.tv_search_name.setText(Html.fromHtml(highlightedName));
            }else{
                holder.tv_search_name.setText("");
            }
            String nickName ="";
            if(!CommonUtils.isBlank(nickName)){
                holder.tv_search_nickname.setText(nickName);
                holder.tv_search_nickname.setVisibility(View.VISIBLE);
            }else{
                holder.tv_search_nickname.setVisibility(View.GONE);
            }

            // The row keeps its checkbox as its tag, so the click handler flips that box and
            // copies the new state into the bean. Any checkType other than 3 or 6 becomes 1. The
            // bean is then passed to the listener, and it replaces the equal entry in
            // ContactListFragment.contactBeans.
            holder.rl_item.setTag(holder.cb_select_people);
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox tag = (CheckBox) v.getTag();
                    tag.setChecked(!tag.isChecked());
                    item.setChecked(tag.isChecked());
                    if(item.getCheckType()!= 3 && item.getCheckType()!= 6){
                        item.setCheckType(1);
                    }
                    mListener.onArticleSearchSelected(item,false);
                    int temIndex = ContactListFragment.contactBeans.indexOf(item);
                    if(temIndex != -1){
                        ContactListFragment.contactBeans.set(temIndex,item);
                    }
                }
            });
        }

        if(isLoadMore){//加载更多时
            holder.v_line.setVisibility(View.GONE);
            holder.btn_search_more.setVisibility(View.GONE);
        }else{
            if(isExit){//已存在

                holder.rl_item.setVisibility(View.GONE);
                holder.v_line.setVisibility(View.GONE);
                holder.btn_search_more.setVisibility(View.GONE);
            }else{//不存在
                // Footer rules run in order. The last row shows the divider and "more". Then a row
                // whose next row starts a type-6 or type-3 run does the same. For example, with
                // types [1,1,1,1,1], positions 0 to 2 reach the final branch and stay visible.
                // Position 3 matches the rule that the row three back has the same type, so its
                // row hides and "more" shows. Position 4 is last, so it stays visible and shows
                // "more".
                if(searchBeans.size()-1 == position){//最后一个Item
                    holder.btn_search_more.setVisibility(View.VISIBLE);
                    holder.v_line.setVisibility(View.VISIBLE);
                }else if((searchBeans.size()>position+1)&&(((SelectContactBean)getItem(position + 1)).getCheckType()==6 && item.getCheckType()!=6)//群组
                        ||(((SelectContactBean)getItem(position + 1)).getCheckType()==3 && item.getCheckType()!=3)){//通讯录
                    holder.btn_search_more.setVisibility(View.VISIBLE);
                    holder.v_line.setVisibility(View.VISIBLE);
                }else if(position>=3&&((SelectContactBean)getItem(position - 3)).getCheckType() == (item.getCheckType())){
                    holder.rl_item.setVisibility(View.GONE);
                    holder.btn_search_more.setVisibility(View.VISIBLE);
                    holder.v_line.setVisibility(View.VISIBLE);
                }else{
                    holder.rl_item.setVisibility(View.VISIBLE);
                    holder.v_line.setVisibility(View.GONE);
                    holder.btn_search_more.setVisibility(View.GONE);
                }
            }

            // Load type defaults to 1, becomes 2 for checkType 6 and 3 for checkType 3. The
            // current searchKey is sent with it; nothing is sent when no OnLoadMoreListener is
            // set.
            holder.btn_search_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onLoadMoreListener!=null){
                        int loadType = 1;
                        if(item.getCheckType() == 6){
                            loadType = 2;
                        }
                        if(item.getCheckType() == 3){
                            loadType = 3;
                        }
                        onLoadMoreListener.loadMore(searchKey,loadType);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Caches the row's child views, including the empty-result link and the section title, for
     * reuse across binds.
     */
    class GroupHolder{
        RelativeLayout rl_item;
        CheckBox cb_select_people;
        LinearLayout ll_empty_item;
        TextView tv_search_all;
        ImageView iv_item_search;
        TextView tv_search_title;
        TextView tv_search_name;
        TextView tv_search_nickname;
        Button btn_search_more;
        View v_line;
    }
}
