/*
 * Shows a user's orders with name, detail, quantity, price, creation time and pay status. Each row
 * has a button that opens ConfirmOrderActivity. The list given to the constructor is read directly
 * and must not be null. Prices are formatted to two decimals with a smaller currency sign.
 * Creation times are reparsed from a compact timestamp into a shorter display form. Status 1 sends
 * the whole order to the confirm screen, while every other status sends only the product id. The
 * context must be an Activity, because the click handler casts it to apply a slide-in transition.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.account.ConfirmOrderActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<OrderBean> mData;
    private Context mContext;
    
    /**
     * The raw List is stored as List<OrderBean>, so every element must be an OrderBean or getView
     * fails with a cast error.
     */
    public OrderAdapter(Context context, List mData) {
        this.mData = mData;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_myorder, null);
            holder = new ViewHolder();
            
            holder.orderName = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.orderPrice = (TextView) convertView.findViewById(R.id.tv_order_price);
            holder.orderContent = (TextView) convertView.findViewById(R.id.tv_order_content);
            holder.orderAmount = (TextView) convertView.findViewById(R.id.tv_order_amount);
            holder.orderCreateTime = (TextView) convertView.findViewById(R.id.tv_order_createtime);
            holder.orderPayStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.orderPayOrBuy = (Button) convertView.findViewById(R.id.btn_pay_or_buy);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final OrderBean order = mData.get(position);
        
        holder.orderName.setText(order.getOrderName());
        holder.orderContent.setText(order.getOrderDetail());
        holder.orderAmount.setText("x" + order.getAmount());
        
        // 设置RMB金额及金额尺寸。
        DecimalFormat dfmt = new DecimalFormat("0.00");
        // The fee is always shown with two decimals: a fee of 12.5 gives "¥12.50".
        SpannableString msp = new SpannableString("¥" + dfmt.format(order.getGeneralFee()));
        float def = 11.0f * MainApplication.scaleFactor;
        // The span covers index 0 to 1, which is only the "¥" sign. The sign is drawn at 11 times
        // MainApplication.scaleFactor pixels, while the digits keep the TextView's own size.
        msp.setSpan(new AbsoluteSizeSpan((int)(def)),0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        holder.orderPrice.setText(msp);
        
        // 时间转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        SimpleDateFormat tempSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date;
        try {
            // createDate must match year, month, day, hour, minute, second and milliseconds run
            // together. It is shown as "yyyy-MM-dd HH:mm", dropping seconds and milliseconds.
            date = sdf.parse(order.getCreateDate());
            holder.orderCreateTime.setText(tempSdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The status is copied into a final local so the click listener created below can read it.
        final int payStatus = order.getPayStatus();
        if (order.getPayStatus() == 1) {
            holder.orderPayStatus.setText("待支付");
            holder.orderPayStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.orderPayOrBuy.setText("去支付");
        } else if (order.getPayStatus() == 2) {
            holder.orderPayStatus.setText("已支付");
            holder.orderPayStatus.setTextColor(mContext.getResources().getColor(R.color.theme_green));
            holder.orderPayOrBuy.setText("再次购买");
        } else if (order.getPayStatus() == 9) {
            holder.orderPayStatus.setText("已取消");
            holder.orderPayStatus.setTextColor(mContext.getResources().getColor(R.color.personal_info_gray));
            holder.orderPayOrBuy.setText("再次购买");
        }
        
        // A new listener is set on every bind, so a recycled button always acts on the order
        // currently shown.
        holder.orderPayOrBuy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
                if (payStatus == 1) {
                    // The whole order goes into the extras here, so OrderBean has to be a type
                    // that an Intent extra accepts.
                    intent.putExtra("order", order);    
                } else {
                    intent.putExtra("productId", order.getProduct().getId());
                }
                mContext.startActivity(intent);
                // The cast needs mContext to be an Activity, as the constructor's context is also
                // used to start the activity.
                CommonUtils.overrideSlideIn((Activity)mContext);
            }    
        });
        return convertView;
    }
    
    class ViewHolder {
        public TextView orderName;
        public TextView orderPrice;
        public TextView orderContent;
        public TextView orderAmount;
        public TextView orderCreateTime;
        public TextView orderPayStatus;
        public Button orderPayOrBuy;
    }

}
