/*
 * Shows a contact list in which each row has the person's name, an avatar chosen by gender, and an
 * alphabetical section header. When a search key is set, the name is run through
 * CommonUtils.highlightMatch and the result is rendered as HTML. A header appears when a row's
 * first sort-key letter differs from the previous row's, and always at position 0. setData changes
 * only the search key and redraws the rows.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.List;

public class SelectPersonAdapter extends BaseAdapter{
	private List<PersonInfo> personInfos;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * The empty string means no search is active, so names are shown as they are.
	 */
	private String searchKey = "";

	/**
	 * One holder field is reassigned on every getView call, so it is only meaningful within a
	 * single call.
	 */
	private SelectPersonHorder horder;
	
	public SelectPersonAdapter(List<PersonInfo> data,Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);

		// The caller's list reference is kept as is, so changes made to it show up after the next
		// notifyDataSetChanged.
		personInfos = data;
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(String searchKey){
		this.searchKey = searchKey;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (personInfos != null) ? personInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null here and id 0 below, so callers cannot look rows up through
		// these methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// "#" means the row has no usable group letter; firstLetterForward holds the previous
		// row's letter for comparison.
		String firstLetter = "#";
		String firstLetterForward = "";
		String fromSorkKey1 = "";
		if (convertView != null) {
			horder = (SelectPersonHorder)convertView.getTag();
		}else {
			horder = new SelectPersonHorder();
			convertView = inflater.inflate(R.layout.item_select_person, null);
			horder.img_person_head = (ImageView)convertView.findViewById(R.id.img_person_head);
			horder.tv_person_name = (TextView)convertView.findViewById(R.id.tv_person_name);
			horder.ll_person_title = (LinearLayout)convertView.findViewById(R.id.ll_person_title);
			horder.tv_person_title = (TextView)convertView.findViewById(R.id.tv_person_title);
			convertView.setTag(horder);
		}

		String nameInfo = "";
		// A null entry skips all binding and returns the view as inflated or recycled.
		if(personInfos.get(position) != null) {

			// 取出联系人名字

			PersonInfo personInfo = personInfos
					.get(position);
			// 判断查询的是否是空
			if ("".equals(searchKey)) {
				nameInfo = personInfo.getName();
			} else {
				// The result is passed to Html.fromHtml below, so the highlighted name is treated
				// as markup rather than plain text.
				nameInfo = CommonUtils.highlightMatch(personInfo.getName(),
						personInfo.getNameSortKey1(),
						personInfo.getNameSortKey2(), searchKey);
			}
			horder.tv_person_name.setText(Html
					.fromHtml(nameInfo));


			// 取出分组字段
			fromSorkKey1 = personInfo.getNameSortKey1();
			// 如果分组字段为空,那么不显示
			if(!CommonUtils.isBlank(fromSorkKey1)){
				firstLetter = "";
				try {
					// Takes the first sort-key character and upper-cases it, e.g. "zhang" gives
					// "Z".
					firstLetter = personInfo.getNameSortKey1().substring(0, 1).toUpperCase(); // 获取首字母

					// 前一个的首字母
					int index = position > 0 ? (position - 1) : position;
					// At position 0 the index stays 0, so the row is compared with itself; the
					// position == 0 test below still forces a header there.
					PersonInfo pinforward = personInfos.get(index);

					String nameSkey = pinforward.getNameSortKey1();
					if(!CommonUtils.isBlank(nameSkey)){
						firstLetterForward = nameSkey.substring(0, 1).toUpperCase();
					}else {
						firstLetterForward = "";
					}
				} catch (Exception e) {
					// Any exception while reading the letters hides the header; the letters set
					// before the throw still feed the check below.
					horder.tv_person_title.setVisibility(View.GONE);
					horder.ll_person_title.setVisibility(View.GONE);
					horder.tv_person_title.setText("");
					e.printStackTrace();
				}
			}else{
				// A blank sort key clears the header's letter and keeps "#" as the letter.
				firstLetter="#";
				horder.tv_person_title.setText("");
			}


			// 分组我们规定第一个是显示,第二个和第一个相同就不显示
			if ((!"#".equals(firstLetter) && !firstLetter.equals(firstLetterForward)) || position == 0) {
			 // In this branch, only a non-empty sort key changes the header's text or visibility.
			 if(fromSorkKey1!=null && fromSorkKey1.length()>0){
				 String title = fromSorkKey1.substring(0, 1);
				 if (title.matches("[a-z]")||title.matches("[A-Z]")||title.matches("[\\u4e00-\\u9fa5]")) {
					 // 显示分组
					 horder.tv_person_title.setText(firstLetter);
					 horder.tv_person_title.setVisibility(View.VISIBLE);
					 horder.ll_person_title.setVisibility(View.VISIBLE);
				 }else {
					 if(position==0){
				       // 显示分组
				       horder.tv_person_title.setText("#");
				       horder.tv_person_title.setVisibility(View.VISIBLE);
				       horder.ll_person_title.setVisibility(View.VISIBLE);
					 }else {
						 horder.tv_person_title.setVisibility(View.GONE);
						 horder.ll_person_title.setVisibility(View.GONE);
						 horder.tv_person_title.setText("");
					 }
		        }
			   }

			} else {
				// 隐藏 分组
				horder.tv_person_title.setVisibility(View.GONE);
				horder.ll_person_title.setVisibility(View.GONE);
				horder.tv_person_title.setText("");
			}


			// The avatar's display options are picked from the person's sex, and a null head URL
			// is passed to the loader as an empty string.
			DisplayImageOptions options =CommonUtils.getGenderAvatarOptions(personInfos.get(position).getSex());

			imageLoader.displayImage(personInfos.get(position).getHeadIconUrl() == null ? "" : personInfos.get(position).getHeadIconUrl(), horder.img_person_head, options);
		}
		return convertView;
	}
	class SelectPersonHorder{
		ImageView img_person_head;
		TextView tv_person_name;
		TextView tv_person_title;
		LinearLayout ll_person_title;
	}
}
