/*
 * Shows the image folder groups passed in the launching intent as a list, each row with the
 * group's top image, folder name, image count and a check mark on the checked group. Tapping a
 * group that is not yet checked makes it the only checked one and posts its index to
 * SelectImageActivity's static handler. Any tap, the cancel button or Back closes the screen and
 * calls CommonUtils.refreshPersonNames. The click handler and the inner adapter share the imgs
 * list, so flags changed on a tap are what the adapter draws.
 */
package com.alverio.torvodex.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.adapter.ImageListAdapter;
import com.alverio.torvodex.view.view.MyImageView;

import java.util.ArrayList;

/*****************************************************************
 * 描述   : 照片分组列表
 ****************************************************************/

public class SelectGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView picList;
	private SelectPicAdapter spAdapter;
	private TextView cancelBtn;
	/**
	 * Set from the launching intent under IMGS_KEY; both the adapter and onItemClick index into it
	 * by list position.
	 */
	private ArrayList<ImageBean> imgs;
	public final static String IMGS_KEY = "SELECT_PIC_KEY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group);
		ActivityHelper.init(this);
		findViews();
		MainApplication.addActivity(this);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}

	private void findViews() {
		picList = (ListView) findViewById(R.id.activity_select_group_dir_list);

		Intent i = getIntent();
		if (i != null) {
			imgs = i.getParcelableArrayListExtra(IMGS_KEY);
		}

		spAdapter = new SelectPicAdapter(this);
		picList.setAdapter(spAdapter);
		picList.setOnItemClickListener(this);

		cancelBtn = (TextView) findViewById(R.id.activity_select_group_cancel);
		cancelBtn.setText(this.getResources().getString(R.string.cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CommonUtils.refreshPersonNames(mContext);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageBean ib = imgs.get(position);
		// Tapping an already checked group sends no message and only closes the screen. Otherwise,
		// e.g. tapping position 2 of 4 checks 2 and clears 0, 1 and 3, so exactly one group stays
		// checked.
		if (!ib.isChecked()) {
			ib.setChecked(true);
			for (int i = 0, size = imgs.size(); i < size; i++) {
				if (i != position) {
					imgs.get(i).setChecked(false);
				}
			}
			// 发送消息,在列表中处理选择
			Message msg = Message.obtain();
			// HANDLER_SCAN_GROUP with the chosen index in arg1 goes to the static handler of
			// SelectImageActivity, so that screen must still be alive to receive it.
			msg.what = SelectImageActivity.HANDLER_SCAN_GROUP;
			msg.arg1 = position;
			SelectImageActivity.mHandler.sendMessage(msg);
		}
		// Runs whether or not a message was sent; the adapter refresh redraws the check marks from
		// the updated flags.
		finish();
		CommonUtils.refreshPersonNames(mContext);
		this.spAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}
	
	/*
	 * 监听Back键按下事件,交给左侧导航按钮处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, not auto-repeats, is routed to HandleLeftNavBtn; returning
		// false reports the key as not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}


	/**
	 * Binds one row per entry in imgs and uses the position itself as the item id.
	 */
	class SelectPicAdapter extends ImageListAdapter {
		LayoutInflater lInflater;

		public SelectPicAdapter(Context context) {
			lInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse that holder and are fully rebound below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = lInflater.inflate(R.layout.select_group_item,
						null);
				holder.titleImg = (MyImageView) convertView.findViewById(R.id.friends_group_icon);
				holder.titleTv = (TextView) convertView.findViewById(R.id.friends_group_name);
				holder.numTv = (TextView) convertView.findViewById(R.id.friends_group_pics);
				holder.itemCheck = (ImageView) convertView.findViewById(R.id.friends_group_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageBean ib = imgs.get(position);

			// The count is wrapped in full-width parentheses, so 12 is shown as （12）.
			holder.numTv.setText(String.format("（%1$s）", Integer.toString(ib.getImageCounts())));
			Uri topImagePath = ib.getTopImagePath();
			// Clearing the drawable when there is no top image keeps a recycled row from still
			// showing another group's picture.
			if(topImagePath != null)
			{
				imageLoader.displayImage(topImagePath.toString(), holder.titleImg, MainApplication.loadFailedOptions);
			}
			else
			{
				holder.titleImg.setImageDrawable(null);
			}
			holder.itemCheck.setVisibility(ib.isChecked() ? View.VISIBLE : View.GONE);
			holder.titleTv.setText(ib.getFolderName());
			return convertView;
		}

		
		final class ViewHolder {
			MyImageView titleImg;
			TextView			titleTv;
			TextView			numTv;
			ImageView itemCheck;
		}
	}
}
