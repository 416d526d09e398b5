/*
 * Backs a list of cloud files whose rows show an icon, name, size and upload time, plus an
 * optional selection checkbox. Checkbox state lives in a static map keyed by list position that
 * every instance shares. initDate fills that map from WorklineFileUtil.removeFileById, checked
 * against FileManageActivity's cloud and local choice lists, and getView reads it when binding
 * each row. The constructor and setData both refill the map before drawing, while setCheckBox only
 * switches the edit flag and redraws. Row clicks go to an ItemClickListener that the owner
 * registers, together with the row's checkbox and position.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.WorklineFileUtil;
import com.alverio.torvodex.view.activity.FileManageActivity;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudFileAdapter extends BaseAdapter {
    private List<CloudFile> cloudFileList;
    private Activity mContext;
    private LayoutInflater mInflater;
    private ItemClickListener mItemClickListener;
    /**
     * Edit flag: exactly 1 shows the checkbox on every row, and any other value hides it.
     */
    private int isEdit = 0;
    /**
     * Static, so every CloudFileAdapter instance reads and writes the same position-to-checked
     * map, and it outlives any single adapter.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<>();

    public CloudFileAdapter(Activity mContext, List<CloudFile> cloudFileList, int isEdit) {
        this.mContext = mContext;
        this.cloudFileList = cloudFileList;
        this.isEdit = isEdit;
        mInflater = LayoutInflater.from(mContext);
        // Runs after the list field is assigned, because initDate walks cloudFileList to build the
        // checked map.
        initDate();
    }

    /**
     * 初始化isSelected的数据
     */
    public void initDate() {
        // Only keys 0 to size-1 are rewritten, so entries for higher positions left by a longer
        // earlier list stay until clearCache is called.
        for (int i = 0; i < cloudFileList.size(); i++) {
            // Each item's toString is passed with the two choice lists and false. A true result
            // marks that position checked, and false clears it.
            if (WorklineFileUtil.removeFileById(cloudFileList.get(i).toString(), FileManageActivity.choice_file_cloud,
                    FileManageActivity.choice_file_local, false)) {
                getIsSelected().put(i, true);
            } else {
                getIsSelected().put(i, false);
            }
        }
    }

    /**
     * 显示和隐藏checkBox
     *
     * @param edit
     */
    public void setCheckBox(int edit) {
        isEdit = edit;
        // Redraws so getView shows or hides the checkboxes under the new flag.
        notifyDataSetChanged();
    }

    public void setData(List<CloudFile> list, int flag) {
        if (list == null) {
            return;
        }
        isEdit = flag;
        // The incoming list is copied first, so clearing cloudFileList below cannot empty it even
        // when the caller passes that same list object.
        List<CloudFile> temp = new ArrayList<>();
        temp.addAll(list);

        if (temp != null) {
            // Clears and refills the list object given to the constructor in place, so any other
            // holder of that reference sees the new contents.
            this.cloudFileList.clear();
            this.cloudFileList.addAll(temp);
        }
        // Rebuilds the checked map for the new positions before the redraw reads it.
        initDate();
        notifyDataSetChanged();
    }

    public void clearCache() {
        // Empties the shared map for all instances. Afterwards getView treats every position as
        // unchecked until initDate runs again.
        isSelected.clear();
    }

    @Override
    public int getCount() {
        if (null == cloudFileList) {
            return 0;
        }
        return cloudFileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null on an empty list, which getView uses to skip binding. An out-of-range
        // position on a non-empty list still throws from List.get.
        if (null == cloudFileList || cloudFileList.size() == 0) {
            return null;
        }
        return cloudFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its views are cached in a ViewHolder stored as the row's tag;
        // recycled rows take their holder back from that tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_search_file, parent, false);
            viewHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.cb_select_file = (CheckBox) convertView.findViewById(R.id.cb_select_file);
            viewHolder.iv_item_file = (ImageView) convertView.findViewById(R.id.iv_item_file);
            viewHolder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            viewHolder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
            viewHolder.tv_file_time = (TextView) convertView.findViewById(R.id.tv_file_time);
            viewHolder.tv_file_from = (TextView) convertView.findViewById(R.id.tv_file_from);
            viewHolder.rl_file_text = (RelativeLayout) convertView.findViewById(R.id.rl_file_text);
            viewHolder.rl_file_progress = (RelativeLayout) convertView.findViewById(R.id.rl_file_progress);
            viewHolder.pb_download_progress = (ProgressBar) convertView.findViewById(R.id.pb_download_progress);
            viewHolder.tv_download_status = (TextView) convertView.findViewById(R.id.tv_download_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final View finalConvertView = convertView;
        final CloudFile item = (CloudFile) getItem(position);
        if (item == null) {
            return convertView;
        }
        if (isEdit == 1) {
            viewHolder.cb_select_file.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cb_select_file.setVisibility(View.GONE);
        }
        String mobileName = item.getFileName();// 文件名称
        String time = item.getUpdateTime();// 文件上传时间
        long size = item.getFileSize();
        String filesize = StorageManager.formatFileSize(size);// 文件大小

        // 拿到文件的后缀名
        String fileType = StorageManager.getFileExtension(mobileName);

        Drawable fileImage = StorageManager.getFileIcon(mContext, fileType);
        viewHolder.iv_item_file.setImageDrawable(fileImage);
        viewHolder.tv_file_name.setText(mobileName);
        viewHolder.tv_file_time.setText(time);

        viewHolder.tv_file_size.setText(filesize);
        viewHolder.tv_file_from.setVisibility(View.GONE);
        viewHolder.cb_select_file.setTag(item);
        // A position missing from the map shows as unchecked rather than unboxing null.
        viewHolder.cb_select_file.setChecked(getIsSelected().get(position) == null ? false : getIsSelected().get(position));
        // The checkbox carries its CloudFile, and the row carries its checkbox, so a click handler
        // can reach both from the clicked view.
        viewHolder.rl_item.setTag(viewHolder.cb_select_file);
        viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be registered before any row is clicked; it receives the row
                // view, its checkbox and the bound position.
                mItemClickListener.onClick(finalConvertView, viewHolder.cb_select_file, position);
            }
        });
        // The progress area is always hidden here, so its bar and status text are never filled by
        // this adapter.
        viewHolder.rl_file_progress.setVisibility(View.GONE);
        return convertView;

    }

    public class ViewHolder {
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

    public interface ItemClickListener {
        public void onClick(View holderView, View convertView, int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the shared map for every instance, and later initDate and getView calls use the new
     * map.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        CloudFileAdapter.isSelected = isSelected;
    }
}
