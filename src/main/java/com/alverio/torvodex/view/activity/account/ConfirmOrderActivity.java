/*
 * Shows a product or an existing order for confirmation, lets the user pick a quantity and a
 * payment type, then creates the order and starts payment. Network calls go through
 * InteractService listeners, which post their results as Message codes to mHandler. handleMessage
 * then updates the views and drives the next step, so order creation, the payment call and the
 * error dialogs all continue on the handler's thread. The fields product, intentOrder,
 * createOrder, productPrice and productAmount are shared by the click handler, the amount listener
 * and the handler cases. callPay branches on the payment code returned in PayInfo to open
 * WapPayActivity or send a WeChat PayReq, and the static helpers supply the MD5 hex digest and
 * random strings used by createPrePayId.
 */
package com.alverio.torvodex.view.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.view.AmountView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.PayInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.PayResult;
import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCreateResponse;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderDetailResponse;
import com.torvodex.umtv.simplexmpp.protocol.pay.response.CallPayResponse;
import com.torvodex.umtv.simplexmpp.protocol.product.response.ProductDetailResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 这是确认信息的Activity
 * 
 */
public class ConfirmOrderActivity extends BaseActivity {

	/**
	 * Filled by initProductInfo or initOrderInfo; promotionInfo and tvLimitAmount become visible
	 * only for products whose promotionFlag is 1.
	 */
	private TextView sellPrice;
	private TextView originalPrice;
	private TextView tvLimitAmount;
	private RelativeLayout promotionInfo;

	private TextView productName;
	private TextView productContent;
	private TextView tvTotalPrice;
	/**
	 * amountView is the editable quantity stepper for a new order; tvAmount replaces it with a
	 * fixed count when an existing order is shown.
	 */
	private AmountView amountView;
	private TextView tvAmount;

	private RadioGroup rgPayType;
	private Button payNow;

	private ScrollView svRoot;

	/**
	 * Taken from the intent extra and used only to start a product detail load.
	 */
	private String productId;

	private Context mContext;
	/**
	 * Product being ordered: set from the intent before initView, replaced when a detail response
	 * arrives, and it must be non-null for the pay button to create an order.
	 */
	ProductBean product = null;

	/**
	 * intentOrder is an order passed in to be paid; createOrder is the order returned by
	 * createOrder. Where both are set, payment screens receive createOrder first.
	 */
	private OrderBean intentOrder;
	private OrderBean createOrder;
	/**
	 * Unit price for totals: the promotion price when promotionFlag is 1, else the selling price;
	 * set in initProductInfo and multiplied by the quantity in the amount listener.
	 */
	private float productPrice;

	/**
	 * Quantity sent with createOrder; it stays 1 until the stepper reports a change.
	 */
	private int productAmount = 1;

