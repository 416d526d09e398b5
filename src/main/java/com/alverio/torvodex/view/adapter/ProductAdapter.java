/*
 * Binds a product list to a ListView in which row 0 is a fixed title row and every later row shows
 * one ProductBean, so adapter position p maps to data index p - 1. getView inflates one of two
 * layouts by view type and caches a content row's child views in a ViewHolderContent tag. It then
 * fills in the name, abstract, price, promotion countdown, stock overlay and divider margin.
 * Tapping a content row reports the view through InteractService. When the product has stock, the
 * tap also opens ConfirmOrderActivity with the bean as the "product" extra, casting the
 * constructor's Context to Activity, so that Context must be an Activity.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.account.ConfirmOrderActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;

import java.text.DecimalFormat;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	private List<ProductBean> mData;
	
	/**
	 * These are view type ids returned by getItemViewType. VIEW_TYPE is the number of types, not a
	 * type, so getViewTypeCount reports 2 and the list hands back a convertView only of the same
	 * type.
	 */
	public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int VIEW_TYPE = 2;
	
	public ProductAdapter(Context context, List<ProductBean> data) {
		this.mData = data;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// one extra row for the title
		return mData.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the title row, so the data index is position - 1; getView never calls this
		// for position 0.
		return mData.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override  
	public int getItemViewType(int position) { 
		if (position == 0) {
			return TYPE_TITLE;
		}
		return TYPE_CONTENT;
	}

    /**
     * 返回所有的layout的数量
     * 
     */
    @Override 
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		View view = null;
		ViewHolderContent holder = null;
		if (null == convertView) {
			if (type == TYPE_TITLE) {
				view = mInflater.inflate(R.layout.listview_item_product_title, null);
				// Returning true consumes every touch on the title row, so it never reacts to
				// presses.
				view.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				
				view = mInflater.inflate(R.layout.listview_item_product, null);
				
				holder = new ViewHolderContent();
				
				holder.root = (LinearLayout) view.findViewById(R.id.ll_root);
				holder.noStock = (LinearLayout) view.findViewById(R.id.ll_no_stock);
				holder.name = (TextView) view.findViewById(R.id.tv_product_name);
				holder.abstractContent = (TextView) view.findViewById(R.id.tv_product_abstract_content);
				holder.promotionPrice = (TextView) view.findViewById(R.id.tv_product_price);
				holder.sellingPrice = (TextView) view.findViewById(R.id.tv_product_selling_price);
				holder.promotionInfo = (RelativeLayout) view.findViewById(R.id.rl_promotion_info);
				holder.promotionTime = (TextView) view.findViewById(R.id.tv_promotion_time);
				holder.promotionFlag = (RelativeLayout) view.findViewById(R.id.rl_promotion_flag);
				holder.bottomLine = view.findViewById(R.id.v_bottom_line);
				
				view.setTag(holder);
			}
		} else {
			
			// Recycled views are offered only for the same view type, so a content convertView
			// always carries the ViewHolderContent set on inflation.
			if (type != TYPE_TITLE) {
				view = convertView;
				holder = (ViewHolderContent) convertView.getTag();
			} else {
				view = convertView;
			}
		}
		
		if (type == TYPE_TITLE) {
			return view;
		}
		
		
		final ProductBean product = (ProductBean) getItem(position);
		
		holder.name.setText(product.getName());
		holder.abstractContent.setText(product.getContentAbstract());
		SpannableString spannableString;
		DecimalFormat df = new DecimalFormat("0.00");
		// With promotion flag 1, the promotion price and countdown are shown only while the end
		// date is after the current date; otherwise the selling price is shown, as in the
		// non-promotion branch.
		if (product.getPromotionFlag() == 1) {
			long time = product.getPromotionEndDate().getTime() 
					- product.getCurrentDate().getTime();
			spannableString = new SpannableString("¥" 
					+ df.format(product.getPromotionPrice()));
			if (time > 0) {
				holder.promotionInfo.setVisibility(View.VISIBLE);
				holder.promotionFlag.setVisibility(View.VISIBLE);
				// Splits the remaining milliseconds into days, hours, minutes and seconds. For
				// example, 90061000 ms becomes 90061 s, giving 1 s; then 1501 min, giving 1 min;
				// then 25 h, giving 1 h and 1 day, shown as 1天01时01分01秒.
				time /= 1000l;
				long sec = time % 60;
				time /= 60;
				long min = time % 60;
				time /= 60;
				long hour = time % 24;
				
				int day = (int) (time / 24);
				int hr = (int) (hour % 24);
				int min_a = (int) (min % 60);
				int sec_a = (int) (sec % 60);
				
				holder.promotionTime.setText(String.format("%d天%02d时%02d分%02d秒",
	                    day, hr, min_a, sec_a));
			} else {
				holder.promotionInfo.setVisibility(View.GONE);
				holder.promotionFlag.setVisibility(View.GONE);
				spannableString = new SpannableString("¥" 
						+ df.format(product.getSellingPrice()));
			}
		} else {
			holder.promotionInfo.setVisibility(View.GONE);
			holder.promotionFlag.setVisibility(View.GONE);
			spannableString = new SpannableString("¥" 
					+ df.format(product.getSellingPrice()));
		}
		
		
		// Sizes only the first character, the ¥ sign, at 11 times MainApplication.scaleFactor; the
		// int constructor of AbsoluteSizeSpan takes pixels.
		spannableString.setSpan(new AbsoluteSizeSpan(
		        (int) (MainApplication.scaleFactor
		                * 11.0F)),
		        0, 1,
		        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.promotionPrice.setText(spannableString);
		// The selling price is always shown struck through. setFlags replaces all paint flags, so
		// anti-aliasing is set again alongside strike-through.
		holder.sellingPrice.setText("¥" + df.format(product.getSellingPrice()));
		holder.sellingPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// A stock of zero shows the no-stock overlay, and the click handler below stops before
		// ordering in the same case.
		if (product.getStockQuantity() == 0) {
			holder.noStock.setVisibility(View.VISIBLE);
		} else {
			holder.noStock.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams params = 
				(LinearLayout.LayoutParams) holder.bottomLine.getLayoutParams();
		// The last row, at position getCount() - 1, gets a full-width divider; every other row
		// indents it by 14.67 times scaleFactor.
		if (position == getCount() - 1) {
			params.leftMargin = 0;
		} else {
			params.leftMargin = 
					(int) (MainApplication.scaleFactor
					* 14.67);
		}
		
		holder.bottomLine.setLayoutParams(params);
		
		// A new listener is set on each bind so it captures the bean now bound here, not the one
		// bound before the row was recycled.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The view is reported on every tap, even when the product is out of stock, and
				// the result callback does nothing.
				InteractService.viewProduct(product.getId(), new InteractService.OnInteractListener() {
					
					@Override
					public void onResult(boolean success, Object object) {
						
					}
				});
				if (product.getStockQuantity() == 0) return;
				Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
				intent.putExtra("product", product);
				mContext.startActivity(intent);
				// The cast requires mContext to be an Activity.
				CommonUtils.overrideSlideIn((Activity)mContext);
			}
		});
		
		return view;
	}
	
	class ViewHolderContent {
		public LinearLayout root;
		public LinearLayout noStock;
		public TextView name;
		public TextView abstractContent;
		public TextView promotionPrice;
		public TextView sellingPrice;
		public RelativeLayout promotionInfo;
		public TextView promotionTime;
		public RelativeLayout promotionFlag;
		public View bottomLine;
	}
}
