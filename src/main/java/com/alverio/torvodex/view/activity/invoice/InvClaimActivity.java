/*
 * Lets the user claim an invoice for the amount in the launching intent's "invoice" extra. On
 * start it asks InteractService for the user's saved title, recipient, phone and address, stores
 * them in fields and fills the form through the base handler. After each edit, text watchers show
 * each clear icon only for a non-blank field and enable submit only when title, recipient, phone
 * and detailed address are all non-blank. Confirming the dialog edits the saved set first when the
 * form differs from it, then creates the invoice with the current ids. Callbacks post message
 * codes that handleBaseMessage turns into form updates, toasts, or finishing with result code 3.
 */
package com.alverio.torvodex.view.activity.invoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.wheel.widget.BaseCityActivity;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceCreatePacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceEditMapPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceQryMapPacket;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;

/**
 * 发票申领
 *
 */
public class InvClaimActivity extends BaseCityActivity implements View.OnClickListener {
    // 查询发票的地址
    public static final int QRY_INVOICE_MAP = 4042;
    /**
     * Message code the address picker replies with; handleBaseMessage reads the chosen text from
     * the message's "address" bundle entry.
     */
    public static final int LOCATION_CHANGE = 4043;
    // 提交成功
    public static final int SHOW_OK = 4044;
    /**
     * Posted 800 ms after a success or an already-claimed error; handling it sets result code 3
     * and finishes. Inside this class it hides Activity.RESULT_OK.
     */
    public static final int RESULT_OK = 4045;

