/*
 * Binds call-search results into rows of the shared search item layout. setData swaps in the list
 * and the key, and getView reads each bean's type to pick a call record, contact or phone contact,
 * highlights the key in its name and number, and fills the time or app-label line. A header with
 * the title of the row's type appears only at position 0, so the list reads as a single section,
 * with no "more" button, divider or server-search row. A click anywhere on the row dials call
 * records and contacts, or opens details for a phone contact.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录搜索详情适配器
 */
public class CallSearchDetailsAdapter extends BaseAdapter {

    /**
     * Same list instance the constructor received; setData clears and refills it in place, so it
     * must be mutable.
     */
    List<CallSearchBean> searchBeans;
    /**
     * 查询内容
     */
    private String searchKey = "";
    private Activity mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CallSearchDetailsAdapter(Activity context, List<CallSearchBean> searchBeans) {
        mContext = context;
        this.searchBeans = searchBeans;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Copies the results before clearing, so passing the adapter's own list does not empty it; a
     * null argument keeps the old data and the old key.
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
        // Indexes the list directly; getCount keeps positions inside its size.
        return searchBeans == null ? null : searchBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Only the views this adapter binds are looked up; the rest of the item layout keeps the
        // defaults from inflation.
        if (convertView == null) {
            holder = new GroupHolder();

            convertView = inflater.inflate(R.layout.item_search, parent, false);
            holder.iv_item_head = (ImageView) convertView.findViewById(R.id.iv_item_search);
            holder.tv_search_title = (TextView) convertView.findViewById(R.id.tv_search_title);

            holder.tv_search_time = (TextView) convertView.findViewById(R.id.tv_search_number);
            holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.tv_search_phone = (TextView) convertView.findViewById(R.id.tv_search_nickname);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // A null bean leaves the recycled row as it was last bound.
        final CallSearchBean searchBean = (CallSearchBean) getItem(position);
        if (searchBean == null) {
            return convertView;
        }
        String headUrl = "";
        String showName = "";//显示内容
        String showPhone = "";
        String name = "";
        String phone = "";
        String time = "";
        final PersonInfo personInfo = searchBean.getPersonInfo();
        CallRecordBean callRecordBean = searchBean.getCallRecordBean();
        final PhoneContact phoneContact = searchBean.getPhoneContact();
        // Defaults are blank texts and sex 0, which any type outside 0 to 2 keeps.
        int sex = 0;
        // Contact rows hide the time view, so both views are made visible again before each
        // binding of a recycled row.
        holder.tv_search_time.setVisibility(View.VISIBLE);
        holder.tv_search_phone.setVisibility(View.VISIBLE);
        switch (searchBean.getType()) {
            case 0: {
                // Each type shows its header only on the first row, with the title chosen by the
                // row's type.
                if (position == 0) {
                    holder.tv_search_title.setText(R.string.recently_call);
                    holder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_search_title.setVisibility(View.GONE);
                }
                headUrl = callRecordBean.getHeadUrl();
                showName = CommonUtils.highlightMatch(callRecordBean.getName(), callRecordBean.getNameSortKey1(), callRecordBean.getNameSortKey2(), searchKey);
                showPhone = CommonUtils.highlightGreen(callRecordBean.getPhone(), searchKey);
                name = callRecordBean.getName();
                phone = callRecordBean.getPhone();
                try {
                    // Builds hours and minutes from characters 8–11, so a string ending in 0905
                    // gives 09:05. A short or null string throws, is caught, and leaves the time
                    // blank.
                    time = callRecordBean.getTime().substring(8, 10) + ":" + callRecordBean.getTime().substring(10, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                if (position == 0) {
                    // The contact header here uses the contact_list string rather than the contact
                    // string used by the search list.
                    holder.tv_search_title.setText(R.string.contact_list);
                    holder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_search_title.setVisibility(View.GONE);
                }
                headUrl = personInfo.getHeadIconUrl();
                sex = personInfo.getSex();
                showName = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1(), personInfo.getNameSortKey2(), searchKey);
                showPhone = CommonUtils.highlightGreen(personInfo.getMobile(), searchKey);

                name = personInfo.getName();
                phone = personInfo.getMobile();

                holder.tv_search_time.setVisibility(View.GONE);
                break;
            }
            case 2: {
                if (position == 0) {
                    holder.tv_search_title.setText(R.string.contacts_phone);
                    holder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_search_title.setVisibility(View.GONE);
                }
                headUrl = phoneContact.getAvator();
                showName = CommonUtils.highlightMatch(phoneContact.getName(), phoneContact.getNameSortKey1(), phoneContact.getNameSortKey2(), searchKey);
                List<PhoneContactRelation> phoneContactRelations = phoneContact.getPhoneContactRelations();
                if (phoneContactRelations != null && phoneContactRelations.size() > 0) {
                    // Starts from the first relation and switches to the first one whose number
                    // contains the key. Unlike the search list, the number is always taken from
                    // the chosen relation, so a contact with no match still shows its first
                    // number.
                    PhoneContactRelation phoneContactRelation = phoneContactRelations.get(0);

                    for (PhoneContactRelation mPhoneContactRelation : phoneContactRelations) {
                        if (mPhoneContactRelation.getMobile().contains(searchKey)) {
                            phoneContactRelation = mPhoneContactRelation;
                            break;
                        }
                    }
                    phone = phoneContactRelation.getMobile();
                    showPhone = CommonUtils.highlightGreen(phone, searchKey);
                    // Relations 0 and 1 with a non-blank app name show the fixed prefix and that
                    // name in the time view.
                    if ((phoneContactRelation.getRelation() == 0
                            || phoneContactRelation.getRelation() == 1)
                            && !CommonUtils.isBlank(phoneContactRelation.getAppName())) {
                        time = "U脉：" + phoneContactRelation.getAppName();
                    }
                }
                name = phoneContact.getName();
                // Phone contacts pass -1 to the icon options instead of a sex value.
                sex = -1;
                break;
            }
        }
        // A null head URL becomes an empty string before loading.
        imageLoader.displayImage(headUrl == null ? "" : headUrl, holder.iv_item_head, CommonUtils.getGroupIconOptions(sex));

        // A blank name falls back to the highlighted number, and a blank highlighted number falls
        // back to the raw phone below. All text goes through Html.fromHtml so highlight markup is
        // rendered.
        if (CommonUtils.isBlank(showName)) {
            showName = showPhone;
        }
        if (!CommonUtils.isBlank(showName)) {
            holder.tv_search_name.setText(Html.fromHtml(showName));
        } else {
            holder.tv_search_name.setText("");
        }

        if (CommonUtils.isBlank(showPhone)) {
            showPhone = phone;
        }
        if (!CommonUtils.isBlank(showPhone)) {
            holder.tv_search_phone.setText(Html.fromHtml(showPhone));
        } else {
            holder.tv_search_phone.setText("");
        }
        if (!CommonUtils.isBlank(time)) {
            holder.tv_search_time.setText(Html.fromHtml(time));
        } else {
            holder.tv_search_time.setText("");
        }

        // Final copies for the click listener, which is set again on each bind so a recycled row
        // dials the right person.
        final String finalHeadUrl = headUrl;
        final String finalName = name;
        final String finalPhone = phone;
        final int finalSex = sex;

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh PersonInfo from the row's values for the call and copies the type
                // only when the bean has a PersonInfo.
                if (searchBean.getType() != 2) {
                    //拨打电话
                    PersonInfo callBean = new PersonInfo();
                    callBean.setName(finalName);
                    callBean.setMobile(finalPhone);
                    callBean.setSex(finalSex);
                    callBean.setHeadIconUrl(finalHeadUrl);
                    if (null != personInfo) {
                        callBean.setType(personInfo.getType());
                    }
                    CallManager.getInstance().callPerson(callBean, mContext);
                } else {
                    // Ignores a repeated tap so that the details screen is opened once.
                    if (CommonUtils.isDoubleClick())
                        return;
                    Intent intent = new Intent();
                    intent.setClass(mContext, PContactDetailsActivity.class);
                    intent.putExtra("phoneContact", phoneContact);
                    mContext.startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the bound child views; it is stored in the row's tag and read back when the row is
     * recycled.
     */
    class GroupHolder {
        ImageView iv_item_head;
        TextView tv_search_title;

        TextView tv_search_name;
        TextView tv_search_phone;
        TextView tv_search_time;
    }
}
