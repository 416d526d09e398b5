/*
 * Lists the files attached to a workline post being edited or sent, each row showing a type icon
 * chosen from the file name, the formatted size, the name, the upload progress and the status
 * text. The caller's FileBean list is held by reference, so the activity changes the beans or the
 * list and then calls notifyDataSetChanged to refresh the rows. Each delete icon carries its
 * FileBean as a tag and uses the shared click listener, so that listener reads the tag to know
 * which file was tapped.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;

import java.util.ArrayList;
import java.util.List;

public class WorklineFileContentAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    /**
     * The caller's list, not a copy; rows show its contents at bind time.
     */
    List<WorklineEditOrSendActivity.FileBean> showFile;
    View.OnLongClickListener listener_longclick;
    View.OnClickListener listener_click;
    Context context;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public WorklineFileContentAdapter(Context context, ArrayList<WorklineEditOrSendActivity.FileBean> showFile, View.OnLongClickListener longListener, View.OnClickListener clickListener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.showFile = showFile;
        this.listener_longclick = longListener;
        this.listener_click = clickListener;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returns zero for both a null and an empty list.
        return showFile == null || showFile.size() == 0 ? 0 : showFile.size();
    }

    @Override
    public Object getItem(int position) {
        return showFile != null && showFile.size() > 0 ? showFile.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reads the list directly, so it needs a non-null list and a position below its size.
        WorklineEditOrSendActivity.FileBean fileBean = showFile.get(position);
        Holderfile holderfile = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_workline_file_content, parent, false);
            holderfile = new Holderfile();

            holderfile.img_delete_file = (ImageView) convertView.findViewById(R.id.img_delete_file);
            holderfile.img_file_ico = (ImageView) convertView.findViewById(R.id.img_file_ico);
            holderfile.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holderfile.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
            holderfile.rl_workline_file_content = (RelativeLayout) convertView.findViewById(R.id.rl_workline_file_content);
            holderfile.pb_workline_upload_progress = (ProgressBar) convertView.findViewById(R.id.pb_workline_upload_progress);
            holderfile.tv_workline_upload_status = (TextView) convertView.findViewById(R.id.tv_workline_upload_status);
            convertView.setTag(holderfile);

        } else {
            holderfile = (Holderfile) convertView.getTag();
        }

        holderfile.img_file_ico.setBackgroundResource(CommonUtils.getFileIconRes(fileBean.getName()));
        holderfile.tv_file_size.setText(StorageManager.formatFileSize(fileBean.getSize()));
        holderfile.tv_file_name.setText(fileBean.getName());

        // Progress and status are set on every bind because rows are recycled and would otherwise
        // show an earlier file's values.
        holderfile.pb_workline_upload_progress.setProgress(fileBean.getProgress());
        // A null status clears the status text.
        if (fileBean.getStatus()!=null) {
            // A status equal to the localized upload_fail string is shown in red through an HTML
            // font tag; any other status is shown as plain text.
            if (TextUtils.equals(fileBean.getStatus(), context.getString(R.string.upload_fail))) {
                String s = "<font color=#FF0000>" + fileBean.getStatus() + "</font>";
                holderfile.tv_workline_upload_status.setText(Html.fromHtml(s));
            } else {
                holderfile.tv_workline_upload_status.setText(fileBean.getStatus());
            }
        } else {
            holderfile.tv_workline_upload_status.setText("");
        }

        // The tag tells the shared click listener which FileBean the tapped delete icon belongs
        // to.
        holderfile.img_delete_file.setTag(fileBean);
        holderfile.img_delete_file.setOnClickListener(listener_click);


        return convertView;
    }

    /**
     * Holds a row's child views, stored as the row's tag so recycled rows skip the lookups.
     */
    class Holderfile {
        RelativeLayout rl_workline_file_content;
        ImageView img_delete_file, img_file_ico;
        TextView tv_file_name, tv_file_size, tv_workline_upload_status;
        ProgressBar pb_workline_upload_progress;
    }

}
