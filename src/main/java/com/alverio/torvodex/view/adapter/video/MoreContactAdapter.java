/*
 * Lists contact search results with checkboxes, followed by one footer row that shows a loading,
 * load-more or empty state. getItemCount adds the footer after the beans, getItemViewType tells
 * the two apart by position, and onCreateViewHolder and onBindViewHolder branch on that type.
 * Content rows bind either a PersonInfo (check types 1, 2 and 4) or a PhoneContact (check type 3),
 * highlight the search keyword in the name and forward taps through onItemClick. An unchecked
 * phone contact with several relations opens PContactDetailsActivity instead of toggling here. The
 * footer's look follows searchType and the bottomType set by the caller.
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

import java.util.List;

public class MoreContactAdapter extends BaseAdapter<RecyclerView.ViewHolder> {

    /**
     * View types for bean rows and for the single trailing footer row.
     */
    private static final int ITEM_TYPE_CONTENT = 1;
    private static final int ITEM_TYPE_BOTTOM = 2;

    private Activity mContext;
    private ImageLoader imageLoader;

    private List<SelectContactBean> searchBeans;
    /**
     * Fixed for the adapter's life; only the footer binding reads it.
     */
    private int searchType;
    private String searchKeyword;
    /**
     * Footer state: 0 is loading, 1 is load more, 2 is empty, and any other value hides the
     * footer. It starts at 0, so a new list shows loading.
     */
    private int bottomType = 0;

    public MoreContactAdapter(Activity context, int type, String keyword, List<SelectContactBean> beans) {
        this.mContext = context;
        this.searchType = type;
        this.searchKeyword = keyword;
        this.searchBeans = beans;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last bean is the footer. With 5 beans, positions 0 to 4 are
        // content and 5 is the footer.
        if (position < this.searchBeans.size()) {
            return ITEM_TYPE_CONTENT;
        } else {
            return ITEM_TYPE_BOTTOM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_more_contacts, parent, false);
            ContentViewHolder holder = new ContentViewHolder(view);
            return holder;
        } else if (viewType == ITEM_TYPE_BOTTOM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_more_contacts_bottom, parent, false);
            BottomViewHolder holder = new BottomViewHolder(view);
            return holder;
        } else
            return null;
    }

    /**
     * Takes effect the next time the footer is bound; the caller must notify the adapter for it to
     * redraw.
     */
    public void setBottomType(int bottomType) {
        this.bottomType = bottomType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class, matching the view type chosen in onCreateViewHolder.
        if (holder instanceof ContentViewHolder) {
            final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            final SelectContactBean scBean = this.searchBeans.get(position);

            // Check types 1, 2 and 4 carry a PersonInfo and type 3 a PhoneContact; any other value
            // binds nothing.
            switch (scBean.getCheckType()) {
                case 1:
                case 2:
                case 4: {
                    PersonInfo personInfo = scBean.getPersonInfo();
                    if (personInfo == null) return;

                    String name = personInfo.getName();
                    String nameSortKey1 = personInfo.getNameSortKey1();
                    String nameSortKey2 = personInfo.getNameSortKey2();
                    // Missing sort keys are filled from pinyin initials of the name so the keyword
                    // can still match. The result is parsed as HTML so the highlight markup
                    // renders.
                    if (TextUtils.isEmpty(nameSortKey1)) {
                        nameSortKey1 = CommonUtils.getPinyinInitials(name, "1");
                    }
                    if (TextUtils.isEmpty(nameSortKey2)) {
                        nameSortKey2 = CommonUtils.getPinyinInitials(name, "0");
                    }
                    String keyword = CommonUtils.highlightMatch(name, nameSortKey1, nameSortKey2, searchKeyword);
                    contentViewHolder.selected.setChecked(scBean.isChecked());
                    contentViewHolder.name.setText(Html.fromHtml(keyword));

                    DisplayImageOptions options = CommonUtils.getGroupIconOptions(personInfo.getSex());
                    imageLoader.displayImage(personInfo.getHeadIconUrl(), contentViewHolder.avatar, options);
                    contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rapid repeat taps are dropped. The position is read at tap time, so
                            // a row that moved since binding reports its current index. A row
                            // already removed from the adapter reports NO_POSITION and is ignored.
                            if (CommonUtils.isDoubleClick()) return;
                            int position = holder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) return;
                            MoreContactAdapter.this.onItemClick(v, position);
                        }
                    });
                }
                break;
                case 3: {
                    final PhoneContact phoneContact = scBean.getPhoneContact();
                    if (phoneContact == null) return;

                    String name = phoneContact.getName();
                    // Phone contacts use their stored sort keys as they are, with no pinyin
                    // fallback.
                    String keyword = CommonUtils.highlightMatch(name, phoneContact.getNameSortKey1(), phoneContact.getNameSortKey2(), searchKeyword);
                    contentViewHolder.selected.setChecked(scBean.isChecked());
                    contentViewHolder.name.setText(Html.fromHtml(keyword));

                    DisplayImageOptions options = CommonUtils.getGroupIconOptions(-1);
                    imageLoader.displayImage(phoneContact.getAvator(), contentViewHolder.avatar, options);

                    contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CommonUtils.isDoubleClick()) return;
                            List<PhoneContactRelation> phoneContactRelations = phoneContact.getPhoneContactRelations();
                            boolean checked = scBean.isChecked();
                            // An unchecked contact with more than one relation opens its detail
                            // screen with a checkbox, using request code 10010 for the result,
                            // instead of toggling here. A checked contact, or one with a single
                            // relation, goes straight to onItemClick.
                            if (phoneContactRelations != null && phoneContactRelations.size() > 1 && !checked) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, PContactDetailsActivity.class);
                                // The PhoneContact travels as an intent extra, which requires it
                                // to be Parcelable or Serializable.
                                intent.putExtra("phoneContact", phoneContact);
                                intent.putExtra("hasCheckBox", true);
                                mContext.startActivityForResult(intent, 10010);
                                // Applies the slide-in transition right after starting the
                                // activity.
                                CommonUtils.overrideSlideIn(mContext);
                            } else {
                                int position = holder.getAdapterPosition();
                                if (position == RecyclerView.NO_POSITION) return;
                                MoreContactAdapter.this.onItemClick(v, position);
                            }
                        }
                    });
                }
                break;
            }
        } else if (holder instanceof BottomViewHolder) {
            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
            // Search types 3 and 4 hide the whole footer, whatever bottomType is.
            if (searchType == 3 || searchType == 4) {
                bottomViewHolder.rlMore.setVisibility(View.GONE);
            } else {
                bottomViewHolder.rlMore.setVisibility(View.VISIBLE);
                // All three states are hidden first, so exactly one or none shows, even in a
                // recycled footer.
                bottomViewHolder.llLoading.setVisibility(View.GONE);
                bottomViewHolder.llLoadMore.setVisibility(View.GONE);
                bottomViewHolder.llEmpty.setVisibility(View.GONE);
                if (bottomType == 0) {
                    bottomViewHolder.llLoading.setVisibility(View.VISIBLE);
                } else if (bottomType == 1) {
                    bottomViewHolder.llLoadMore.setVisibility(View.VISIBLE);
                } else if (bottomType == 2) {
                    bottomViewHolder.llEmpty.setVisibility(View.VISIBLE);
                } else {
                    bottomViewHolder.rlMore.setVisibility(View.GONE);
                }
            }
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView name;
        public CheckBox selected;

        public ContentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
        }
    }

    class BottomViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlMore;
        public LinearLayout llLoading;
        public LinearLayout llEmpty;
        public LinearLayout llLoadMore;

        public BottomViewHolder(View itemView) {
            super(itemView);
            this.rlMore = (RelativeLayout) itemView.findViewById(R.id.rl_more);
            this.llLoading = (LinearLayout) itemView.findViewById(R.id.ll_loading);
            this.llEmpty = (LinearLayout) itemView.findViewById(R.id.ll_empty);
            this.llLoadMore = (LinearLayout) itemView.findViewById(R.id.ll_load_more);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, footer included. Otherwise the footer adds
        // one row, so 5 beans give 6 rows.
        if (this.searchBeans == null || this.searchBeans.size() <= 0) {
            return 0;
        }
        return this.searchBeans.size() + 1;
    }
}
