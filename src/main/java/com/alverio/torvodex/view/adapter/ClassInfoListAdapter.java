/*
 * Lists class records. Each row shows the class name, divider lines that depend on its position,
 * and a logo found through the school record the class points to. Rows reuse a ViewHolder stored
 * as the view's tag.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.impl.MoosSchoolInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class ClassInfoListAdapter extends BaseAdapter {
    
    private Context mContext;
    private LayoutInflater inflater;
    List<MoosClassInfo> classInfos ;
    
    ImageLoader imageLoader;
    MoosSchoolInfoDaoImp moosSchoolInfoDaoImp;
    
    public ClassInfoListAdapter(Context context, List<MoosClassInfo> classInfos) {
        this.mContext = context;
        this.classInfos = classInfos;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // A login or account exception is only printed, which leaves moosSchoolInfoDaoImp null for
        // the adapter's lifetime.
        try {
            moosSchoolInfoDaoImp = MoosSchoolInfoDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public int getCount() {
        if (classInfos == null) {
            return 0;
        }
        return classInfos.size();
    }
    
    @Override
    public Object getItem(int position) {
        if (classInfos == null) {
            return null;
        }
        return classInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }
    
    class ViewHolder {
        //班级名字
    	TextView className;
    	ImageView moosLogo;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
             
            // The row is inflated with a null parent, so layout params on the item's root are not
            // applied from a parent.
            convertView = inflater.inflate(R.layout.item_class_info, null);
            holder.className = (TextView)convertView.findViewById(R.id.item_class_info_name);
            holder.moosLogo = (ImageView)convertView.findViewById(R.id.moos_logo);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }
        
        // A null list returns the row without binding anything.
        if (classInfos == null) {
            return convertView;
        }
        
        MoosClassInfo classInfo = classInfos.get(position);
        
        //班级名
        holder.className.setText(classInfo.getName());
        
        // Row 0 shows line_first_01, every other row shows line_first_02, and only the last row
        // shows line_last; with a single class, row 0 shows both line_first_01 and line_last.
        if (position == 0) {
        	convertView.findViewById(R.id.line_first_01).setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.line_first_02).setVisibility(View.GONE);
        } else {
        	convertView.findViewById(R.id.line_first_01).setVisibility(View.GONE);
        	convertView.findViewById(R.id.line_first_02).setVisibility(View.VISIBLE);
        }
        if (position + 1 == classInfos.size()) {
        	convertView.findViewById(R.id.line_last).setVisibility(View.VISIBLE);
        } else {
        	convertView.findViewById(R.id.line_last).setVisibility(View.GONE);
        }
        
        // The school is looked up on every bind. With no DAO, no school id or no matching record,
        // the logo view shows the default logo.
        imageLoader.cancelDisplayTask(holder.moosLogo);
        holder.moosLogo.setImageResource(R.drawable.icon_default_moos);
        if (moosSchoolInfoDaoImp != null && classInfo != null && !TextUtils.isEmpty(classInfo.getSchoolId())) {
        	MoosSchoolInfo schoolInfo = moosSchoolInfoDaoImp.getSchoolById(classInfo.getSchoolId());
        	if (schoolInfo != null) {
        		imageLoader.displayImage(schoolInfo.getImageUrl(), holder.moosLogo, CommonUtils.getPlaceholderOptions());
        	}
        }
        
        return convertView;
    }
}
