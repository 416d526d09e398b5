/*
 * Shows a list of order items, each row giving the order name, amount, creation time and order id.
 * The constructor's list is kept by reference and setData refills it in place, then getView binds
 * rows through a ViewHolder cached as the row's tag.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.OrderItems;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票列表适配器
 */
public class InvDetailsListAdapter extends BaseAdapter {
    private List<OrderItems> beans = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity mContext = null;

    public InvDetailsListAdapter(Activity mContext, List<OrderItems> beans) {
        this.beans = beans;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(List<OrderItems> list) {
        if (list == null) return;

        // Snapshot before clearing, so passing the adapter's own list back in does not wipe it.
        List<OrderItems> newList = new ArrayList<>();
        newList.addAll(list);

        if (newList != null) {
            beans.clear();
            beans.addAll(newList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ShowToast", "NewApi"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        View holderView = convertView;
        if (convertView == null) {
            vh = new ViewHolder();
            // Child views are looked up once per inflation and reused through the tag on later
            // calls.
            holderView = inflater.inflate(R.layout.item_inv_details, null);
            vh.tv_name = (TextView) holderView.findViewById(R.id.tv_name);
            vh.tv_time = (TextView) holderView.findViewById(R.id.tv_time);
            vh.tv_money = (TextView) holderView.findViewById(R.id.tv_money);
            vh.tv_order_no = (TextView) holderView.findViewById(R.id.tv_order_no);
            holderView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        OrderItems items = (OrderItems) getItem(position);

        if (items != null) {
            vh.tv_name.setText(items.getOrdername());
            // The fee is a string: blank yields "0", anything else is parsed as a double and
            // rounded to two places, so a non-numeric value throws NumberFormatException here.
            String moeny1 = items.getGeneralfee();
            if (CommonUtils.isBlank(moeny1)) moeny1 = "0";
            else moeny1 = "" + CommonUtils.roundDouble(Double.parseDouble(moeny1), 2);

            vh.tv_money.setText("¥  " + moeny1);
            // The creation date goes through the CommonUtils compact-date parser and formatter
            // rather than local SimpleDateFormat instances.
            vh.tv_time.setText(CommonUtils.formatDate(CommonUtils.parseCompactDate(items.getCdate())));
            vh.tv_order_no.setText("订单号：" + items.getOrderid());
        }
        return holderView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_money;
        TextView tv_order_no;
    }
}
