/*
 * Backs a list of phone-book contacts, each wrapped in a SelectContactBean, and renders one row
 * per bean. A row shows a letter section header, the name (highlighted when a search key is set),
 * an avatar, a mark for contacts that have a profile id, and an optional selection checkbox.
 * Either setData overload replaces the adapter's own list and redraws; the overload that takes a
 * key also switches rows from section headers to highlighted names. A row whose contact matches
 * SelectActivity.meetingMembers on any of its numbers is disabled in both getView and isEnabled. A
 * tap either opens PContactDetailsActivity or, in selection mode, toggles the row and reports it
 * to the listener.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.PhoneContactFragment;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PhoneContactAdapter extends BaseAdapter {
	Logger logger = Logger.getLogger(PhoneContactAdapter.class);
	
	/** 列表数据 */
	private List<SelectContactBean> beans = new ArrayList<SelectContactBean>();

	/** 上下文引用 */
	private Activity mContext = null;
	/* 是否显示多选 */
	private boolean hasCheckBox = false;
	Intent intent = new Intent();
	/**
	 * A blank key means alphabetical mode with section headers. Only the two-argument setData sets
	 * it, and the one-argument setData leaves it as it was.
	 */
	private String searchKey = "";
	/**
	 * Compared with 8, which applies the 31-member selection limit, and with 9, which keeps
	 * multi-number contacts from being sent to the detail screen.
	 */
	private int viewType=0;
	
	/**
	 * Binds one row in a fixed order: header, name, avatar and checkbox, then the profile mark,
	 * then the meeting-member check, which decides whether the row gets a click listener.
	 */
	@SuppressLint({ "NewApi", "ShowToast" }) 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewCache viewCache;
		final View baseView;
		// A row is inflated only when none is recycled. The ViewCache stored as its tag lets
		// recycled rows reuse views they have already looked up.
		if (convertView == null) {
			baseView = inflater.inflate(R.layout.item_phone_contact_list, null);
			viewCache = new ViewCache(baseView);
			baseView.setTag(viewCache);
		} else {
			baseView = convertView;
			viewCache = (ViewCache) baseView.getTag();
		}

		final SelectContactBean selectContactBean = (SelectContactBean) getItem(position);
		LogUtil.log("BlueDebug", "select contact: 000"+selectContactBean.isChecked());
		final PhoneContact item = selectContactBean.getPhoneContact();
		List<PhoneContactRelation> phoneContactRelations = item.getPhoneContactRelations();
		PhoneContactRelation relation = null;
		// Only the first number is used, and only as fallback text when the contact has no name.
		if (phoneContactRelations!=null&&phoneContactRelations.size()>0) {
			 relation = phoneContactRelations.get(0);
		}
		RelativeLayout ll_contact_list_item = viewCache.getContactItem();
		LinearLayout ll_contact_title = viewCache.getContactItemTitle();
		TextView tv_contact_title = viewCache.getContactTitle();
		TextView tv_phone_contact_name = viewCache.getPhoneContactName();
		TextView tv_contact_name = viewCache.getContactName();
		ImageView ib_contact_head = viewCache.getContactHead();
		ImageView btn_add = viewCache.getBtnAdd();
		viewCache.getLine();
		
		// The header is hidden first so a recycled row does not keep an earlier row's header; the
		// branches below show it only where a new letter starts.
		ll_contact_title.setVisibility(View.GONE);
		if (item!=null) 
		{	
			String title = "";

			String nameStr="";
			if (CommonUtils.isBlank(searchKey))
			{
				final String nameSortKey1 = item.getNameSortKey1();
				 nameStr=item.getName();
				String lastTitle = "";
				if (!CommonUtils.isBlank(nameSortKey1)) {
					try {
						// The letter is the first character of the sort key, upper-cased, and is
						// compared with the previous row's letter. At position 0 the "previous"
						// row is the row itself, so for key "zhang" both are "Z", and only the
						// position != 0 test below lets the header show.
						title = item.getNameSortKey1().substring(0, 1).toUpperCase();
						int lastPosition = position - 1;
						if (position <= 0) {
							lastPosition = position;
						}
						lastTitle = beans.get(lastPosition).getPhoneContact().getNameSortKey1().substring(0, 1).toUpperCase();
						
					} catch (Exception e) {
						ll_contact_title.setVisibility(View.GONE);
						tv_contact_title.setText("");
						e.printStackTrace();
					}
				} else {
					title = "#";
					tv_phone_contact_name.setText("");
				}
				// The header stays hidden when the letter repeats the previous row's or the key is
				// missing, except at row 0. Example: keys "an", "bo", "bu" give headers A and B,
				// with none on "bu".
				if ((title.equals(lastTitle) || "#".equals(title)) && position != 0) {
					ll_contact_title.setVisibility(View.GONE);
					tv_contact_title.setText("");
				} else {
					if(nameSortKey1!=null&&nameSortKey1.length()>0){
						String substring = nameSortKey1.substring(0, 1);
						// Only Latin letters or characters in the range U+4E00 to U+9FA5 get their
						// own header. Any other first character, such as a digit, shows "#", and
						// only on row 0.
						if(substring.matches("[a-z]")||substring.matches("[A-Z]")||substring.matches("[\\u4e00-\\u9fa5]")){
							tv_contact_title.setText(title);
							ll_contact_title.setVisibility(View.VISIBLE);
						}else{
							if (position == 0) {
								tv_contact_title.setText("#");
								ll_contact_title.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}else{
				// Search mode shows no headers; the result of highlightMatch is passed through
				// Html.fromHtml below.
				nameStr=CommonUtils.highlightMatch(item.getName(),item.getNameSortKey1(), item.getNameSortKey2(), searchKey);
			}
			// An empty name falls back to the first number's display form, or to empty text when
			// the contact has no numbers.
			if (CommonUtils.isBlank(nameStr)) {
				nameStr=relation!=null ? relation.getShowMobile() : "";
			}
			tv_phone_contact_name.setText(Html.fromHtml(nameStr));
			//设置联系人头像
			String avator = item.getAvator();
			imageLoader.displayImage(CommonUtils.isBlank(avator) ? "" : avator, ib_contact_head, CommonUtils.getGroupIconOptions(-1));
			
			viewCache.getCbSelectPeople().setChecked(selectContactBean.isChecked());
			// Visibility follows the adapter's mode and is set on every bind because rows are
			// recycled.
			if (hasCheckBox) {
				viewCache.getCbSelectPeople().setVisibility(View.VISIBLE);
			}else {
				viewCache.getCbSelectPeople().setVisibility(View.GONE);
			}
			ll_contact_list_item.setVisibility(View.VISIBLE);
		} else {
			ll_contact_list_item.setVisibility(View.GONE);
		}
		boolean isEnable=true;
		// The marks come from the phone-book sync's answer, which GeneralManager keeps on the
		// contact: a user here has a profile id, shown with the user's name under the book's;
		// a number that is no user's gets no mark.
		btn_add.setVisibility(View.GONE);
		tv_contact_name.setText(item.getAppName());
		// With a profile id, relation 0 shows the friend mark. Otherwise the friend mark appears
		// if a FriendBean with this id is found in ContactListFragment.friendBeans; failing that,
		// relation 1 shows the logo mark, and anything else shows none. The id must be numeric
		// text, or Long.parseLong throws.
		if (item.getProfileID()!=null) {
			
			FriendBean contact=null;
			if (item.getProfileID()!=null) {
				 contact= new FriendBean();
				 contact.setProfileId(Long.parseLong(item.getProfileID()));
			}else {
				contact=null;
			}
			if(item.getRelation()!=0){
				if(contact!=null&&ContactListFragment.friendBeans.contains(contact)){
					btn_add.setVisibility(View.VISIBLE);
					btn_add.setImageResource(R.drawable.phone_contact_friend);
				}else if(item.getRelation()==1){
					btn_add.setVisibility(View.VISIBLE);
					btn_add.setImageResource(R.drawable.phone_contact_logo);
				}else{
					btn_add.setVisibility(View.GONE);
					String avatar = item.getAvator();
					imageLoader.displayImage(CommonUtils.isBlank(avatar) ? "" : avatar, ib_contact_head, CommonUtils.getGroupIconOptions(-1));
				}
			}else {
				btn_add.setVisibility(View.VISIBLE);
				btn_add.setImageResource(R.drawable.phone_contact_friend);
			}
		}
		// The app-side name shows only for contacts that have a profile id.
		tv_contact_name.setVisibility(item.getProfileID()!=null ? View.VISIBLE : View.GONE);
		final CheckBox cbSelectPeople = viewCache.getCbSelectPeople();
		final List<PhoneContactRelation> pContactRelations = item.getPhoneContactRelations();

		// Each number is tried in turn by writing it into the contact's mobile field and looking
		// up a probe bean. Type 5 is used for meetingMembers, where a match disables the row; type
		// 3 is used for selectContact, where a match only ends the loop. The contact's mobile is
		// left at the last number tried.
		if (pContactRelations!=null&&pContactRelations.size()>0) {
			SelectContactBean selectContact=new SelectContactBean();
			for (PhoneContactRelation pContactRelation:pContactRelations) {
				item.setMobile(pContactRelation.getMobile());
				selectContact.setCheckType(5);
				selectContact.setPhoneContact(item);
				if (SelectActivity.meetingMembers.contains(selectContact)) {
					isEnable=false;
					break;
				}else {
					selectContact.setCheckType(3);
					// 已选中的联系人仍可点击（用于取消选择）
					if (SelectActivity.selectContact.contains(selectContact)) {
						break;
					}
				}
			}
		}
		cbSelectPeople.setChecked(selectContactBean.isChecked());
		ll_contact_list_item.setEnabled(isEnable);
		// Disabled rows skip setting a click listener.
		if (isEnable) {
			
			ll_contact_list_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.log("BlueDebug", "select contact: 111");
					Intent intent = new Intent();
					intent.setClass(mContext, PContactDetailsActivity.class);
					intent.putExtra("phoneContact", item);
					intent.putExtra("hasCheckBox", hasCheckBox);
					if(hasCheckBox){
						LogUtil.log("BlueDebug", "select contact: 222");
						selectContactBean.isChecked();
						// In selection mode, a contact with more than one number (unless viewType
						// is 9) goes to the detail screen with request code 10010 through the
						// fragment, so the result returns there. fragment is set whenever
						// hasCheckBox is true, because both come only from the selection
						// constructor.
						if(viewType!=9&&pContactRelations!=null&&pContactRelations.size()>1){//选人
							LogUtil.log("BlueDebug", "select contact: 333");
							fragment.startActivityForResult(intent, 10010);
						}else {
							LogUtil.log("BlueDebug", "select contact: 444");
							SelectContactBean selectContactBean = beans.get(position);
							// In viewType 8, checking a new contact is refused once selected
							// contacts plus meeting members reach 31; for example, 20 selected and
							// 11 members shows the toast. Unchecking skips this test.
							if(!selectContactBean.isChecked()&& viewType==8&&SelectActivity.selectContact.size() +SelectActivity.meetingMembers.size() >= 31) {
								ToastUtil.getInstance(mContext).show(R.string.join_meeting_count_limit, 300);
								return;
							}
							// The checkbox flips first and the bean copies its new state, so both
							// agree before the listener is told.
							cbSelectPeople.setChecked(!cbSelectPeople.isChecked());
							selectContactBean.setChecked(cbSelectPeople.isChecked());
							selectContactBean.setCheckType(3);
							//选择或取消联系人
							mListener.onContactSelected(selectContactBean);
						}
					}else {
						LogUtil.log("BlueDebug", "select contact: 555");
						mContext.startActivity(intent);
					}
					// The slide transition runs after each tap that the limit does not refuse,
					// including taps that only toggle the checkbox.
					CommonUtils.overrideSlideIn(mContext);
				}
			});
		}
		
		return baseView;
	}

	/**
	 * 是否都可用
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row.
		return false;
	}

	/**
	 * Uses the same per-number probe as getView, tagged with check type 3 here; it also rewrites
	 * the contact's mobile as it goes.
	 */
	@Override
	public boolean isEnabled(int position) {
		//选择过的不能点击
		SelectContactBean selectContactBean = (SelectContactBean) getItem(position);
		final PhoneContact phoneContact = selectContactBean.getPhoneContact();
		List<PhoneContactRelation> pContactRelations = phoneContact.getPhoneContactRelations();
		if (pContactRelations!=null&&pContactRelations.size()>0) {
			SelectContactBean selectContact=new SelectContactBean();
			for (PhoneContactRelation pContactRelation:pContactRelations) {
				phoneContact.setMobile(pContactRelation.getMobile());
				selectContact.setCheckType(3);
				selectContact.setPhoneContact(phoneContact);
				if (SelectActivity.meetingMembers.contains(selectContact)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	private LayoutInflater inflater;
	// 图片异步加载类
	private ImageLoader imageLoader;
	private Fragment fragment;
	private PhoneContactFragment.OnContactSelectedListener mListener;
	/**
	 * Browsing constructor: with no fragment or listener and hasCheckBox false, taps always open
	 * the detail screen.
	 */
	public PhoneContactAdapter(Activity cx,int viewType) {
		mContext = cx;
		this.viewType=viewType;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 选人时构造方法
	 * 
	 * @param hasCheckBox
	 *            是否有多选框
	 */
	public PhoneContactAdapter(Fragment fr,PhoneContactFragment.OnContactSelectedListener listener, boolean hasCheckBox,int viewType) {
		fragment = fr;
		// The context is taken from the fragment at construction, so the fragment must already be
		// attached to an activity.
		mContext = fr.getActivity();
		mListener = listener;
		this.hasCheckBox = hasCheckBox;
		this.viewType=viewType;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(List<SelectContactBean> data) {
		// Null is ignored and the current rows are kept.
		if (data == null)
			return;

		this.beans.clear();
		this.beans.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * 有关键字搜索的时候,就显示 搜索后的 联系人列表
	 */
	public void setData(List<SelectContactBean> data, String searchKey) {
		
		if (data == null)
			return;
		
		List<SelectContactBean> tempList = new ArrayList<SelectContactBean>();
		tempList.addAll(data);
		if (tempList != null) {
			this.beans.clear();
			this.beans.addAll(tempList);
		}
		// The key is stored even when blank, which returns the rows to header mode.
		this.searchKey = searchKey;
		notifyDataSetChanged();
	}

	/**
	 * PhoneContactAdapter 缓存引用对象
	 */
	public class ViewCache {
		private TextView tv_contact_title;
		private TextView tv_phone_contact_name;
		private TextView contact_name;
		private ImageView ib_contact_head;
		private ImageView btn_add;
		private CheckBox cb_select_people;
		private LinearLayout ll_contact_title;
		private RelativeLayout ll_contact_list_item;
		private View line;
		private View baseView;
		
		/**
		 * Each getter looks up its view in baseView on first use and caches it, so a recycled row
		 * calls findViewById at most once per view.
		 */
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public CheckBox getCbSelectPeople() {
			if(cb_select_people == null) {
				cb_select_people=(CheckBox) baseView.findViewById(R.id.cb_select_people);
			}
			return cb_select_people;
		}
		public LinearLayout getContactItemTitle() {
			if(ll_contact_title == null) {
				ll_contact_title=(LinearLayout) baseView.findViewById(R.id.ll_contact_title);
			}
			return ll_contact_title;
		}
		public RelativeLayout getContactItem() {
			if(ll_contact_list_item == null) {
				ll_contact_list_item=(RelativeLayout) baseView.findViewById(R.id.rl_contact_list_item);
			}
			return ll_contact_list_item;
		}
		public View getLine(){
			if(line == null) {
				line=baseView.findViewById(R.id.v_phone_contact);
			}
			return line;
		}
		public ImageView getBtnAdd() {
			if(btn_add == null) {
				btn_add=(ImageView) baseView.findViewById(R.id.btn_add);
			}
			return btn_add;
		}
		
		public TextView getPhoneContactName() {
			if(tv_phone_contact_name == null) {
				tv_phone_contact_name=(TextView) baseView.findViewById(R.id.tv_phone_contact_name);
			}
			return tv_phone_contact_name;
		}
		public TextView getContactTitle() {
			if(tv_contact_title == null) {
				tv_contact_title=(TextView) baseView.findViewById(R.id.tv_contact_title);
			}
			return tv_contact_title;
		}
		/**
		 * Replaces the cached title view; getContactTitle returns it without a lookup while it is
		 * non-null.
		 */
		public void setContactTitle(TextView tv_contact_title) {
			this.tv_contact_title = tv_contact_title;
		}
		public TextView getContactName() {
			if(contact_name == null) {
				contact_name=(TextView) baseView.findViewById(R.id.tv_contact_name);
			}
			return contact_name;
		}
		public ImageView getContactHead() {
			if(ib_contact_head == null) {
				ib_contact_head=(ImageView) baseView.findViewById(R.id.ib_contact_head);
			}
			return ib_contact_head;
		}
		
		
		
	}
}