    /**
     * Generic failure, used for a failed edit and for any create error other than the
     * already-claimed code.
     */
    public static final int SHOW_FIAL = 40444;
    /**
     * Posted when creation fails with error code "0180122"; it shows a toast and then closes the
     * screen the same way a success does.
     */
    public static final int SHOW_HAS_INV_FIAL = 180122;
    /**
     * Posted when MainApplication.screenFlag is 0 at confirm time, before any request is sent.
     */
    public static final int SHOW_NOT_NETWORK_FIAL = 40445;
    private EditText ed_inv_title;
    private ImageView edit_inv_clear_btn;
    private ImageView edit_inv_clear_btn1;
    private ImageView edit_inv_clear_btn2;
    /**
     * Bound to the view with id edit_inv_clear_btn4, which is also the id that onClick matches to
     * clear the detailed address.
     */
    private ImageView edit_inv_clear_btn3;
    private TextView tv_money;
    // 邮寄地址
    private TextView tv_data_address;
    private EditText ed_inv_people;
    private EditText ed_inv_phone;
    private EditText ed_inv_address;
    private Button btn_ok;
    /**
     * The intent's invoice; createStandardDialog overwrites its form fields, and createInvoice
     * sends it and stores the new invoice id in it.
     */
    private Invoice invoice;
    /**
     * Amount read once from the intent invoice, shown with a 元 suffix and written back on submit.
     */
    private String money;
    /**
     * Last area chosen in the picker and passed back to it as the starting value; stays empty
     * until a pick arrives.
     */
    private String location = "";
    /**
     * Saved values from the history query; isUpdate compares the submitted form against them to
     * decide whether the saved set must be edited first.
     */
    private String title;
    private String people;
    private String phone;
    private String address;
    private String area;
    /**
     * Id from the history query; the edit response replaces it, and createInvoice sends it.
     */
    private String addressId;
    /**
     * Id from the history query; the edit response replaces it, and createInvoice sends it.
     */
    private String invoiceSetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inv_claim);
        ActivityHelper.initActivity(this);
        initView();
        initData();
        MainApplication.addActivity(this);
    }

    /**
     * Region lists inherited from BaseCityActivity are loaded only if any of the three is null or
     * empty.
     */
    private void initData() {
        // 加载地址列表
        if (provinces == null || provinces.length == 0 || cities == null || cities.length == 0 || districts == null
                || districts.length == 0) {
            initProvinceDatas();
        }
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        showRightNavaBtn(getString(R.string.inv_explain));
        titleText.setText(getString(R.string.inv_claim));

        edit_inv_clear_btn = (ImageView) findViewById(R.id.edit_inv_clear_btn);
        edit_inv_clear_btn1 = (ImageView) findViewById(R.id.edit_inv_clear_btn1);
        edit_inv_clear_btn2 = (ImageView) findViewById(R.id.edit_inv_clear_btn2);
        edit_inv_clear_btn3 = (ImageView) findViewById(R.id.edit_inv_clear_btn4);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_data_address = (TextView) findViewById(R.id.tv_data_address);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        ed_inv_title = (EditText) findViewById(R.id.ed_inv_title);
        ed_inv_people = (EditText) findViewById(R.id.ed_inv_people);
        ed_inv_phone = (EditText) findViewById(R.id.ed_inv_phone);
        ed_inv_address = (EditText) findViewById(R.id.ed_inv_address);
        ed_inv_title.addTextChangedListener(new EditTextWatcher());
        ed_inv_people.addTextChangedListener(new EditTextWatcher());
        ed_inv_phone.addTextChangedListener(new EditTextWatcher());
        ed_inv_address.addTextChangedListener(new EditTextWatcher());

        // The screen needs an "invoice" extra; without one, the next line throws a
        // NullPointerException.
        invoice = (Invoice) getIntent().getSerializableExtra("invoice");
        money = invoice.getInvoiceMoney();
        // For example, an amount of "120.5" is shown as "120.5元".
        tv_money.setText(money + "元");

        edit_inv_clear_btn.setOnClickListener(this);
        edit_inv_clear_btn1.setOnClickListener(this);
        edit_inv_clear_btn2.setOnClickListener(this);
        edit_inv_clear_btn3.setOnClickListener(this);
        tv_data_address.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        // Called last, so the views and watchers exist before the reply's message fills them.
        qryInvoiceMap();
    }

    private void qryInvoiceMap() {
        // 查询用户的历史地址
        InteractService.qryInvoiceMap(new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean sucess, Object obj) {
                // Only success is handled; on failure no message is posted and the form keeps
                // whatever the user types.
                if (sucess) {
                    InvoiceQryMapPacket packet = (InvoiceQryMapPacket) obj;
                    Invoice invoice = packet.getInvoice();
                    if (invoice != null) {
                        title = invoice.getInvoiceTitle();
                        people = invoice.getRecipients();
                        phone = invoice.getPhone();
                        address = invoice.getAddress();
                        area = invoice.getArea();
                    }
                    // The ids are kept even when the reply holds no saved invoice; in that case
                    // the handler fills every field with empty text.
                    invoiceSetId = packet.getInvoicesetid();
                    addressId = packet.getAddressid();
                    // The views are not touched here; the handler copies the stored fields into
                    // them.
                    mBaseHandler.sendEmptyMessage(QRY_INVOICE_MAP);
                }
            }
        });
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键时
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    /** 点击右侧按钮，跳转到发票说明页面 */
    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        // 友盟统计
        MobclickAgent.onEvent(mContext, "InvoiceClaim");
        WebPageActivity.startActivity(mContext, null, 3, false, null);
        CommonUtils.overrideSlideIn(mContext);
    }

    @Override
    public void onClick(View v) {
        // 判断快速点击
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.edit_inv_clear_btn:
            ed_inv_title.setText("");
            break;
        case R.id.edit_inv_clear_btn1:
            ed_inv_people.setText("");
            break;
        case R.id.edit_inv_clear_btn2:
            ed_inv_phone.setText("");
            break;
        case R.id.edit_inv_clear_btn4:
            ed_inv_address.setText("");
            break;
        case R.id.tv_data_address:
            // 友盟统计
            MobclickAgent.onEvent(mContext, "MinePersonProfileLocation");
            // The picker needs the region lists, so they are loaded here again if the earlier load
            // left any of them empty.
            if (provinces == null || provinces.length == 0 || cities == null || cities.length == 0 || districts == null
                    || districts.length == 0) {
                initProvinceDatas();
            }
            // The picker starts from the current location and replies to mBaseHandler with
            // LOCATION_CHANGE.
            DialogUtil.showAddressPicker(location, LOCATION_CHANGE, mContext, mBaseHandler);
            break;
        case R.id.btn_ok:
            // Only opens the confirmation dialog; nothing is sent until its confirm button is
            // pressed.
            createStandardDialog();
            break;

        default:
            break;
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
        case QRY_INVOICE_MAP:
            // Blank saved values become empty text. Each setText fires that field's watcher, which
            // refreshes the clear icons and the submit button.
            ed_inv_title.setText(CommonUtils.isBlank(title) ? "" : title);
            ed_inv_people.setText(CommonUtils.isBlank(people) ? "" : people);
            ed_inv_phone.setText(CommonUtils.isBlank(phone) ? "" : phone);
            ed_inv_address.setText(CommonUtils.isBlank(address) ? "" : address);
            // The saved area is shown but not copied into location, so the picker still starts
            // from its last pick.
            tv_data_address.setText(CommonUtils.isBlank(area) ? "" : area);

            break;
        case LOCATION_CHANGE:
            // 地区选择过来的
            location = msg.getData().getString("address");
            tv_data_address.setText(location);
            break;
        case SHOW_HAS_INV_FIAL:
            mToast.show("已申请发票的订单，无法提交");
            // The screen closes 800 ms after the toast through RESULT_OK, as it does after a
            // success.
            mBaseHandler.sendEmptyMessageDelayed(RESULT_OK, 800);
            break;
        case SHOW_FIAL:
            mToast.show("提交失败");
            break;
        case SHOW_NOT_NETWORK_FIAL:
            // 没有网络
            mToast.show(getString(R.string.no_net_notice));
            break;
        case SHOW_OK:
            loadOkProgressDialog(getString(R.string.commit_success));
            mBaseHandler.sendEmptyMessageDelayed(RESULT_OK, 800);
            break;
        case RESULT_OK:
            // Result code 3 is returned on both success and the already-claimed case;
            // InvDetailsActivity returns the same code.
            setResult(3);
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Copies the form into the shared invoice before the dialog appears, so a cancelled dialog
     * still leaves the invoice holding the edited values and type id "2".
     */
    public void createStandardDialog() {

        // These locals shadow the fields of the same names; isUpdate receives them as arguments
        // and reads the saved values through this.
        final String title = ed_inv_title.getText().toString();
        final String people = ed_inv_people.getText().toString();
        final String phone = ed_inv_phone.getText().toString();
        // The area is the displayed text of tv_data_address, whether it came from the history
        // query or from the picker.
        final String areaText = tv_data_address.getText().toString();
        final String addressText = ed_inv_address.getText().toString();
        invoice.setInvoiceTitle(title);
        invoice.setRecipients(people);
        invoice.setPhone(phone);
        invoice.setAddress(addressText);
        invoice.setArea(areaText);

        invoice.setInvoiceTypeId("2");
        invoice.setInvoiceMoney(money + "");

        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_claim, null);
        TextView tv_title = (TextView) ll.findViewById(R.id.inv_dialog_title);
        TextView tv_people = (TextView) ll.findViewById(R.id.inv_dialog_people);
        TextView tv_address = (TextView) ll.findViewById(R.id.inv_dialog_address);
        TextView tv_address2 = (TextView) ll.findViewById(R.id.inv_dialog_address2);

        TextView btn_sure = (TextView) ll.findViewById(R.id.btn_sure);
        TextView btn_cancel = (TextView) ll.findViewById(R.id.btn_cancel);

        tv_title.setText(title);
        tv_people.setText(people + "  " + phone);
        tv_address.setText(areaText);
        tv_address2.setText(addressText);

        // The dialog is shown before its window gets the custom layout and width, and both are
        // applied to the live window.
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 304.34 times the scale factor, truncated to an int; a factor of 2.0 gives 608.
        lp.width = (int) (304.34 * MainApplication.scaleFactor);// 设置宽度

        dialog.getWindow().setContentView(ll);
        dialog.getWindow().setAttributes(lp);

        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断快速点击
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                // Dismissed before any request, so one confirm starts at most one edit-then-create
                // chain.
                dialog.dismiss();
                // 先判断网络
                if (MainApplication.screenFlag != 0) {
                    // 网络正常
                    if (isUpdate(title, people, phone, areaText, addressText)) {
                        // 需要更新
                        InteractService.editInvoiceMap(invoiceSetId, addressId, title, people, phone, addressText,
                                areaText, new InteractService.OnInteractListener() {

                                    @Override
                                    public void onResult(boolean sucess, Object obj) {
                                        if (sucess) {
                                            InvoiceEditMapPacket packet = (InvoiceEditMapPacket) obj;
                                            // The edit response's ids replace the stored ones
                                            // before createInvoice reads them, so this step has to
                                            // stay ahead of that call.
                                            invoiceSetId = packet.getInvoiceSetId();
                                            addressId = packet.getAddressId();
                                            createInvoice();
                                        } else {
                                            // A failed edit stops the chain; no invoice is
                                            // created.
                                            mBaseHandler.sendEmptyMessage(SHOW_FIAL);
                                        }
                                    }
                                });
                    } else {
                        // An unchanged form skips the edit and creates the invoice with the ids
                        // from the history query.
                        createInvoice();
                    }
                } else {
                    // A screenFlag of 0 counts as no network, and nothing is sent.
                    mBaseHandler.sendEmptyMessage(SHOW_NOT_NETWORK_FIAL);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断快速点击
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                // Closing only dismisses the dialog; the invoice keeps the values copied when it
                // opened.
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the invoice with the current set and address ids. On success it stores the returned
     * invoice id and posts SHOW_OK. An ErrorPacket with code "0180122" posts SHOW_HAS_INV_FIAL;
     * any other error, a null result or a non-ErrorPacket posts SHOW_FIAL.
     */
    private void createInvoice() {
        // 创建发票
        InteractService.createInvoice(invoice, invoiceSetId, addressId, new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean sucess, Object obj) {
                if (sucess) {
                    // 申请成功
                    InvoiceCreatePacket packet = (InvoiceCreatePacket) obj;
                    invoice.setInvoiceId(packet.getInvoiceId());
                    mBaseHandler.sendEmptyMessage(SHOW_OK);
                } else {
                    // 判断失败类型
                    if (obj != null && obj instanceof ErrorPacket) {
                        ErrorPacket error = (ErrorPacket) obj;
                        if ("0180122".equals(error.getCode())) {
                            // 提示用户该订单已经申请过发票
                            mBaseHandler.sendEmptyMessage(SHOW_HAS_INV_FIAL);
                        } else {
                            mBaseHandler.sendEmptyMessage(SHOW_FIAL);
                        }
                    } else {
                        mBaseHandler.sendEmptyMessage(SHOW_FIAL);
                    }
                }
            }
        });
    }

    /**
     * Returns true when any saved value is blank or any form value differs from it. For example,
     * saved title "A" with form title "B" gives true; all five values equal and non-blank gives
     * false.
     */
    private boolean isUpdate(String title, String people, String phone, String areaText, String addressText) {
        if (CommonUtils.isBlank(this.title) || CommonUtils.isBlank(this.people) || CommonUtils.isBlank(this.phone)
                || CommonUtils.isBlank(this.address) || CommonUtils.isBlank(this.area)) {
            return true;
        }

        // The detailed address text is compared with the saved address, and the area text with the
        // saved area.
        if (!this.title.equals(title) || !this.people.equals(people) || !this.phone.equals(phone)
                || !this.address.equals(addressText) || !this.area.equals(areaText)) {
            return true;
        }
        return false;
    }

    /**
     * One instance is attached to each of the four fields, and each recomputes the state of all
     * four fields, not only its own.
     */
    @SuppressLint("NewApi")
    class EditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String title = ed_inv_title.getText().toString();
            String name = ed_inv_people.getText().toString();
            String phone = ed_inv_phone.getText().toString();
            String address = ed_inv_address.getText().toString();
            // Set to true when any of the four fields is blank; the area text is not checked here.
            boolean flag = false;
            if (!CommonUtils.isBlank(title)) {
                edit_inv_clear_btn.setVisibility(View.VISIBLE);
            } else {
                edit_inv_clear_btn.setVisibility(View.GONE);
                flag = true;
            }
            if (!CommonUtils.isBlank(name)) {
                edit_inv_clear_btn1.setVisibility(View.VISIBLE);
            } else {
                edit_inv_clear_btn1.setVisibility(View.GONE);
                flag = true;
            }
            if (!CommonUtils.isBlank(phone)) {
                edit_inv_clear_btn2.setVisibility(View.VISIBLE);
            } else {
                edit_inv_clear_btn2.setVisibility(View.GONE);
                flag = true;
            }
            if (!CommonUtils.isBlank(address)) {
                edit_inv_clear_btn3.setVisibility(View.VISIBLE);
            } else {
                edit_inv_clear_btn3.setVisibility(View.GONE);
                flag = true;
            }

            // Submit is disabled while any of the four fields is blank, so createStandardDialog
            // only runs with all four filled in.
            if (flag) {
                btn_ok.setEnabled(false);
            } else {
                btn_ok.setEnabled(true);
            }
        }

    }
}
