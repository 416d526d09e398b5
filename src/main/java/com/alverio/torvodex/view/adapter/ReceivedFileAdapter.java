/*
 * Lists received LocalFile entries with optional selection check boxes and download progress. When
 * MainApplication.screenFlag is 0, an extra row sits at position 0 and every file moves one
 * position later, so getCount, getView, the check-box lookup and the click callback all shift by 1
 * in that state. Check state lives in a static map from data index to Boolean. initDate builds
 * that map from FileManageActivity's current choices, all instances share it, and changeBox writes
 * single entries. The hosting screen calls updateView and updateView2 on a row view to switch that
 * row between its text area and its progress area.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.WorklineFileUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.activity.FileManageActivity;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;

import java.util.HashMap;
import java.util.List;

public class ReceivedFileAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private List<LocalFile> localFileList;
	
	private Activity mContext;
	
	/**
	 * A value of 1 shows the selection check boxes, and any other value hides them; setCheckBox
	 * changes it and redraws the list.
	 */
	private int isEdit = -1;

	private ItemClickListener mItemClickListener;
	
	/**
	 * Being static, this one map is shared by every instance and by the static accessors; each new
	 * adapter or initDate call replaces it. Keys are data indexes, not list positions.
	 */
	private static HashMap<Integer,Boolean> isSelected;
	
	public class GroupHolder {
		public RelativeLayout rl_item;
		public CheckBox cb_select_file;
		public ImageView iv_item_file;
		public TextView tv_file_name;
		public TextView tv_file_size;
		public TextView tv_file_time;
		public TextView tv_file_from;
		public RelativeLayout rl_file_text;
		
		public RelativeLayout rl_file_progress;
		public ProgressBar pb_download_progress;
		public TextView tv_download_status;
	}
	
	public ReceivedFileAdapter(Activity mContext, List<LocalFile> localFileList, 
			int isEdit) {
		this.mContext = mContext;
		this.localFileList = localFileList;
		mInflater = LayoutInflater.from(mContext);
		this.isEdit = isEdit;
		initDate();
	}

	// 初始化isSelected的数据  
	public  void initDate(){  
		// Rebuilds the map with one entry per file, where index i holds whether that file counts
		// as chosen.
		isSelected = new HashMap<Integer, Boolean>();  
		for (int i=0; i < localFileList.size(); i++) {  

			// A file starts checked when WorklineFileUtil.removeFileById (false: only a presence check) finds its id in
			// FileManageActivity's cloud or local choices.
			if(WorklineFileUtil.removeFileById(localFileList.get(i).getId().toString(), FileManageActivity.choice_file_cloud, FileManageActivity.choice_file_local, false)){
				getIsSelected().put(i, true); 
			}else{
				getIsSelected().put(i, false);  
			}  
		}  
	}  

	/**
	 * Records a check state by data index without redrawing the list.
	 */
	public  void changeBox(int position,boolean state){  
		getIsSelected().put(position, state);  
	}

	public void setCheckBox (int isEdit) {
		this.isEdit = isEdit;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// When screenFlag is above 0, only the files are counted; a screenFlag of 0 adds the
		// leading row, so 3 files give 4 rows.
		if (localFileList != null) {
			if(MainApplication.screenFlag > 0){
				return localFileList.size();
			}else{
				return localFileList.size() + 1;
			}
		} else {
			return 0;
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise it returns the file at the given index.
		if (localFileList != null&&localFileList.size()!=0) {
			return localFileList.get(position);
		} else {
			return null;
		}
	}
	
	@Override
	public long getItemId(int position) {
		if (localFileList != null) {
			if(MainApplication.screenFlag > 0){
				return localFileList.size();
			}else{
				return localFileList.size() + 1;
			}
		} else {
			return 0;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		
		// A view without a tag is the untagged item_no_net row returned below, so it is not reused
		// and a normal file row is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			holder = new GroupHolder();
			convertView = mInflater.inflate(
					R.layout.item_search_file, parent, false);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.cb_select_file = (CheckBox) convertView.findViewById(R.id.cb_select_file);
			holder.iv_item_file = (ImageView) convertView.findViewById(R.id.iv_item_file);
			holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
			holder.tv_file_time = (TextView) convertView.findViewById(R.id.tv_file_time);
			holder.tv_file_from = (TextView) convertView.findViewById(R.id.tv_file_from);
			holder.rl_file_text = (RelativeLayout) convertView.findViewById(R.id.rl_file_text);
			
			holder.rl_file_progress = (RelativeLayout) convertView.findViewById(R.id.rl_file_progress);
			holder.pb_download_progress = (ProgressBar) convertView
					.findViewById(R.id.pb_download_progress);
			holder.tv_download_status = (TextView) convertView
					.findViewById(R.id.tv_download_status);
			
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// without network the first row is the no-network hint
		if(MainApplication.screenFlag == 0){
			if(position == 0){
				holder.rl_item.setVisibility(View.GONE);
				// The hint row is inflated without a parent and returned untagged, skipping all
				// file binding.
				convertView = mInflater.inflate(R.layout.item_no_net, null);
				return convertView;
			}
		}
		LocalFile	 lm;
		// The data index is position - 1 when the leading row is present, so position 1 reads file
		// 0.
		if(MainApplication.screenFlag == 0){
			lm = localFileList.get(position -1);
		}else{
			lm = localFileList.get(position);
		}
		
		if (isEdit == 1) {
			holder.cb_select_file.setVisibility(View.VISIBLE);
		} else {
			holder.cb_select_file.setVisibility(View.GONE);
		}
		
		holder.tv_file_name.setText(lm.getFileName());
		
		String time = lm.getTime();
		holder.tv_file_time.setText(time);
		
		String size = null;
		// The size is shown only for files with a local path; otherwise the field is cleared so a
		// recycled row does not keep a stale size.
		if(!TextUtils.isEmpty(lm.getLoaclPath())){
			size = StorageManager.formatFileSize(
					(long)lm.getFileSize());
			holder.tv_file_size.setText(size);
		}else{
			holder.tv_file_size.setText("");
		}
		
		String localPath = lm.getLoaclPath();
		// The icon is picked from the extension of the local path.
		String suffix = StorageManager.getFileExtension(localPath);
		holder.iv_item_file.setImageDrawable(StorageManager.getFileIcon(mContext, suffix));
		
		String from = fileFrom(
				lm.getSrcType(), lm.getFromOrToDetail());
		holder.tv_file_from.setText(from);
		
		final GroupHolder viewCache = holder;
		final View parentView = convertView;		
		holder.cb_select_file.setTag(lm);
		// A missing map entry counts as unchecked; the check box and the row each carry the
		// LocalFile as their tag.
		holder.cb_select_file.setChecked(getIsSelected().get(MainApplication.screenFlag == 0 ? position-1:position)==null?false:getIsSelected().get(MainApplication.screenFlag == 0 ? position-1:position));
		
		holder.rl_item.setTag(lm);
		holder.rl_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the row view, its check box and the data index. setItemClickListener must
				// have been called before any row is tapped.
				mItemClickListener.onClick(parentView, viewCache.cb_select_file,  MainApplication.screenFlag == 0 ? position-1:position);
			}
		});
		
		// Every bind shows the file text and hides the progress area. updateView shows it again for a download in
		// progress.
		holder.rl_file_text.setVisibility(View.VISIBLE);
		holder.rl_file_progress.setVisibility(View.GONE);
		return convertView;
	}
	
	/**
	 * 更新view
	 * @param view 正在下载的view
	 * @param progress 下载进度
	 * @param text 已下载size
	 */
	public void updateView(View view, int progress, String text) {
		if (view == null) {
			return;
		}
        // view must be a row made by getView, whose tag is a GroupHolder.
        GroupHolder holder = (GroupHolder) view.getTag();

        holder.rl_file_text.setVisibility(View.GONE);
        holder.rl_file_progress.setVisibility(View.VISIBLE);
        holder.pb_download_progress.setProgress(progress);
        holder.tv_download_status.setText(text);
	}
	
	/**
	 * 更新view
	 * @param view 下载完成的view
	 * @param text 下载完成的文字
	 */
	public void updateView2(View view, String text) {
		if (view == null) {
			return;
		}
        GroupHolder holder = (GroupHolder) view.getTag();

        // Restores the text area and hides the progress area, then writes the given text to
        // tv_download_status in theme_green.
        holder.rl_file_text.setVisibility(View.VISIBLE);
        holder.rl_file_progress.setVisibility(View.GONE);
        holder.tv_download_status.setText(text);
        holder.tv_download_status
        .setTextColor(mContext.getResources().getColor(
				R.color.theme_green));
	}
	
	/**
	 * 文件来源字符串
	 */
	private String fileFrom(int srcType, String detail) {
		String from;
		// srcType 0 and 2 each put their own source word between 来自 and detail, while 1 and every
		// other value use plain 来自 followed by detail.
		switch (srcType) {
		case 0:
			from = "来自消息" + detail;
			break;
		case 1:
			from = "来自" + detail;
			break;
		case 2:
			from = "来自邮件" + detail;
			break;

		default:
			from = "来自" + detail;
			break;
		}
		return from;
	}
	
	public void setItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	public interface ItemClickListener {
		/**
		 * 当item点击时
		 * @param view 可能的下载进度条
		 * @param positons 列表位置
		 */
		public void onClick(View view, View cb_select_file, int positons);
	}

	/**
	 * Returns the shared map itself rather than a copy, so a caller's writes affect every
	 * instance.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the shared map for all instances; getView reads the new map on its next bind.
	 */
	public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {
		ReceivedFileAdapter.isSelected = isSelected;
	}

}
