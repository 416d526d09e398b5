/*
 * Shows local file search results as list rows, each with name, time, size, type icon and source
 * label. The caller hands in a backing list at construction, and setData later refills that same
 * list in place and triggers a redraw. getView reuses rows through a holder kept in the view tag.
 * It forwards row taps, with the row's position, to the listener registered by
 * setItemClickListener.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.StorageManager;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;

import java.util.ArrayList;
import java.util.List;

public class SearchLocalFileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    private Activity mContext;
    private ItemClickListener mItemClickListener;
    /**
     * Backing list owned jointly with the caller: the two-argument constructor stores the
     * reference without copying, and setData clears and refills it, so it must be non-null before
     * setData is called.
     */
    private List<LocalFile> searchBeans;
    private String searchKey = "";

    /**
     * Leaves searchBeans null, so getCount reports 0 and getItem returns null until the other
     * constructor is used.
     */
    public SearchLocalFileAdapter(){}

    public SearchLocalFileAdapter(Activity mContext,List<LocalFile> searchBeans){
        this.mContext= mContext;
        this.searchBeans = searchBeans;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
    }

    public void setData(List<LocalFile> list, String searchKey){
        if(list == null){
            return;
        }
        // Copying into a fresh list before clearing matters when the caller passes the adapter's
        // own backing list: clearing first would empty the source and leave the adapter with no
        // rows.
        List<LocalFile> newList = new ArrayList<>();
        newList.addAll(list);
        if(newList!=null){
            searchBeans.clear();
            searchBeans.addAll(newList);
        }
        // The key is stored for the next redraw; getView here does not read it.
        this.searchKey = searchKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchBeans==null?0:searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; for a non-empty list an out-of-range
        // position still throws from List.get.
        return (searchBeans == null || searchBeans.size()==0)?null:searchBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        // A null convertView means a fresh row, so it is inflated once and its child views are
        // cached in a holder stored as the tag; recycled rows read the holder back instead of
        // searching the tree again.
        if(convertView == null){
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
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        final LocalFile localFile = (LocalFile) getItem(position);
        holder.tv_file_name.setText(localFile.getFileName());
        holder.tv_file_time.setText(localFile.getTime());
        // Size is shown only for files with a local path; the else branch clears the text so a
        // recycled row does not keep the previous file's size.
        if(!TextUtils.isEmpty(localFile.getLoaclPath())){
            String formatFileSize = StorageManager.formatFileSize(localFile.getFileSize());
            holder.tv_file_size.setText(formatFileSize);
        }else{
            holder.tv_file_size.setText("");
        }
        // The icon is chosen from the local path's extension, so it is set on every bind, even
        // when the path is empty.
        String fileExtension = StorageManager.getFileExtension(localFile.getLoaclPath());
        holder.iv_item_file.setImageDrawable(StorageManager.getFileIcon(mContext,fileExtension));
        String fileFrom = fileFrom(localFile.getSrcType(),localFile.getFromOrToDetail());
        holder.tv_file_from.setText(fileFrom);

        // The checkbox is stored on the row as its tag, so a click handler can reach it from the
        // clicked view alone.
        holder.rl_item.setTag(holder.cb_select_file);
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be registered through setItemClickListener before the first
                // tap, since it is called here without a check.
                mItemClickListener.onClick(v,position);
            }
        });
        // The progress bar and status text are hidden on every bind, so a reused row never shows
        // them.
        holder.pb_download_progress.setVisibility(View.GONE);
        holder.tv_download_status.setVisibility(View.GONE);
        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener{
        public void onClick(View view, int position);
    }

    /**
     * Prefixes detail with a fixed label picked by type: 0, 1 and 2 each have their own label, any
     * other value uses the generic prefix alone. For example, type 2 with detail "a" gives the
     * mail label followed by "a"; a null detail is appended as the text "null" by string
     * concatenation.
     */
    private String fileFrom(int type,String detail){
        String result = "";
        switch(type){
            case 0:
                result = "来自消息"+detail;
                break;
            case 1:
                result = "来自文化墙"+detail;
                break;
            case 2:
                result = "来自邮件"+detail;
                break;
            default:
                result = "来自"+detail;
                break;
        }
        return result;
    }

    /**
     * Caches the row's child views so getView can rebind without calling findViewById again.
     */
    class GroupHolder{
        RelativeLayout rl_item;
        CheckBox cb_select_file;
        ImageView iv_item_file;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_time;
        TextView tv_file_from;
        RelativeLayout rl_file_text;
        RelativeLayout rl_file_progress;
        ProgressBar pb_download_progress;
        TextView tv_download_status;
    }
}
