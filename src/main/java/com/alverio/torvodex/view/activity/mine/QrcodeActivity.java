/*
 * Shows the user's QR card: avatar, name, hometown, a sex icon and a QR code drawn with ZXing. All
 * values come from the PersonInfo passed in the intent, and the code encodes "Profile" followed by
 * the profile id. The QR bitmap is built in a Runnable posted to mBaseHandler, so it runs on the
 * handler's thread after initView has returned.
 */
package com.alverio.torvodex.view.activity.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.HashMap;
import java.util.Map;

public class QrcodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView myQrcodeHeadIcon;
	private TextView myQrcodeName;
	private TextView myQrcodeAddress;
	private ImageView myQrcodeImage;
	private ImageView myQrcodeSex;
	private String head,name;
	private int sex;
	private String qrCode;
	private ImageLoader imageLoader;
	/**
	 * Size of the QR bitmap in pixels; the encoder, the pixel array and createBitmap all use these
	 * two values.
	 */
	private static int QR_HEIGHT = 720;
	private static int QR_WIDTH = 720;
	private PersonInfo personInfo;
	private String hometown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		ActivityHelper.init(this);
		imageLoader = ImageLoader.getInstance();
		initView();
	}
	private void initView(){

		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(this.getString(R.string.my_qrcode));
		// Requires the "personInfo" extra. hometown may be null, which is treated as empty.
		personInfo = (PersonInfo) getIntent().getSerializableExtra("personInfo");
		head =  personInfo.getHeadIconUrl();
		name =  personInfo.getName();
		hometown =  personInfo.getHometown();
		sex =  personInfo.getSex();
		qrCode =  personInfo.getQrCode();
		myQrcodeHeadIcon = (ImageView) findViewById(R.id.my_qrcode_head_icon);
		myQrcodeName = (TextView) findViewById(R.id.my_qrcode_name);
		myQrcodeAddress = (TextView) findViewById(R.id.my_qrcode_address);
		myQrcodeImage = (ImageView) findViewById(R.id.my_qrcode_image);
		myQrcodeSex = (ImageView) findViewById(R.id.my_qrcode_sex);
		// 1 selects the male icon; any other value shows the female one.
		if(sex == 1){
			myQrcodeSex.setImageResource(R.drawable.my_qrcode_male);
		}else{
			myQrcodeSex.setImageResource(R.drawable.my_qrcode_female);
		}
		// A null avatar URL is passed as an empty string; the options object is chosen by sex.
		imageLoader.displayImage(head == null ? "" : head,myQrcodeHeadIcon,CommonUtils.getGroupIconOptions(sex));
		if(!CommonUtils.isBlank(name)){
			myQrcodeName.setVisibility(View.VISIBLE);
			myQrcodeName.setText(name);
		}else{
			myQrcodeName.setVisibility(View.GONE);
		}
		// Each "@/" becomes a space; if the result is blank, the address view keeps its layout
		// text.
		hometown = hometown == null ? "" : hometown.replaceAll("@/"," ");
		if(!CommonUtils.isBlank(hometown)){
			myQrcodeAddress.setText(hometown);
		}
		mBaseHandler.post(new Runnable() {
			public void run() {
		    Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A margin of 0 asks the encoder for no quiet border, so the code fills the whole
			// 720x720 area.
			hints.put(EncodeHintType.MARGIN, 0);
		QRCodeWriter writer = new QRCodeWriter();// 生成二维码图片		
		try {
			
			BitMatrix bitMatrix = writer.encode("Profile"+personInfo.getProfileId(), BarcodeFormat.QR_CODE, QR_WIDTH,QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Row-major fill: a set module becomes opaque black and an unset one opaque white;
			// x=3, y=2 lands at index 2*720+3 = 1443.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
	
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			myQrcodeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			myQrcodeImage.setImageBitmap(bitmap);
			
		} catch (WriterException e) {
			// On a WriterException the image view is left without a QR image.
			e.printStackTrace();
		}
		
			}
			});
	}
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As in the other mine screens, only the first back key-down is acted on, and false lets
		// default handling run too.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			HandleLeftNavBtn();
		}
		return false;
	}


	public void onClick(View v) {
		
	}


}
