/*
 * Binds a mixed list of search results into rows of one layout: call records (type 0), contacts
 * held as PersonInfo (type 1) and phone contacts (type 2). setData replaces the list and the key,
 * and notifyDataSetChanged makes the list call getView again for each visible row. getView reads
 * each CallSearchBean's type to pick the source object and highlight the key in the name and
 * number. It also compares the row's type with its neighbours' to decide whether the row opens a
 * section (header) or closes it ("more" button and divider), so each run of one type forms one
 * section. A row click starts a call or opens phone-contact details, while the "more" button and
 * the server-search prompt open CallSearchDetailsActivity with the type and the key.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.alverio.torvodex.view.activity.dial.CallSearchDetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录搜索适配器
 */
public class CallSearchAdapter extends BaseAdapter {

    /**
     * 查询内容
     */
    private String searchKey = "";

    /**
     * Holds the same list instance the constructor received; setData empties and refills it rather
     * than replacing it, so it must be a mutable list. getCount and getItem treat null as an empty
     * list.
     */
    List<CallSearchBean> searchBeans;
    private Activity mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CallSearchAdapter(Activity context, List<CallSearchBean> searchBeans) {
        mContext = context;
        this.searchBeans = searchBeans;
        inflater = LayoutInflater.from(context);
        // The image loader is the library-wide singleton, shared with every other user of
        // ImageLoader in the app.
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Copies the incoming results into a fresh list before clearing, so passing the very list this
     * adapter already holds does not wipe it out halfway. The key is then stored for highlighting
     * and for the detail screens. A null argument returns early and leaves both the data and the
     * previous key unchanged.
     */
    public void setData(List<CallSearchBean> searchBean, String key) {
        if (searchBean == null) {
            return;
        }
        List<CallSearchBean> callSearchBeans = new ArrayList<CallSearchBean>();
        callSearchBeans.addAll(searchBean);

        if (callSearchBeans != null) {
            searchBeans.clear();
            searchBeans.addAll(callSearchBeans);
        }
        searchKey = key;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return searchBeans == null ? 0 : searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null on an empty list so that getView can return the row untouched; otherwise it
        // indexes the list directly.
        return searchBeans == null || searchBeans.size() == 0 ? null : searchBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Views are looked up only when a new row is inflated; recycled rows get them back from
        // the holder stored as the view's tag.
        if (convertView == null) {
            holder = new GroupHolder();

            convertView = inflater.inflate(R.layout.item_search, parent, false);
            holder.iv_item_head = (ImageView) convertView.findViewById(R.id.iv_item_search);
            holder.tv_search_title = (TextView) convertView.findViewById(R.id.tv_search_title);
            holder.ll_search_title = (LinearLayout) convertView.findViewById(R.id.ll_search_title);

            holder.ll_empty_item = (LinearLayout) convertView.findViewById(R.id.ll_empty_item);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);

            // The view with the number id receives the time text and the nickname view receives
            // the phone, which is why the holder names differ from the ids.
            holder.tv_search_time = (TextView) convertView.findViewById(R.id.tv_search_number);
            holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.tv_search_phone = (TextView) convertView.findViewById(R.id.tv_search_nickname);
            holder.tv_search_all = (TextView) convertView.findViewById(R.id.tv_search_all);

            holder.btn_search_more = (Button) convertView.findViewById(R.id.btn_search_more);
            holder.v_line = convertView.findViewById(R.id.v_line);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // A null bean leaves a recycled row showing whatever it was last bound to.
        final CallSearchBean searchBean = (CallSearchBean) getItem(position);
        if (searchBean == null) {
            return convertView;
        }
        // Every value starts blank and sex starts at 0, so a type outside 0 to 2, or a missing
        // source object, falls through to empty texts and the icon options for 0.
        String headUrl = "";
        String showName = "";//显示内容
        String name = "";
        String showPhone = "";
        String phone = "";
        String time = "";
        CallRecordBean callRecordBean = searchBean.getCallRecordBean();
        PhoneContact phoneContact = searchBean.getPhoneContact();
        PersonInfo personInfo = searchBean.getPersonInfo();
        int sex = 0;
        // A recycled row may have had these views hidden by its last binding (contact rows hide
        // the time, the server-search row hides the item), so visibility is reset before each
        // case.
        holder.tv_search_time.setVisibility(View.VISIBLE);
        holder.tv_search_phone.setVisibility(View.VISIBLE);
        //设置数据
        holder.ll_empty_item.setVisibility(View.GONE);
        holder.rl_item.setVisibility(View.VISIBLE);
        switch (searchBean.getType()) {
            case 0:
                if (callRecordBean == null) {
                    break;
                }
                // Recent calls get their header only at position 0, so that header shows only if
                // this section comes first in the list.
                if (position == 0) {
                    holder.tv_search_title.setText(R.string.recently_call);
                    holder.ll_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_search_title.setVisibility(View.GONE);
                }
                headUrl = callRecordBean.getHeadUrl();
                sex = callRecordBean.getSex();
                showName = CommonUtils.highlightMatch(callRecordBean.getName(), callRecordBean.getNameSortKey1(), callRecordBean.getNameSortKey2(), searchKey);
                showPhone = CommonUtils.highlightGreen(callRecordBean.getPhone(), searchKey);
                name = callRecordBean.getName();
                phone = callRecordBean.getPhone();
                try {
                    // Takes characters 8–9 and 10–11 of the time string, so a string ending in
                    // 1430 becomes 14:30. A string shorter than 12 characters, or a null one,
                    // throws here and is caught, which leaves the time blank.
                    time = callRecordBean.getTime().substring(8, 10) + ":" + callRecordBean.getTime().substring(10, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shows "more" and the divider on the last row of a run: the last item overall, or
                // one whose next item has another type. With types [0,0,1,2,2], positions 1, 2 and
                // 4 show them.
                if (searchBeans.size() - 1 == position) {
                    holder.btn_search_more.setVisibility(View.VISIBLE);
                    holder.v_line.setVisibility(View.VISIBLE);
                } else {
                    if (position + 1 < searchBeans.size() && ((CallSearchBean) getItem(position + 1)).getType() != searchBean.getType()) {
                        holder.btn_search_more.setVisibility(View.VISIBLE);
                        holder.v_line.setVisibility(View.VISIBLE);
                    } else {
                        holder.btn_search_more.setVisibility(View.GONE);
                        holder.v_line.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                if (personInfo == null) {
                    break;
                }
                // The contact header goes on the first row of each run of type 1, meaning the
                // first item or one whose previous item has another type. With types [0,1,1], only
                // position 1 gets it.
                if (position == 0 || (position > 0 && ((CallSearchBean) getItem(position - 1)).getType() != searchBean.getType())) {
                    holder.tv_search_title.setText(R.string.contact);
                    holder.ll_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_search_title.setVisibility(View.GONE);

                }
                // A contact with profile id 0 is bound as a placeholder, unless its jid equals the
                // literal shown. The normal item and its controls are hidden and an underlined
                // prompt to search the server for the key is shown instead. The break skips
                // setting name and phone, so the later steps write empty text to the hidden views.
                if (personInfo.getProfileId() == 0 && !TextUtils.equals (personInfo.getJid (), "sec.y")) {
                    holder.rl_item.setVisibility(View.GONE);
                    holder.btn_search_more.setVisibility(View.GONE);
                    holder.v_line.setVisibility(View.GONE);
                    holder.ll_empty_item.setVisibility(View.VISIBLE);
                    // Keys longer than 8 characters are cut and marked, e.g. "abcdefghij" is shown
                    // as "abcdefgh...".
                    String optDisplayText = searchKey;
                    if (optDisplayText.length() > 8) {
                        optDisplayText = optDisplayText.substring(0, 8) + "...";
                    }
                    holder.tv_search_all.setText(Html.fromHtml("<u>到服务器搜索“" +
                            optDisplayText + "”</u>"));
                    break;
                }
                headUrl = personInfo.getHeadIconUrl();
                sex = personInfo.getSex();
                showName = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1(), personInfo.getNameSortKey2(), searchKey);
                showPhone = CommonUtils.highlightGreen(personInfo.getMobile(), searchKey);
                name = personInfo.getName();
                phone = personInfo.getMobile();
                // Contacts have no call time, so the time view is hidden for them.
                holder.tv_search_time.setVisibility(View.GONE);
                if (searchBeans.size() - 1 == position) {
                    holder.btn_search_more.setVisibility(View.VISIBLE);
                    holder.v_line.setVisibility(View.VISIBLE);
                } else {
                    if (position + 1 < searchBeans.size() && ((CallSearchBean) getItem(position + 1)).getType() != searchBean.getType()) {
                        holder.btn_search_more.setVisibility(View.VISIBLE);
                        holder.v_line.setVisibility(View.VISIBLE);
                    } else {
                        holder.btn_search_more.setVisibility(View.GONE);
                        holder.v_line.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                if (phoneContact == null) {
                    break;
                }
                if (position == 0 || (position > 0 && ((CallSearchBean) getItem(position - 1)).getType() != searchBean.getType())) {
                    holder.tv_search_title.setText(R.string.contacts_phone);
                    holder.ll_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_search_title.setVisibility(View.GONE);
                }
                headUrl = phoneContact.getAvator();
                showName = CommonUtils.highlightMatch(phoneContact.getName(), phoneContact.getNameSortKey1(), phoneContact.getNameSortKey2(), searchKey);
                List<PhoneContactRelation> phoneContactRelations = phoneContact.getPhoneContactRelations();
                if (phoneContactRelations != null && phoneContactRelations.size() > 0) {
                    // The first relation is the default. The loop below replaces it with the first
                    // relation whose number contains the key, and only on that match does it set
                    // phone and showPhone. When nothing matches, the row shows no number, but the
                    // first relation still feeds the app label.
                    PhoneContactRelation phoneContactRelation = phoneContactRelations.get(0);

                    for (PhoneContactRelation mPhoneContactRelation : phoneContactRelations) {
                        if (mPhoneContactRelation.getMobile().contains(searchKey)) {
                            phone = mPhoneContactRelation.getMobile();
                            showPhone = CommonUtils.highlightGreen(phone, searchKey);
                            phoneContactRelation = mPhoneContactRelation;
                            break;
                        }
                    }
                    // A relation of 0 or 1 with a non-blank app name reuses the time view to show
                    // that app name after the fixed prefix.
                    if ((phoneContactRelation.getRelation() == 0
                            || phoneContactRelation.getRelation() == 1)
                            && !CommonUtils.isBlank(phoneContactRelation.getAppName())) {
                        time = "U脉：" + phoneContactRelation.getAppName();
                    }
                }
                name = phoneContact.getName();
                // The last row of the section shows "more" and the divider, as in the other
                // sections.
                if (searchBeans.size() - 1 == position
                        || ((CallSearchBean) getItem(position + 1)).getType() != searchBean.getType()) {
                    holder.btn_search_more.setVisibility(View.VISIBLE);
                    holder.v_line.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_search_more.setVisibility(View.GONE);
                    holder.v_line.setVisibility(View.GONE);
                }
                // Phone-contact rows pass -1 instead of a sex read from the record when choosing
                // the icon options.
                sex = -1;
                break;
        }

        // A blank name is replaced by the highlighted number. For example, a call record with no
        // name whose phone matches the key shows the highlighted number on the name line. The text
        // goes through Html.fromHtml so that markup returned by the highlight helpers is rendered.
        if (CommonUtils.isBlank(showName)) {
            showName = showPhone;
        }
        if (!CommonUtils.isBlank(showName)) {
            holder.tv_search_name.setText(Html.fromHtml(showName));
        } else {
            holder.tv_search_name.setText("");
        }

        // If no highlighted number was built, the raw phone is shown instead; if that is blank
        // too, the view is cleared.
        if (CommonUtils.isBlank(showPhone)) {
            showPhone = phone;
        }
        holder.tv_search_phone.setText(CommonUtils.isBlank(showPhone) ? "" : Html.fromHtml(showPhone));
        holder.tv_search_time.setText(CommonUtils.isBlank(time) ? "" : Html.fromHtml(time));
        // A null URL is turned into an empty string before loading, and sex chooses the display
        // options passed to the loader.
        imageLoader.displayImage(headUrl == null ? "" : headUrl, holder.iv_item_head, CommonUtils.getGroupIconOptions(sex));

        //到搜索界面
        final String finalHeadUrl = headUrl;
        final String finalName = name;
        final String finalPhone = phone;
        final PersonInfo finalPersonInfo = personInfo;
        final PhoneContact finalPhoneContact = phoneContact;
        final int finalSex = sex;

        // The server-search prompt opens the detail screen with only the type and the key, without
        // the title that the "more" button sends.
        holder.tv_search_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CallSearchDetailsActivity.class);
                intent.putExtra("type", searchBean.getType());
                intent.putExtra("searchKey",searchKey);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });

        //到搜索界面
        holder.btn_search_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CallSearchDetailsActivity.class);
                intent.putExtra("type", searchBean.getType());
                if(searchBean.getType() == 0){
                    intent.putExtra("title",mContext.getString(R.string.recently_call));
                }else if(searchBean.getType() == 1){
                    intent.putExtra("title",mContext.getString(R.string.contact));
                }else if(searchBean.getType() == 2){
                    intent.putExtra("title",mContext.getString(R.string.contacts_phone));
                }
                intent.putExtra("searchKey",searchKey);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });

        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call records and contacts are dialed through a new PersonInfo built from the
                // values shown in the row. The type is copied only when the bean carries a
                // PersonInfo.
                if (searchBean.getType() != 2) {
                    //拨打电话
                    PersonInfo callBean = new PersonInfo();
                    callBean.setName(finalName);
                    callBean.setMobile(finalPhone);
                    callBean.setSex(finalSex);
                    callBean.setHeadIconUrl(finalHeadUrl);
                    if (null != finalPersonInfo) {
                        callBean.setType(finalPersonInfo.getType());
                    }
                    CallManager.getInstance().callPerson(callBean, mContext);
                } else {
                    // Repeated taps within the double-click window are ignored, so the details
                    // screen is opened only once.
                    if (CommonUtils.isDoubleClick())
                        return;
                    Intent intent = new Intent();
                    intent.setClass(mContext, PContactDetailsActivity.class);
                    intent.putExtra("phoneContact", finalPhoneContact);
                    mContext.startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once for each inflated row; it is
     * stored in and read back from the view's tag.
     */
    class GroupHolder {
        ImageView iv_item_head;
        TextView tv_search_title;
        LinearLayout ll_search_title;
        LinearLayout ll_empty_item;
        RelativeLayout rl_item;
        TextView tv_search_name;
        TextView tv_search_phone;
        TextView tv_search_time;
        TextView tv_search_all;
        Button btn_search_more;
        View v_line;
    }
}
