/*
 * Lists past invoices, each row showing the amount, creation time and a status label whose text
 * colour and background depend on the invoice's numeric status. Tapping a row opens
 * InvDetailsActivity for that invoice with request code 3, so the hosting Activity gets the result
 * back in onActivityResult. The list handed to the constructor is refilled in place by setData,
 * and rows are recycled through a ViewHolder tag.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.invoice.InvDetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票列表适配器
 */
public class InvHistoryListAdapter extends BaseAdapter {
    private List<Invoice> beans = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity mContext = null;

    public InvHistoryListAdapter(Activity mContext, List<Invoice> beans) {
        this.beans = beans;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(List<Invoice> list) {
        if (list == null) return;

        // The copy guards against list and beans being the same object, which clear would
        // otherwise empty.
        List<Invoice> newList = new ArrayList<>();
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
            holderView = inflater.inflate(R.layout.item_inv_history, null);
            vh.tv_time = (TextView) holderView.findViewById(R.id.tv_time);
            vh.tv_money = (TextView) holderView.findViewById(R.id.tv_money);
            vh.tv_type = (TextView) holderView.findViewById(R.id.tv_type);
            holderView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Invoice invoice = (Invoice) getItem(position);
        if (invoice != null) {
            String moeny1 = invoice.getInvoiceMoney();
            if (CommonUtils.isBlank(moeny1)) moeny1 = "0";
            else moeny1 = "" + CommonUtils.roundDouble(Double.parseDouble(moeny1), 2);
            // The label reads 发票金额, then the amount, then 元; only the amount with its 元 suffix is
            // passed to highlightGreen, and Html.fromHtml renders the resulting markup.
            String money = "发票金额" + moeny1 + "元";

            vh.tv_money.setText(Html.fromHtml(CommonUtils.highlightGreen(money, moeny1 + "元")));
            vh.tv_time.setText(CommonUtils.formatDate(CommonUtils.parseCompactDate(invoice.getCreateDate())));

            //根据数据显示不同的颜色
            String statusHtml = "";
            switch (invoice.getStatus()) {
                case 1:
                    statusHtml = CommonUtils.wrapWithColor("#FF2222", mContext.getString(R.string.inv_has_claim));
                    vh.tv_type.setBackgroundResource(R.drawable.shape_12px_red);
                    break;
                case 2:
                    statusHtml = CommonUtils.wrapWithColor("#22D0B4", mContext.getString(R.string.inv_has_open));
                    vh.tv_type.setBackgroundResource(R.drawable.shape_12px_green);
                    break;
                case 3:
                    statusHtml = CommonUtils.wrapWithColor("#8F8F94", mContext.getString(R.string.inv_give));
                    vh.tv_type.setBackgroundResource(R.drawable.white_button);
                    break;
                case 4:
                    statusHtml = CommonUtils.wrapWithColor("#8F8F94", mContext.getString(R.string.inv_cancel));// 作废
                    vh.tv_type.setBackgroundResource(R.drawable.white_button);
                    break;
                case 9:
                    statusHtml = CommonUtils.wrapWithColor("#8F8F94", mContext.getString(R.string.inv_cancel));// 作废
                    vh.tv_type.setBackgroundResource(R.drawable.white_button);
                    break;
            }

            vh.tv_type.setText(Html.fromHtml(statusHtml));

            // A new listener is set on every bind, so a recycled row opens the invoice it
            // currently shows, captured through the final local.
            holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InvDetailsActivity.class);
                    // The invoice travels as an intent extra, so its type must be one that
                    // putExtra accepts, such as Serializable or Parcelable.
                    intent.putExtra("invoice", invoice);
                    mContext.startActivityForResult(intent, 3);
                    // The slide-in transition is applied right after startActivityForResult so
                    // that it governs the newly launched screen.
                    CommonUtils.overrideSlideIn(mContext);
                }
            });
        }
        return holderView;
    }

    class ViewHolder {
        TextView tv_time;
        TextView tv_money;
        TextView tv_type;
    }
}
