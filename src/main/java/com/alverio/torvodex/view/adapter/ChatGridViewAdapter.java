/*
 * Feeds a grid of chat options, where each cell shows an OptionsEntity's drawable and string
 * resource plus a red dot that is shown or removed by the entity's flag. The constructor computes
 * one square cell size from the screen width, and getView applies that single LayoutParams object
 * to every cell's image.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.OptionsEntity;
import com.alverio.torvodex.util.DensityUtil;

import java.util.List;

/**
 * 聊天界面GridVIew适配器
 */
public class ChatGridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<OptionsEntity> entities;

    private RelativeLayout.LayoutParams params = null;

    private int width;

    public ChatGridViewAdapter(Context context, List<OptionsEntity> entities) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.entities = entities;

        // The cast applies to the difference before the integer division by 4. For example,
        // screenWidth 1080 and scaleFactor 2 give (1080 - 260) / 4 = 205 px per side.
        width = (int) (MainApplication.screenWidth - 130 * MainApplication.scaleFactor) / 4;
        params = new RelativeLayout.LayoutParams(width,width);

    }

    public List<OptionsEntity> getEntities(){
        return entities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return entities==null? 0:entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities==null? null:entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.chat_option_item,parent,false);
            holder.name = (TextView) convertView.findViewById(R.id.chat_option_item_text);
            holder.image = (ImageView) convertView.findViewById(R.id.chat_option_item_image);
            holder.dot = (ImageView) convertView.findViewById(R.id.activity_main_msg_count);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // One params instance is shared by every cell's image, so each bind sets the same top
        // margin on the same object.
        params.setMargins(0, DensityUtil.dpToPx(13.7f), 0, 0);
        holder.image.setLayoutParams(params);
        holder.image.setBackgroundResource(entities.get(position).getDrawableId());
        holder.name.setText(entities.get(position).getStringId());
        if(entities.get(position).isRedDot()){
            holder.dot.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE lets the dot take no space, and setting it in both
            // branches resets a recycled cell.
            holder.dot.setVisibility(View.GONE);
        }
        // The tag is set on every bind, which lets the recycled branch above read the holder back.
        convertView.setTag(holder);
        return convertView;
    }


    class ViewHolder{
        TextView name;
        ImageView image;
        ImageView dot;
    }
}
