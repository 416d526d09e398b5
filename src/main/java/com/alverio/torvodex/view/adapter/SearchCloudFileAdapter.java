/*
 * Shows cloud-file search results as rows with a type icon, name, formatted size and update time,
 * and forwards row taps to a listener set by the caller. The constructor keeps the list it
 * receives by reference, and setData clears and refills that same list. The caller's list and the
 * adapter's rows therefore change together. setItemClickListener must be called before any row is
 * tapped, because the click handler calls the listener directly.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.StorageManager;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索云文件列表
 */
public class SearchCloudFileAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mContext;
	/**
	 * Same object the constructor received; setData mutates it in place.
	 */
	private List<CloudFile> searchBeans;
	private ImageLoader imageLoader;
	private String searchKey = "";

	public SearchCloudFileAdapter() {
	}

	public SearchCloudFileAdapter(Activity mContext, List<CloudFile> list) {
		this.mContext = mContext;
		this.searchBeans = list;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * A null list leaves rows and keyword unchanged. The input is copied first, so passing the
	 * adapter's own list back in still works: without the copy, clearing the field would also
	 * empty the source before addAll ran.
	 */
	public void setData(List<CloudFile> list, String searchkey) {
		if (list == null) {
			return;
		}
		List<CloudFile> searchBeans = new ArrayList<CloudFile>();
		searchBeans.addAll(list);
		if (searchBeans != null) {
			this.searchBeans.clear();
			this.searchBeans.addAll(searchBeans);
		}
		this.searchKey = searchkey;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (searchBeans == null) {
			return 0;
		}
		return searchBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list instead of calling get. Positions past the end of a
		// non-empty list still throw from List.get.
		if (searchBeans == null || searchBeans.size() == 0)
			return null;
		return searchBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_search_file, parent, false);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.cb_select_file = (CheckBox) convertView.findViewById(R.id.cb_select_file);
			holder.iv_item_file = (ImageView) convertView.findViewById(R.id.iv_item_file);
			holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
			holder.tv_file_time = (TextView) convertView.findViewById(R.id.tv_file_time);
			holder.tv_file_from = (TextView) convertView.findViewById(R.id.tv_file_from);
			holder.rl_file_text = (RelativeLayout) convertView.findViewById(R.id.rl_file_text);
			holder.rl_file_progress = (RelativeLayout) convertView.findViewById(R.id.rl_file_progress);
			holder.pb_download_progress = (ProgressBar) convertView.findViewById(R.id.pb_download_progress);
			holder.tv_download_status = (TextView) convertView.findViewById(R.id.tv_download_status);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The item is cast and used without a null check, so getView relies on the position being
		// valid for the current list.
		final CloudFile searchBean = (CloudFile) getItem(position);
		holder.tv_file_name.setText(searchBean.getFileName());
		holder.tv_file_time.setText(searchBean.getUpdateTime());
		// 格式化文件大小
		String formateSize = StorageManager.formatFileSize(searchBean.getFileSize());
		holder.tv_file_size.setText(formateSize);
		// The icon is chosen from the extension of the file name, which StorageManager maps to a
		// drawable.
		String fileType = StorageManager.getFileExtension(searchBean.getFileName());
		holder.iv_item_file.setImageDrawable(StorageManager.getFileIcon(mContext, fileType));
		// The source line is hidden in every search row.
		holder.tv_file_from.setVisibility(View.GONE);

		// The row's tag carries its checkbox, so the click listener can reach the checkbox through
		// v.getTag().
		holder.rl_item.setTag(holder.cb_select_file);
		// A new listener is attached on every bind, so the captured position matches the row's
		// current item after recycling.
		holder.rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemClickListener.onClick(v, position);
			}
		});
		return convertView;
	}

	private ItemClickListener mItemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	/**
	 * Callback receiving the tapped row view, whose tag is its checkbox, and that row's list
	 * position.
	 */
	public interface ItemClickListener {
		public void onClick(View v, int position);
	}

	class GroupHolder {
		CheckBox cb_select_file;
		ImageView iv_item_file;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_time;
		TextView tv_file_from;
		RelativeLayout rl_item;
		RelativeLayout rl_file_progress;
		RelativeLayout rl_file_text;
		ProgressBar pb_download_progress;
		TextView tv_download_status;
	}
}
