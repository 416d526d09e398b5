/*
 * Backs a list of selectable orders, each row showing the order name, amount, pay time and order
 * id, with a checkbox that mirrors the item's isClickable flag. The adapter keeps the list passed
 * to its constructor by reference, so setData empties and refills that same list object before
 * notifying the view. getView inflates a row once, caches its child views in a ViewHolder stored
 * as the row's tag, and rebinds every field on each call so recycled rows carry nothing over.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectOrderBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 行政查询发票列表适配器
 */
public class InvAdminListAdapter extends BaseAdapter {
    private List<SelectOrderBean> beans = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity mContext = null;

    public InvAdminListAdapter(Activity mContext, List<SelectOrderBean> beans) {
        this.beans = beans;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(List<SelectOrderBean> list) {
        if (list == null) return;

        // Copying first matters when list is the same object as beans: without it, clearing beans
        // would empty the source before addAll reads it.
        List<SelectOrderBean> newList = new ArrayList<>();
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
            // Inflated without a parent, so the layout parameters on the XML root are not applied
            // and the ListView supplies its own.
            holderView = inflater.inflate(R.layout.item_inv_admin, null);
            vh.cb_select_all = (CheckBox) holderView.findViewById(R.id.cb_select_all);
            vh.tv_name = (TextView) holderView.findViewById(R.id.tv_name);
            vh.tv_time = (TextView) holderView.findViewById(R.id.tv_time);
            vh.tv_money = (TextView) holderView.findViewById(R.id.tv_money);
            vh.tv_order_no = (TextView) holderView.findViewById(R.id.tv_order_no);
            holderView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        SelectOrderBean bean = (SelectOrderBean) getItem(position);
        if (bean != null) {
            OrderBean order = bean.getOrderBean();

            vh.tv_name.setText(order.getOrderName());
            vh.tv_money.setText("¥ " + CommonUtils.roundDouble(order.getGeneralFee(), 2));

            // Pay dates arrive as compact strings running from year down to milliseconds and are
            // shown trimmed to minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date date = sdf.parse(order.getPayDate());
                vh.tv_time.setText(sdf2.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                // Clearing the text on a bad date keeps a recycled row from still showing the
                // previous item's time.
                vh.tv_time.setText("");
            }

            vh.tv_order_no.setText("订单号：" + order.getOrderId());

            // Checkbox state is only read from the bean here; nothing in this adapter writes a
            // toggle back to it.
            vh.cb_select_all.setChecked(bean.isClickable());
        }
        return holderView;
    }

    class ViewHolder {
        CheckBox cb_select_all;
        TextView tv_name;
        TextView tv_time;
        TextView tv_money;
        TextView tv_order_no;
    }
}
