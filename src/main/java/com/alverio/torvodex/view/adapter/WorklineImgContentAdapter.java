/*
 * Feeds a grid of thumbnails for a workline post being edited, where each ImageViewBean's type
 * picks what a cell shows: -1 the add button, 0 a picture from a local path or http URL, -2 the
 * text view in place of the image. Instead of reusing convertView, it caches one inflated view per
 * position in the views array, so each position keeps its own view and holder. The array is sized
 * at construction from the list size plus eight and is reallocated by setViews, which drops every
 * cached view; every position must stay below its length. Cells are square, one quarter of the
 * screen width less a scaled margin.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;

import java.util.ArrayList;

public class WorklineImgContentAdapter extends BaseAdapter {

    /**
     * Example: screenWidth 1080 and scaleFactor 3.0 give 1080 − 173.01 = 906.99, cast to 906, then
     * integer division gives 226 pixels per side.
     */
    private int width = (int) (MainApplication.screenWidth - MainApplication.scaleFactor.floatValue() * 57.67) / 4;
    private RelativeLayout.LayoutParams params = null;
    private DisplayImageOptions options;
    View.OnClickListener listener;
    ImageLoader imageLoader;
    LayoutInflater layoutInflater;
    ArrayList<WorklineEditOrSendActivity.ImageViewBean> imageViewist;
    /**
     * Cached views indexed by position, filled on first bind and returned on later binds.
     */
    View[] views;
    Context context;

    public WorklineImgContentAdapter(Context context, ArrayList<WorklineEditOrSendActivity.ImageViewBean> imageViewist, View.OnClickListener listener) {
        // Eight slots beyond the initial item count let up to eight more items bind before
        // setViews is needed.
        this.views = new View[imageViewist.size() + 8];
        this.imageLoader = ImageLoader.getInstance();
        this.layoutInflater = LayoutInflater.from(context);
        this.imageViewist = imageViewist;
        this.listener = listener;
        this.params = new RelativeLayout.LayoutParams(width, width);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.workcircle_default)
                .showImageForEmptyUri(R.drawable.workcircle_default)
                .showImageOnFail(R.drawable.workcircle_default)
                .build();
    }

    /**
     * Replaces the cache with size + 1 slots (3 items give 4), discarding all cached views so
     * every cell is inflated again on its next bind.
     */
    public void setViews(int size) {
        this.views = new View[size + 1];
    }

    @Override
    public int getCount() {
        return imageViewist == null || imageViewist.size() == 0 ? 0 : imageViewist.size();
    }

    @Override
    public Object getItem(int position) {
        return imageViewist != null && imageViewist.size() > 0 ? imageViewist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WorklineEditOrSendActivity.ImageViewBean imageViewBean = imageViewist.get(position);
        HolderImg holderImg = null;

        LogUtil.log("devlog", "position==" + position);
        LogUtil.log("devlog", "views.length==" + views.length);
        LogUtil.log("devlog", "imageViewist.size()==" + imageViewist.size());

        // convertView is ignored; the cached view for this position is used, or inflated and
        // cached if missing.
        if (views[position] == null) {
            views[position] = layoutInflater.inflate(R.layout.item_gd_workline_img_content, parent, false);
            holderImg = new HolderImg(views[position]);
            views[position].setTag(holderImg);
        } else {
            holderImg = (HolderImg) views[position].getTag();
        }

        // The same square LayoutParams object is applied to every cell's image.
        holderImg.img_item_gd_workline_img_content.setLayoutParams(params);
        if (imageViewBean != null) {
            if (imageViewBean.getType() == -1) {
                holderImg.img_item_gd_workline_img_content.setImageResource(R.drawable.btn_workline_add_selector);
            } else if (imageViewBean.getType() == 0) {
                String locUri = imageViewBean.getLocUri();
                locUri = CommonUtils.unwrapCData(locUri).startsWith("http://") ? CommonUtils.unwrapCData(locUri) : locUri.startsWith("file://") ? locUri : "file://" + locUri;
                imageLoader.displayImage(locUri, holderImg.img_item_gd_workline_img_content);
            } else if (imageViewBean.getType() == -2) {
                // INVISIBLE keeps the image's space in the cell while the text view is shown over
                // it.
                holderImg.img_item_gd_workline_img_content.setVisibility(View.INVISIBLE);
                holderImg.tv_item_gd_workline_img_content.setVisibility(View.VISIBLE);
                holderImg.tv_item_gd_workline_img_content.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
        return views[position];
    }

    /**
     * Looks up a cell's image and text views once, when the view is inflated.
     */
    class HolderImg {
        View view;
        ImageView img_item_gd_workline_img_content;
        TextView tv_item_gd_workline_img_content;

        public HolderImg(View view) {
            this.view = view;
            img_item_gd_workline_img_content = (ImageView) view.findViewById(R.id.img_item_gd_workline_img_content);
            tv_item_gd_workline_img_content = (TextView) view.findViewById(R.id.tv_item_gd_workline_img_content);
        }
    }

}
