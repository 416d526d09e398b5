/*
 * Binds PersonInfo entries to rows that show a head icon and a name. Tapping a row opens
 * DetailsActivity with the person as the "orgMembSumInfo" extra. The constructor derives a square
 * cell size from the screen width for a six-column layout and fetches the user DAO. Each bind
 * writes the current person's name and icon URL into the shared name and urlHead fields before
 * using them.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class ReadPersonListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity context;
	private ImageLoader imageLoader;
	private RelativeLayout.LayoutParams params = null;
	private int width;
	private List<PersonInfo> personInfos;
	private String urlHead = "";
	private String name = "";
	private UserInfoDaoImp userInfoDaoImp;

	public ReadPersonListAdapter(Activity context, ImageLoader imageLoader,
			List<PersonInfo> personInfos) {
		this.context = context;
		// Subtracts 38.66 scaled units and five gaps of dgrid_hor_spacing from the screen width
		// and splits the rest into six cells. The int cast applies before the integer division.
		// For example, width 1080, scale 1.5 and spacing 10 give (int)(1080 - 57.99 - 50) = 972,
		// and 972 / 6 = 162.
		width = (int) (MainApplication.screenWidth - 38.66
				* MainApplication.scaleFactor - 5
				* context.getResources().getDimension(
						R.dimen.dgrid_hor_spacing))
				/ 6;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
		this.personInfos = personInfos;
		params = new RelativeLayout.LayoutParams(width, width);
		// If the lookup throws UnloginException or AccountException, the stack trace is printed
		// and userInfoDaoImp stays null.
		try {
			userInfoDaoImp = UserInfoDaoImp.getInstance(context);
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return personInfos == null ? 0 : personInfos.size();
	}

	@Override
	public PersonInfo getItem(int position) {
		// Returns null for a null or empty list instead of indexing it.
		return personInfos == null || personInfos.size() == 0 ? null : personInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final PersonInfo personInfo = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_readperson_adapter,
					parent, false);
			holder = new ViewHolder();
			holder.img_person_head = (ImageView) convertView
					.findViewById(R.id.img_person_head);
			holder.tv_person_name = (TextView) convertView
					.findViewById(R.id.tv_person_name);
			holder.line_buttom = convertView.findViewById(R.id.line_buttom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (personInfo != null) {
			name = personInfo.getName();
			urlHead = personInfo.getHeadIconUrl();
			// A new listener on each bind captures this row's person, so a recycled row opens the
			// right details.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(context, DetailsActivity.class);
					intent.putExtra("orgMembSumInfo", personInfo);
					context.startActivity(intent);
					CommonUtils.overrideSlideIn(context);
				}
			});
			// A blank name clears the text so a recycled row does not keep the previous person's
			// name.
			if (!CommonUtils.isBlank(name)) {
				holder.tv_person_name.setText(name);
			} else {
				holder.tv_person_name.setText("");
			}
			// A null URL is passed as an empty string, and the display options come from
			// CommonUtils.getGroupIconOptions for the person's sex.
			imageLoader
					.displayImage(urlHead == null? "" : urlHead,
							holder.img_person_head, CommonUtils.getGroupIconOptions(personInfo.getSex()));
		}
		// The last row hides its bottom line and every other row shows it, which also resets
		// recycled rows.
		if(position +1 == personInfos.size()) {
			holder.line_buttom.setVisibility(View.GONE);
		}else {
			holder.line_buttom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img_person_head;
		TextView tv_person_name;
		View line_buttom;
	}

}