	/**
	 * Created in onCreate; used to check that WeChat is installed and to send PayReq objects.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		ActivityHelper.initActivity(this);
		mContext = this;
		// Read before initView, because initView renders the product immediately when it is
		// present.
		product = (ProductBean) getIntent().getSerializableExtra("product");
		initView();

		// With a product object, the detail is reloaded by its id. Otherwise a passed order is
		// shown with its quantity locked, and a productId extra, if present, also triggers a
		// product load.
		if (product != null) {
			loadData(product.getId());
		} else {
			intentOrder = (OrderBean) getIntent().getSerializableExtra("order");
			if (intentOrder != null) {
				loadData(intentOrder);
				// An existing order has a fixed quantity, so the stepper is hidden and the stored
				// amount is shown as text.
				amountView.setVisibility(View.GONE);
				tvAmount.setText(intentOrder.getAmount() + "");
				tvAmount.setVisibility(View.VISIBLE);
			}

			productId = getIntent().getStringExtra("productId");
			if (productId != null) {
				loadData(productId);
			}

		}
		// Created after initView; the click handler only reads api when clicked, so it is set by
		// then.
		api = WXAPIFactory.createWXAPI(mContext, null);
		MainApplication.addActivity(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(R.string.confirm_order);

		sellPrice = (TextView) findViewById(R.id.tv_product_selling_price);
		originalPrice = (TextView) findViewById(R.id.tv_product_orginal_price);
		tvLimitAmount = (TextView) findViewById(R.id.tv_limit_amount);
		promotionInfo = (RelativeLayout) findViewById(R.id.rl_promotion_info);
		productName = (TextView) findViewById(R.id.tv_product_name);
		productContent = (TextView) findViewById(R.id.tv_product_content);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		amountView = (AmountView) findViewById(R.id.xet_change_amount);
		tvAmount = (TextView) findViewById(R.id.tv_change_amount);
		rgPayType = (RadioGroup) findViewById(R.id.rg_pay_type);
		payNow = (Button) findViewById(R.id.btn_pay_now);
		svRoot = (ScrollView) findViewById(R.id.sv_root);

		amountView.clearFocus();
		// 支付当前商品
		payNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An order passed in is paid directly without creating a new one; callPay does its
				// own network and installed-app checks.
				if (intentOrder != null) {
					callPay(intentOrder.getOrderId());
					return;
				}
				// When MainApplication.screenFlag is 0, the no-network notice is shown and no
				// request is made.
				if (MainApplication.screenFlag == 0) {
					ToastUtil.getInstance(mContext).showToast(
							mContext.getString(R.string.no_net_notice_false));
					return;
				}
				if (product != null) {
					// rb_pay_wechat gives "02", rb_pay_alipay "03" and rb_pay_unionpay "01"; with
					// any other checked id the default "02" remains. callPay repeats this mapping,
					// so both must change together.
					String payTypeId = "02";
					switch (rgPayType.getCheckedRadioButtonId()) {
					case R.id.rb_pay_wechat:
						payTypeId = "02";
						break;
					case R.id.rb_pay_alipay:
						payTypeId = "03";
						break;
					case R.id.rb_pay_unionpay:
						payTypeId = "01";
						break;
					}

					// Payment code "02" needs the WeChat app on the device; without it the user is
					// asked to choose another method before any order is created.
					if ("02".equals(payTypeId)) {
						if (!api.isWXAppInstalled()) {
							ToastUtil.getInstance(mContext).showToast("未安装微信，请选择其他支付方式");
							return;
						}

					}
					// The dialog stays up through order creation and callPay, and is dismissed
					// only by the HANDLER_MESSAGE_CALL_PAY or HANDLER_SHOW_ERROR_MESSAGE cases.
					loadProgressDialog("加载中...", false);
					InteractService.createOrder(product, payTypeId, productAmount, new InteractService.OnInteractListener() {
							
							@Override
							public void onResult(boolean isSuccess, Object result) {
								// A created order goes to the handler, which either pays it or
								// opens the success screen; an ErrorPacket goes to the error
								// dialog case.
								if (isSuccess && result != null) {
									if (result instanceof OrderCreateResponse) {
										OrderBean order = ((OrderCreateResponse) result)
												.getOrder();
										Message msg = new Message();
										msg.what = ConfirmOrderActivity.HANDLER_MESSAGE_CREATE_ORDER;
										msg.obj = order;
										mHandler.sendMessage(msg);
									}
								} else if (result != null && result instanceof ErrorPacket) {
									Message msg = new Message();
									msg.what = ConfirmOrderActivity.HANDLER_SHOW_ERROR_MESSAGE;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							}
						});
				}
			}
		});

		// Any touch on the scroll area hides the keyboard and resets a quantity of 0 to 1, so a
		// cleared field does not leave the order at zero. Returning false lets the ScrollView
		// still scroll.
		svRoot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideKeyboard((Activity) mContext, v);
				if (amountView.getAmount() == 0) {
					amountView.setAmount(1);
				}
				return false;
			}
		});

		// Renders at once from the intent's product; the detail load later re-renders it through
		// HANDLER_MESSAGE_PRODUCT_DETAIL.
		if (product != null) {
			initProductInfo(product);
		}

		MainApplication.addActivity(this);
	}

	/**
	 * Only a successful ProductDetailResponse is forwarded; any other result is dropped without a
	 * message.
	 */
	private void loadData(String productId) {
		InteractService.getProductDetail(productId, new InteractService.OnInteractListener() {
			@Override
			public void onResult(boolean isSuccess, Object result) {
				if (isSuccess && result instanceof ProductDetailResponse) {
					ProductBean product = ((ProductDetailResponse) result)
							.getProduct();
					Message msg = new Message();
					msg.what = HANDLER_MESSAGE_PRODUCT_DETAIL;
					msg.obj = product;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Renders the passed order at once from its own fields, then fetches its latest detail and
	 * re-renders it in the HANDLER_MESSAGE_ORDER_DETAIL case.
	 */
	private void loadData(OrderBean order) {

		initOrderInfo(order);

		InteractService.getOrderDetail(order.getOrderId(),
				new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean isSuccess, Object result) {
						if (isSuccess && result instanceof OrderDetailResponse) {
							OrderBean order = ((OrderDetailResponse) result)
									.getOrder();
							Message msg = new Message();
							msg.what = HANDLER_MESSAGE_ORDER_DETAIL;
							msg.obj = order;
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	private void initProductInfo(ProductBean product) {
		productName.setText(product.getName());
		productContent.setText(product.getContent());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 保留两位

		// A promotionFlag of 1 switches the unit price to the promotion price and shows the
		// selling price struck through as the original price.
		if (product.getPromotionFlag() == 1) {
			productPrice = (float) product.getPromotionPrice();
			promotionInfo.setVisibility(View.VISIBLE);
			originalPrice.setText("原价："+"\u00a5"
					+ decimalFormat.format(product.getSellingPrice()));
			originalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG
							| Paint.ANTI_ALIAS_FLAG);
		} else {
			productPrice = (float) product.getSellingPrice();
			promotionInfo.setVisibility(View.GONE);
			originalPrice.setText("");
		}
		sellPrice.setText("\u00a5" + decimalFormat.format(productPrice));

		String price = "\u00a5" + decimalFormat.format(productPrice);
		SpannableString ss = new SpannableString(price);
		// The span covers only the first character, the currency sign, at 11 pixels times
		// scaleFactor; for example, a factor of 1.5 gives 16, because the int cast truncates 16.5.
		int size = (int) (11 * MainApplication.scaleFactor.floatValue());
		ss.setSpan(new AbsoluteSizeSpan(size), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTotalPrice.setText(ss);

		// The stepper's maximum becomes the per-account limit only for promotions with a positive
		// limit; otherwise setGoodsStorage is not called.
		if (product.getPromotionFlag() == 1 && product.getAccountLimit() > 0) {
			amountView.setGoodsStorage(product.getAccountLimit());
		}

		int accountLimit = product.getAccountLimit();
		if (product.getPromotionFlag() == 1) {
			String newPrice = String.format("（每个用户限购%1$s个）",
					String.valueOf(accountLimit));
			SpannableString ss2 = new SpannableString(newPrice);
			// The red span starts after the seven-character prefix and ends before the two closing
			// characters, so it covers exactly the number. With a limit of 5, the text has length
			// 10 and the span runs from 7 to 8.
			ss2.setSpan(new ForegroundColorSpan(Color.RED), 7, ss2.length() - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvLimitAmount.setText(ss2);
			tvLimitAmount.setVisibility(View.VISIBLE);
		} else {
			tvLimitAmount.setVisibility(View.GONE);
		}

		// Each change stores the quantity for the next createOrder and reprices the total; for
		// example, a unit price of 9.9 times 3 formats as 29.70.
		amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {

			@Override
			public void onAmountChange(View view, int amount) {
				productAmount = amount;
				String price = "\u00a5"
						+ decimalFormat.format(productPrice * amount);
				SpannableString ss = new SpannableString(price);
				int size = (int) (11 * MainApplication.scaleFactor.floatValue());
				ss.setSpan(new AbsoluteSizeSpan(size), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTotalPrice.setText(ss);
				amountView.clearFocus();
			}
		});

	}

	/**
	 * The total comes from the order's generalFee, and the promotion row is always hidden. The
	 * selling price line is set only when the order carries a product; otherwise it keeps its
	 * previous text.
	 */
	private void initOrderInfo(OrderBean order) {
		productName.setText(order.getOrderName());
		productContent.setText(order.getOrderContent());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 保留两位

		float price = order.getGeneralFee();
		promotionInfo.setVisibility(View.GONE);
		originalPrice.setText("");
		ProductBean product = order.getProduct();
		if (product != null) {
			sellPrice.setText("\u00a5"
					+ decimalFormat.format(product.getSellingPrice()));
		}

		String priceStr = "\u00a5" + decimalFormat.format(price);

		SpannableString ss = new SpannableString(priceStr);
		int size = (int) (11 * MainApplication.scaleFactor.floatValue());
		ss.setSpan(new AbsoluteSizeSpan(size), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTotalPrice.setText(ss);

		// The stored payment code preselects the matching radio button; an unknown code leaves the
		// current choice unchanged.
		String payTypeId = order.getPayTypeId();
		if ("01".equals(payTypeId)) {
			rgPayType.check(R.id.rb_pay_unionpay);
		} else if ("02".equals(payTypeId)) {
			rgPayType.check(R.id.rb_pay_wechat);
		} else if ("03".equals(payTypeId)) {
			rgPayType.check(R.id.rb_pay_alipay);
		}
	}

	/**
	 * 调用支付接口
	 */
	private void callPay(String orderId) {
		// Same radio-to-code mapping as the click handler; keep the two in sync.
		String payTypeId = "02";
		switch (rgPayType.getCheckedRadioButtonId()) {
		case R.id.rb_pay_wechat:
			payTypeId = "02";
			break;
		case R.id.rb_pay_alipay:
			payTypeId = "03";
			break;
		case R.id.rb_pay_unionpay:
			payTypeId = "01";
			break;
		}

		// This network check also covers the intentOrder path, which returns from the click
		// handler before its own check.
		if (MainApplication.screenFlag == 0) {
			ToastUtil.getInstance(mContext).showToast(
					mContext.getString(R.string.no_net_notice_false));
			return;
		}

		if ("02".equals(payTypeId)) {
			if (!api.isWXAppInstalled()) {
				ToastUtil.getInstance(mContext).showToast("未安装微信，请选择其他支付方式");
				return;
			}
		}
		// After order creation the dialog is already showing, so no second one is opened.
		if (!progressDialogIsShowing()) {
			loadProgressDialog("加载中...", false);
		}
		InteractService.callPay(orderId, payTypeId, new InteractService.OnInteractListener() {
			
			@Override
			public void onResult(boolean isSuccess, Object result) {
				if (isSuccess && result instanceof CallPayResponse) {
					CallPayResponse response = (CallPayResponse) result;
					// The dismiss message is sent before PayInfo is handled, so the dialog closes
					// whichever payment route follows.
					mHandler.sendEmptyMessage(HANDLER_MESSAGE_CALL_PAY);
					PayInfo payInfo = response.getPayInfo();

					// Saved under wait_pay_order_id in star_prefsname so the SDK_PAY_FLAG case can
					// read the id back when opening PaySuccessActivity.
					PrefsUtil.putString(mContext, "wait_pay_order_id",
							payInfo.getOrderId(), "star_prefsname");

					// The code in PayInfo, not the radio selection, picks the route. For "01", the
					// post data has &gt; and &lt; turned back into angle brackets and is passed to
					// WapPayActivity along with the known order.
					if ("01".equals(payInfo
							.getPayTypeId())) {
						Intent intent = new Intent(mContext,
								WapPayActivity.class);
						if (createOrder != null) {
							intent.putExtra("order", createOrder);
						} else if (intentOrder != null) {
							intent.putExtra("order", intentOrder);
						}
						String postData = payInfo.getPostData().replaceAll(
								"&gt;", ">").replaceAll("&lt;", "<");
						intent.putExtra("content", postData);
						startActivity(intent);
						CommonUtils.overrideActivityDown((Activity) mContext);
					} else if ("02".equals(payInfo
							.getPayTypeId())) {
						// For "02", the post data is parsed into a map whose entries fill the
						// PayReq field by field; a missing key yields null from get.
						Map<String, String> postMap = payInfo
								.parsePostData();
						api.registerApp("YOUR_WECHAT_APP_ID");
						PayReq req = new PayReq();
						req.appId = postMap.get("appid");
						req.partnerId = postMap.get("partnerid");
						req.prepayId = postMap.get("prepayid");
						req.packageValue = postMap.get("package");
						req.nonceStr = postMap.get("noncestr");
						req.timeStamp = postMap.get("timestamp");
						req.sign = postMap.get("sign");
						api.sendReq(req);

					} else if ("03".equals(payInfo
							.getPayTypeId())) {
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						CommonUtils.overrideActivityDown((Activity) mContext);
					}
				} else if (result != null) {
					Message msg = new Message();
					msg.what = HANDLER_SHOW_ERROR_MESSAGE;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * These two codes sit apart from the 257–262 range, so every message kind can share the one
	 * switch in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	public final static int HANDLER_MESSAGE_CREATE_ORDER = 257;
	public final static int HANDLER_MESSAGE_CALL_PAY = 258;
	public final static int HANDLER_MESSAGE_PRODUCT_DETAIL = 259;
	public final static int HANDLER_SHOW_ERROR_MESSAGE = 260;
	public final static int HANDLER_MESSAGE_ORDER_DETAIL = 261;
	public final static int HANDLER_MESSAGE_INTENT_ORDER = 262;

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and every case below runs there; network listeners reach the views only through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The message carries a result map. On success, PaySuccessActivity opens with the
				// saved order id; on failure, OrderDetailActivity opens with finishActivity set,
				// but only when createOrder or intentOrder is known. An order-change broadcast is
				// sent in both cases.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					String orderId = PrefsUtil.getString(
							getApplicationContext(), "wait_pay_order_id",
							"star_prefsname");

					Intent intent = new Intent(mContext,
							PaySuccessActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					CommonUtils.overrideActivityDown((Activity) mContext);
				} else {
					ToastUtil.getInstance(mContext).showToast("支付失败");
					Intent intent = new Intent(mContext,
							OrderDetailActivity.class);
					intent.putExtra("finishActivity", true);
					if (createOrder != null) {
						intent.putExtra("order", createOrder);
						startActivity(intent);
						CommonUtils.overrideActivityDown((Activity) mContext);
					} else if (intentOrder != null) {
						intent.putExtra("order", intentOrder);
						startActivity(intent);
						CommonUtils.overrideActivityDown((Activity) mContext);
					}
				}
				BroadcastSender.sendOrderChange(mContext, null, null, null, true);
				break;

			}
			case SDK_AUTH_FLAG: {

				break;
			}
			case HANDLER_MESSAGE_CREATE_ORDER: {

				createOrder = (OrderBean) msg.obj;
				// A payStatus of 2 skips payment: the success screen opens and this activity
				// finishes. Any other status goes on to callPay with the new order id.
				if (createOrder.getPayStatus() == 2) {
					Intent intent = new Intent(mContext,
							PaySuccessActivity.class);
					intent.putExtra("orderId", createOrder.getOrderId());
					startActivity(intent);
					CommonUtils.overrideActivityDown((Activity) mContext);
					finish();
				} else {
					callPay(createOrder.getOrderId());
				}
				break;
			}
			// Sent from callPay's success path; it only closes the progress dialog.
			case HANDLER_MESSAGE_CALL_PAY:
				dismissProgressDialog();
				break;
			case HANDLER_MESSAGE_PRODUCT_DETAIL:
				// The fetched product replaces the field, so later clicks order it, and the views
				// are rendered again.
				product = (ProductBean) msg.obj;
				initProductInfo(product);
				break;
			case HANDLER_SHOW_ERROR_MESSAGE:
				dismissProgressDialog();
				// msg.obj is cast to ErrorPacket. Codes 0160110 and 0160127 show the server
				// description with a button that opens MyOrderActivity and asks MainApplication to
				// finish ConfirmOrderActivity instances; only 0160127 adds a cancel label. Any
				// other code shows the description with a single confirm button.
				ErrorPacket error = (ErrorPacket) msg.obj;
				String code = error.getCode();
				String desp = error.getDesp();
				if ("0160110".equals(code)) {
					DialogUtil.showBlueDialog(
							"提示",
							desp,
							"去支付",
							"", (Activity) mContext,
							new DialogUtil.PositiveNegativeCallback() {

								@Override
								public void onPositive() {
									Intent intent = new Intent();
									intent.setClass(mContext,
											MyOrderActivity.class);
									startActivity(intent);
									MainApplication
											.finishActivitiesOfClass(ConfirmOrderActivity.class);
									CommonUtils
											.overrideActivityDown((Activity) mContext);
								}

								@Override
								public void onNegative() {
								}
							});
				} else if ("0160127".equals(code)) {
					DialogUtil.showBlueDialog(
							"提示",
							desp,
							"去支付",
							"取消", (Activity) mContext,
							new DialogUtil.PositiveNegativeCallback() {
								@Override
								public void onPositive() {
									Intent intent = new Intent();
									intent.setClass(mContext,
											MyOrderActivity.class);
									startActivity(intent);
									MainApplication
											.finishActivitiesOfClass(ConfirmOrderActivity.class);
									CommonUtils
											.overrideActivityDown((Activity) mContext);
								}

								@Override
								public void onNegative() {
								}
							});
				} else {
					DialogUtil.showBlueDialog(
							"提示",
							desp,
							"确定",
							"", (Activity) mContext,
							new DialogUtil.PositiveNegativeCallback() {

								@Override
								public void onPositive() {
								}

								@Override
								public void onNegative() {
								}
							});
				}
				break;
			case HANDLER_MESSAGE_ORDER_DETAIL:
				// Re-renders from the fresh order, but intentOrder is not replaced, so payment
				// still uses the order passed in.
				OrderBean order = (OrderBean) msg.obj;
				initOrderInfo(order);
				break;

			}
		}
	};

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft((Activity) mContext);
	}

	/**
	 * Builds a signed unified-order request, posts it and turns the reply into a PayReq on a new
	 * thread, since Android forbids network access on the main thread.
	 */
	private void createPrePayId() {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// The map drives the XML body, while stringA repeats the same pairs by hand for
				// signing. A value changed in one must also be changed in the other, or the sign
				// will not match the body.
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", "YOUR_WECHAT_PAY_APP_ID");
				params.put("mch_id", "YOUR_MCH_ID");
				// A new 24-character random string is drawn on each run for the nonce, and another
				// for the trade number.
				String str = getRandomStringByLength(24);
				params.put("nonce_str", str);
				params.put("body", "超值电话套餐");
				String tradeNo = getRandomStringByLength(24);
				params.put("out_trade_no", tradeNo);
				params.put("total_fee", "666");
				params.put("spbill_create_ip", "10.9.137.51");
				params.put("notify_url", "http://www.weixin.qq.com/wxpay/pay.php");
				params.put("trade_type", "NATIVE");

				// 参数名按ASCII码从小到大排序（字典序）
				String stringA = "appid=YOUR_WECHAT_PAY_APP_ID&body=超值电话套餐&mch_id=YOUR_MCH_ID&nonce_str=";
				stringA = stringA + str + "&";
				stringA = stringA + "notify_url=http://www.weixin.qq.com/wxpay/pay.php&";
				stringA = stringA + "out_trade_no=";
				stringA = stringA + tradeNo + "&";
				stringA = stringA + "spbill_create_ip=10.9.137.51&total_fee=666";
				stringA = stringA + "&trade_type=NATIVE";
				// The key is appended last; the string is hashed to 32 lowercase hex characters,
				// then upper-cased. getBytes uses the platform default charset, so the non-ASCII
				// body text is hashed in those bytes.
				String stringSignTemp = stringA + "&key=YOUR_API_KEY";
				String sign = getMessageDigest(stringSignTemp.getBytes());
				sign = sign.toUpperCase();
				params.put("sign", sign);

				// Keys are sorted, so the XML elements follow the same order as the signed string;
				// every value is wrapped in CDATA whichever branch runs.
				List<String> keys = new ArrayList<String>();
				for (Map.Entry<String, String> keyValue : params.entrySet()) {
					keys.add(keyValue.getKey());
				}

				Collections.sort(keys);
				StringBuilder sb = new StringBuilder();
				sb.append("<xml>");
				for (String key : keys) {
					String valueStr = params.get(key);
					if (valueStr.matches("^[1-9][0-9]*$")) {
						sb.append("<" + key + ">" + "<![CDATA[" + valueStr + "]]></" + key
								+ ">");
					} else {
						sb.append("<" + key + ">" + "<![CDATA[" + valueStr + "]]></" + key
								+ ">");
					}
				}
				sb.append("</xml>");

				try {
					URL url = new URL("https://api.mch.weixin.qq.com/pay/unifiedorder");
					HttpURLConnection u = (HttpURLConnection) url.openConnection();
					u.setDoInput(true);
					u.setDoOutput(true);
					u.setUseCaches(false);
					u.setRequestMethod("POST");
					u.setRequestProperty("Content-type", "text/html;charset=utf-8");

					u.connect();

					OutputStream out = u.getOutputStream();

					out.write(sb.toString().getBytes());
					out.flush();

					// Only a 200 response is read. The body is collected in 1024-byte chunks until
					// read returns -1, then decoded with the default charset.
					if (u.getResponseCode() == 200) {
						InputStream in = u.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] ar = new byte[1024];
						int i;
						while ((i = in.read(ar)) != -1) {
							baos.write(ar, 0, i);
						}
						in.close();
						baos.close();
						String responseStr = new String(baos.toByteArray());
						Log.d("TAG", responseStr);

						XmlPullParser pullParser = Xml.newPullParser();
						InputStream is = new ByteArrayInputStream(responseStr.getBytes());
						pullParser.setInput(is, "utf-8");

						boolean buidlerComplete = false;
						api = WXAPIFactory.createWXAPI(mContext, null);
						api.registerApp("YOUR_WECHAT_PAY_APP_ID");
						PayReq req = new PayReq();
						// Pulls events until END_DOCUMENT or the closing xml tag. nextText
						// consumes each matched element's text, which is passed through
						// CommonUtils.unwrapCData; mch_id fills partnerId.
						while (!buidlerComplete) {
							int eventType = pullParser.next();
							if (eventType == XmlPullParser.START_TAG) {
								String name = pullParser.getName();
								if (TextUtils.equals(name, "appid")) {
									req.appId = CommonUtils.unwrapCData(pullParser.nextText());
								}
								if (TextUtils.equals(name, "mch_id")) {
									req.partnerId = CommonUtils.unwrapCData(pullParser.nextText());
								}
								if (TextUtils.equals(name, "prepay_id")) {
									req.prepayId = CommonUtils.unwrapCData(pullParser.nextText());
								}
								if (TextUtils.equals(name, "nonce_str")) {
									req.nonceStr = CommonUtils.unwrapCData(pullParser.nextText());
								}
								if (TextUtils.equals(name, "sign")) {
									req.sign = CommonUtils.unwrapCData(pullParser.nextText());
								}
							}
							if (pullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
								buidlerComplete = true;
							}
							if (pullParser.getEventType() == XmlPullParser.END_TAG) {
								String name = pullParser.getName();
								if (TextUtils.equals(name, "xml")) {
									buidlerComplete = true;
								}
							}
						}
						// These two fields come from the device rather than the reply: a fixed
						// package value, and a timestamp in epoch milliseconds as a string.
						req.packageValue = "Sign=WXPay";
						req.timeStamp = Calendar.getInstance().getTimeInMillis() + "";

						api.sendReq(req);
					} else {
						System.out.println("链接失败.........");
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Each of the 16 MD5 bytes becomes two hex characters, high nibble first, giving 32. The shift
	 * acts on the sign-extended int, but & 0xf keeps only the nibble: byte 0xAB (-85) gives
	 * 0xFFFFFFAB >>> 4 & 0xf = 0xA, then 0xB, so "ab". Any exception returns null.
	 */
	public static  final String getMessageDigest(byte[] buffer) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Draws each character uniformly from 26 lowercase letters and 10 digits, using a new Random
	 * per call; a length of 0 or less returns an empty string.
	 */
	public static String getRandomStringByLength(int length) {
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
}
