/*
 * Binds service items to rows that show an icon and a name. Each row's clickable layout carries
 * its ServiceItem as a view tag and shares one click listener supplied by the caller, so the
 * caller gets the tapped item from the clicked view's tag.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {  
    private List<GetServiceInfoPacket.ServiceItem> items_show;
    private LayoutInflater inflater;  
    private Context context;  
    private ImageLoader imageLoader;
    /**
     * One holder field is reassigned on every getView call and is only valid within that call.
     */
    private ServiceHodler serviceHodler;
    private View.OnClickListener clickListener;
    
    public ServiceListAdapter(Context mContext,List<GetServiceInfoPacket.ServiceItem> items_show,View.OnClickListener clickListener){
    	this.context = mContext;
    	inflater = LayoutInflater.from(context);
    	this.items_show = items_show;
    	imageLoader = ImageLoader.getInstance();
    	this.clickListener = clickListener;
		
	}
    
	@Override  
	public int getCount() {  
		return (items_show != null) ? items_show.size() : 0;
	}  
	@Override  
	public Object getItem(int position) {  
	    // Always null, with id 0 below; item lookup goes through the view tag set in getView.
	    return null;  
	}  
	@Override  
	public long getItemId(int position) {  
	    return 0;  
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

	    if (convertView != null) {
	    	serviceHodler = (ServiceHodler)convertView.getTag();
		}else {
			serviceHodler = new ServiceHodler();
			// Inflated without a parent (hence the lint suppression), so the root's layout params
			// in the XML are not applied.
			convertView = inflater.inflate(R.layout.item_service_list, null); 
			serviceHodler.rl_service_management = (RelativeLayout)convertView.findViewById(R.id.rl_service_management);
			serviceHodler.img_service = (ImageView)convertView.findViewById(R.id.img_service);
			serviceHodler.tv_service = (TextView)convertView.findViewById(R.id.tv_service);
			serviceHodler.img_service_news = (ImageView)convertView.findViewById(R.id.img_service_news);
			convertView.setTag(serviceHodler);
		}

		// The clickListener reads this tag to learn which service was tapped; it is reset on every
		// bind so recycled rows point at their current item.
		serviceHodler.rl_service_management.setTag(items_show.get(position));

		serviceHodler.rl_service_management.setOnClickListener(clickListener);

		//图标现在使用返回的数据
		String url_head = items_show.get(position).getIconUrl();
		// A null icon URL becomes an empty string, so serviceBgFailOptions handles the image.
		imageLoader.displayImage(url_head == null ? "" : url_head, serviceHodler.img_service, MainApplication.serviceBgFailOptions);

		serviceHodler.tv_service.setText(items_show.get(position).getServiceName());

		return convertView;
	}

	class ServiceHodler{
    	RelativeLayout rl_service_management;
    	ImageView img_service;
    	TextView tv_service;
		ImageView img_service_news;
    }
}
