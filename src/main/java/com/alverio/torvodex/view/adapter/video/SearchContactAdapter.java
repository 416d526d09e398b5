/*
 * Renders a mixed search result list in which each bean's checkType picks the row form: 1 or 2 for
 * server contacts, 3 for phone-book matches, 4 for recent contacts and 5 for an "add this number"
 * row. One item layout serves every form. Binding shows or hides the title bar, the contact row,
 * the empty or search prompt and the "more" button. Section titles and "more" buttons are derived
 * from the types of neighbouring rows, so the list must keep each group's rows together. Row
 * clicks go to the inherited onItemClick with the current adapter position. "More" and
 * server-search clicks go to OnLoadMoreClickListener with the group type and the full keyword.
 */
package com.alverio.torvodex.view.adapter.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter<SearchContactAdapter.ViewHolder> {

    private boolean showAddNumber = false;
    /**
     * Starts empty and changes only in setData. It is used for name highlighting, the prompt texts
     * and the load-more callbacks.
     */
    private String searchKeyword = "";

    /**
     * The caller's list, kept by reference; setData clears and refills it in place.
     */
    private List<SelectContactBean> searchBeans;
    private ImageLoader imageLoader;
    private Activity mContext;
    private int searchType = 0;
    /**
     * May stay null; every click handler that uses it checks for null first.
     */
    private OnLoadMoreClickListener onLoadMoreClickListener;

    public interface OnLoadMoreClickListener {
        void onLoadMoreClick(int type, String keyword);
    }

    public SearchContactAdapter(Activity ctx, int type, List<SelectContactBean> select) {
        super();
        mContext = ctx;
        searchType = type;
        searchBeans = select;
        imageLoader = ImageLoader.getInstance();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CheckBox selected;
        public TextView name;
        public ImageView avatar;

        public TextView title;
        public LinearLayout llTitle;

        public LinearLayout llEmpty;
        public RelativeLayout rlItem;
        public TextView noResult;
        public TextView search;

        public Button more;
        public LinearLayout llMore;

        public ViewHolder(View view) {
            super(view);

            itemView = view;
            selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);

            title = (TextView) itemView.findViewById(R.id.tv_title);
            llTitle = (LinearLayout) itemView.findViewById(R.id.ll_title);

            llEmpty = (LinearLayout) itemView.findViewById(R.id.ll_empty);
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            noResult = (TextView) itemView.findViewById(R.id.tv_no_result);
            search = (TextView) itemView.findViewById(R.id.tv_search);

            more = (Button) itemView.findViewById(R.id.btn_more);
            llMore = (LinearLayout) itemView.findViewById(R.id.ll_more);
        }
    }

    public void setOnLoadMoreClickListener(OnLoadMoreClickListener listener) {
        this.onLoadMoreClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_video_search_contacts, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SelectContactBean scBean = searchBeans.get(position);
        if (scBean == null) return;

        String icon = "";
        // Holders are recycled across forms, so each branch sets the visibility of every part it
        // uses.
        int checkType = scBean.getCheckType();
        if (checkType == 1 || checkType == 2) { // 联系人
            final PersonInfo info = scBean.getPersonInfo();
            holder.title.setText("联系人");
            // The "contacts" title shows on the first row of the 1/2 group: position 0, or a row
            // whose predecessor has another type.
            if (position == 0) {
                holder.llTitle.setVisibility(View.VISIBLE);
            } else {
                SelectContactBean pBean = searchBeans.get(position - 1);
                if (pBean.getCheckType() != 1 && pBean.getCheckType() != 2) {
                    holder.llTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.llTitle.setVisibility(View.GONE);
                }
            }

            //没有服务端模糊查询到数据
            if (info.getProfileId() == 0 || TextUtils.equals(info.getJid(), "sec.y")) {
                holder.rlItem.setVisibility(View.GONE);
                holder.llMore.setVisibility(View.GONE);
                holder.llEmpty.setVisibility(View.VISIBLE);
                holder.noResult.setVisibility(View.VISIBLE);

                String keyword = "";
                // Only the shown text is shortened to 8 characters. For example, "abcdefghij"
                // becomes "abcdefgh...", while the callback below still gets the whole keyword.
                if (searchKeyword.length() > 8) {
                    keyword = searchKeyword.substring(0, 8) + "...";
                } else {
                    keyword = searchKeyword;
                }
                // The string resource is filled with the shortened keyword and rendered as HTML.
                holder.search.setText(Html.fromHtml(String.format(mContext.getString(R.string.search_from_server), keyword)));
                holder.search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onLoadMoreClickListener != null) {
                            onLoadMoreClickListener.onLoadMoreClick(1, searchKeyword);
                        }
                    }
                });
            } else {
                // highlightMatch gets the name, both sort keys and the keyword; its result is HTML
                // markup.
                String name = CommonUtils.highlightMatch(info.getName(), info.getNameSortKey1(), info.getNameSortKey2(), searchKeyword);
                holder.name.setText(Html.fromHtml(name));
                icon = info.getHeadIconUrl();
                DisplayImageOptions defaultAvatar = CommonUtils.getGroupIconOptions(info.getSex());
                imageLoader.displayImage(icon, holder.avatar, defaultAvatar);

                // "More" shows only on the last row of the contact group, meaning the next row is
                // another type or there is no next row. For types 1,1,3 at rows 0 to 2, row 0
                // hides it and row 1 shows it.
                int nextPosition = position + 1;
                int showMore = View.VISIBLE;
                if (nextPosition <= getItemCount() - 1) {
                    SelectContactBean pBean = searchBeans.get(nextPosition);
                    if (pBean.getCheckType() == 1 || pBean.getCheckType() == 2) {
                        showMore = View.GONE;
                    }
                }
                holder.llMore.setVisibility(showMore);
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onLoadMoreClickListener != null) {
                            onLoadMoreClickListener.onLoadMoreClick(1, searchKeyword);
                        }
                    }
                });

                // The checked state lives in the bean, so a recycled view always shows the state
                // of the bean it is bound to.
                holder.selected.setChecked(scBean.isChecked());
                holder.rlItem.setVisibility(View.VISIBLE);
                holder.llEmpty.setVisibility(View.GONE);
                holder.rlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when CommonUtils.isDoubleClick reports a repeat click.
                        if (CommonUtils.isDoubleClick()) return;
                        int position = holder.getAdapterPosition();
                        if (position == -1) return;
                        SearchContactAdapter.this.onItemClick(v, position);
                    }
                });
            }
        } else if (checkType == 3) { // 匹配到的本地手机通访录
            final PhoneContact phoneContact = scBean.getPhoneContact();
            holder.title.setText("手机通讯录");
            holder.llTitle.setVisibility(View.VISIBLE);
            // The previous row is consulted only from position 2 on. At positions 0 and 1 the
            // "phone book" title always shows.
            int labelPos = position - 1;
            if (labelPos > 0) {
                SelectContactBean pBean = searchBeans.get(labelPos);
                if (pBean.getCheckType() == 3) {
                    holder.llTitle.setVisibility(View.GONE);
                }
            }

            String name = CommonUtils.highlightMatch(phoneContact.getName(), phoneContact.getNameSortKey1(), phoneContact.getNameSortKey2(), searchKeyword);
            holder.name.setText(Html.fromHtml(name));
            icon = phoneContact.getAvator();
            DisplayImageOptions defaultAvatar = CommonUtils.getGroupIconOptions(-1);
            imageLoader.displayImage(icon, holder.avatar, defaultAvatar);

            holder.llMore.setVisibility(View.GONE);
            holder.rlItem.setVisibility(View.VISIBLE);
            holder.llEmpty.setVisibility(View.GONE);
            int shareType = 3; // 同组超过该数量时显示“更多”
            // A row whose position three back is also type 3 shows the "more" button instead of
            // the contact. With type 3 at rows 4 to 7, row 7 sees row 4 and turns into "more",
            // while rows 4 to 6 show contacts if row 3 is another type.
            if (position >= shareType && searchBeans.get(position - shareType).getCheckType() == 3) {
                holder.llMore.setVisibility(View.VISIBLE);
                holder.rlItem.setVisibility(View.GONE);
            }

            holder.selected.setChecked(scBean.isChecked());
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isDoubleClick()) return;
                    // 多号码联系人点击弹窗查询所有号码，单号码直接选中
                    List<PhoneContactRelation> phoneRelations = phoneContact.getPhoneContactRelations();
                    boolean checked = scBean.isChecked();
                    // An unchecked contact with more than one number opens the details screen with
                    // a check box and request code 10010. Because startActivityForResult runs on
                    // the hosting Activity, the result arrives in that Activity's
                    // onActivityResult. A checked contact, or a contact with one number, goes
                    // straight to onItemClick.
                    if (phoneRelations != null && phoneRelations.size() > 1 && !checked) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PContactDetailsActivity.class);
                        intent.putExtra("phoneContact", phoneContact);
                        intent.putExtra("hasCheckBox", true);
                        mContext.startActivityForResult(intent, 10010);
                        CommonUtils.overrideSlideIn(mContext);
                    } else {
                        int position = holder.getAdapterPosition();
                        if (position == -1) return;
                        SearchContactAdapter.this.onItemClick(view, position);
                    }
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLoadMoreClickListener != null) {
                        onLoadMoreClickListener.onLoadMoreClick(3, searchKeyword);
                    }
                }
            });
        } else if (checkType == 4) { // 本地联系人最近列表
            final PersonInfo info = scBean.getPersonInfo();
            holder.title.setText("最近联系人");
            holder.llTitle.setVisibility(View.VISIBLE);
            int labelPos = position - 1;
            // Same rule as the phone-book group: the title hides only when the row before, from
            // position 2 on, is also type 4.
            if (labelPos > 0) {
                SelectContactBean pBean = searchBeans.get(labelPos);
                if (pBean.getCheckType() == 4) {
                    holder.llTitle.setVisibility(View.GONE);
                }
            }

            String name = CommonUtils.highlightMatch(info.getName(), info.getNameSortKey1(), info.getNameSortKey2(), searchKeyword);
            holder.name.setText(Html.fromHtml(name));
            icon = info.getHeadIconUrl();
            DisplayImageOptions defaultAvatar = CommonUtils.getGroupIconOptions(info.getSex());
            imageLoader.displayImage(icon, holder.avatar, defaultAvatar);

            holder.llMore.setVisibility(View.GONE);
            holder.rlItem.setVisibility(View.VISIBLE);
            holder.llEmpty.setVisibility(View.GONE);
            // Same three-row threshold as type 3. The fourth consecutive recent contact and later
            // rows become "more" rows.
            if (position >= 3 && searchBeans.get(position - 3).getCheckType() == 4) {
                holder.llMore.setVisibility(View.VISIBLE);
                holder.rlItem.setVisibility(View.GONE);
            }

            holder.selected.setChecked(scBean.isChecked());
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLoadMoreClickListener != null) {
                        onLoadMoreClickListener.onLoadMoreClick(4, searchKeyword);
                    }
                }
            });
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isDoubleClick()) return;
                    int position = holder.getAdapterPosition();
                    if (position == -1) return;
                    SearchContactAdapter.this.onItemClick(v, position);
                }
            });
        } else if (checkType == 5) { // 添加号码
            // The add-number row uses the empty-state block without the no-result text. For
            // keyword "12345" it reads 点击添加 “12345“, and clicking it forwards the position.
            holder.title.setText("添加号码");
            holder.llTitle.setVisibility(View.VISIBLE);
            holder.llEmpty.setVisibility(View.VISIBLE);
            holder.noResult.setVisibility(View.GONE);
            holder.search.setText(String.format("点击添加 “%1$s“", searchKeyword));
            holder.search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isDoubleClick()) return;
                    int position = holder.getAdapterPosition();
                    if (position == -1) return;
                    SearchContactAdapter.this.onItemClick(v, position);
                }
            });

            holder.rlItem.setVisibility(View.GONE);
            holder.llMore.setVisibility(View.GONE);
        }
    }

    public void setData(List<SelectContactBean> select, String keyword) {
        // A null list returns before anything changes, including the keyword.
        if (select == null) return;
        // Copying first matters when the caller passes this adapter's own list. Clearing
        // searchBeans before copying would then empty the source.
        List<SelectContactBean> newData = new ArrayList<SelectContactBean>();
        newData.addAll(select);
        if (newData != null) {
            searchBeans.clear();
            searchBeans.addAll(newData);
        }
        // Set before notifyDataSetChanged so the rebound rows highlight and format with the new
        // keyword.
        searchKeyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return searchBeans.size();
    }
}
