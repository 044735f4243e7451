/*
 * Lets the user buy a city voice pack (type 1) or a country pack (type 2), then pay through Alipay
 * or WeChat. The first panel picks the type and reveals the second panel with the payment buttons.
 * Each button posts an order with the city and country ids from the intent, and onSuccess
 * dispatches the reply by action id. wechatPaySuccess hands a PayReq to the WeChat SDK, while
 * alipayPaySuccess runs PayTask on a worker thread and reports the outcome to mHandler. Success
 * returns RESULT_OK through paySuccessCallback: directly from the Alipay handler, or when command
 * 106 runs in CommandsCenter.
 */
package com.privilia.youji.yoki.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.commandcenter.ICommand;
import com.privilia.youji.yoki.model.WechatPayModel;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.utils.PayResult;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class VoicePayActivity extends Activity implements View.OnClickListener, RequestManager.RequestListener {
	private static final int VOLLEY_POST_VOICE_PAY = 1;
	private static final int VOLLEY_POST_WECHAT_PAY = 2;
	private static final int VOLLEY_POST_ALIPAY_PAY = 3;
	
	/**
	 * Extras read in getIntentData and sent unchanged with every order; a missing extra becomes a
	 * null value in the parameter map.
	 */
	public static final String INTENT_KEY_CITYID = "_INTENT_KEY_CITYID";
	public static final String INTENT_KEY_COUNTRYID = "_INTENT_KEY_COUNTRYID";
	
	private LinearLayout mPayLayout1;
	private LinearLayout mPayLayout2;
	
	private RelativeLayout mCityPayLayout;
	private RelativeLayout mCountryPayLayout;
	
	private LinearLayout mAlipayLayout;
	private LinearLayout mWechatLayout;
	
	/**
	 * Set to 1 by cityPay and 2 by countryPay, defaulting to 1. It picks the order amount and
	 * fills the "type" parameter and the returned _pay_type.
	 */
	private int mPayType = 1;
	
	private String cityId;
	private String countryId;
	/**
	 * Message code used by the Alipay worker thread to post its raw result to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 101;
	
	private IWXAPI wxAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_pay);
		getIntentData();
		initView();
		initCommand();
		initPayAPI();
	}
	
	private void getIntentData() {
		cityId = getIntent().getStringExtra(INTENT_KEY_CITYID);
		countryId = getIntent().getStringExtra(INTENT_KEY_COUNTRYID);
	}
	
	/********
	 * 初始化视图
	 * void
	 * exception
	 */
	private void initView() {
		mPayLayout1 = (LinearLayout) findViewById(R.id.voice_pay_layout1);
		mPayLayout1.setOnClickListener(this);
		mPayLayout1.setVisibility(View.VISIBLE);
		mPayLayout2 = (LinearLayout) findViewById(R.id.voice_pay_layout2);
		mPayLayout2.setOnClickListener(this);
		mPayLayout2.setVisibility(View.GONE);
		
		mCityPayLayout = (RelativeLayout) findViewById(R.id.voice_pay_city_layout);
		mCityPayLayout.setOnClickListener(this);
		mCountryPayLayout = (RelativeLayout) findViewById(R.id.voice_pay_country_layout);
		mCountryPayLayout.setOnClickListener(this);
		
		mAlipayLayout = (LinearLayout) findViewById(R.id.voice_pay_alipay_btn);
		mAlipayLayout.setOnClickListener(this);
		mWechatLayout = (LinearLayout) findViewById(R.id.voice_pay_wechat_btn);
		mWechatLayout.setOnClickListener(this);
	}
	
	/*****
	 * 初始化命令中心
	 *
	 */
	private void initCommand() {
		// The callback closes this screen with a success result; the registration is made again on
		// each onCreate.
		CommandsCenter.regist(106, new ICommand() {
			
			@Override
			public void execute(Object[] obj) {
				paySuccessCallback();
			}
		});
	}
	
	/*****
	 * 支付成功回掉
	 *
	 */
	private void paySuccessCallback() {
		// The caller reads a success flag of 1 and the chosen type from this result.
		Intent intent = new Intent();
		intent.putExtra("_pay_success_flag", 1);
		intent.putExtra("_pay_type", mPayType);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/********
	 * 初始化支付相关api
	 * void
	 * exception
	 */
	private void initPayAPI() {
		// The API object is bound to this context and registered with the app id before
		// wechatPaySuccess calls sendReq.
		wxAPI = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
		wxAPI.registerApp("WECHAT_APP_ID_PLACEHOLDER");
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on either panel's own area close the screen; the city and country rows pick a
		// type, and the two pay buttons place an order.
		switch (v.getId()) {
		case R.id.voice_pay_layout2:
			finish();
			break;
		case R.id.voice_pay_alipay_btn:
			alipayPay();
			break;
		case R.id.voice_pay_wechat_btn:
			wechatPay();
			break;
		case R.id.voice_pay_layout1:
			finish();
			break;
		case R.id.voice_pay_city_layout:
			cityPay();
			break;
		case R.id.voice_pay_country_layout:
			countryPay();
			break;

		default:
			break;
		}
	}
	
	/********
	 * 支付事件处理
	 * void
	 * exception
	 */
	private void cityPay() {
		// Choosing a type swaps the type panel for the payment-method panel.
		mPayType = 1;
		mPayLayout1.setVisibility(View.GONE);
		mPayLayout2.setVisibility(View.VISIBLE);
	}
	
	private void countryPay() {
		mPayType = 2;
		mPayLayout1.setVisibility(View.GONE);
		mPayLayout2.setVisibility(View.VISIBLE);
	}
	
	/********
	 * 发起支付宝支付请求
	 * void
	 * exception
	 */
	private void alipayPay() {
		// The amount is "1000" for type 1 and "3000" otherwise. payType is "2" here and "1" in
		// wechatPay, and idAddress carries the device's local IP from YokiUtils.
		Map<String,String> paramsValue = new HashMap<String,String>();
		paramsValue.put("cityId", cityId);
		paramsValue.put("countryId", countryId);
		if (mPayType == 1) {
			paramsValue.put("orderAmount", "1000");
		} else {
			paramsValue.put("orderAmount", "3000");
		}
		paramsValue.put("type", String.valueOf(mPayType));
		paramsValue.put("payType", "2");
		paramsValue.put("idAddress", YokiUtils.getLocalHostIp());
		RequestManager.getInstance().postWithHeader(UrlConfig.placeOrder(), paramsValue, this, VOLLEY_POST_ALIPAY_PAY);
	}
	
	/********
	 * 发起微信支付请求
	 * void
	 * exception
	 */
	private void wechatPay() {
		Map<String,String> paramsValue = new HashMap<String,String>();
		paramsValue.put("cityId", cityId);
		paramsValue.put("countryId", countryId);
		if (mPayType == 1) {
			paramsValue.put("orderAmount", "1000");
		} else {
			paramsValue.put("orderAmount", "3000");
		}
		paramsValue.put("type", String.valueOf(mPayType));
		paramsValue.put("payType", "1");
		paramsValue.put("idAddress", YokiUtils.getLocalHostIp());
		// The reply returns to onSuccess under VOLLEY_POST_WECHAT_PAY.
		RequestManager.getInstance().postWithHeader(UrlConfig.placeOrder(), paramsValue, this, VOLLEY_POST_WECHAT_PAY);
	}
	
	/*****
	 * 直接支付请求
	 *
	 */
	private void voicePay() {
		// Same city, country and type fields as the order requests but without payType or IP, with
		// amounts "10" or "30", posted to the voicePay endpoint.
		Map<String,String> paramsValue = new HashMap<String,String>();
		paramsValue.put("cityId", cityId);
		paramsValue.put("countryId", countryId);
		if (mPayType == 1) {
			paramsValue.put("orderAmount", "10");
		} else {
			paramsValue.put("orderAmount", "30");
		}
		paramsValue.put("type", String.valueOf(mPayType));
		RequestManager.getInstance().postWithHeader(UrlConfig.voicePay(), paramsValue, this, VOLLEY_POST_VOICE_PAY);
	}
	
	@Override
	public void onRequest() {
		
	}

	/*****
	 * 网络请求回调
	 */
	@Override
	public void onSuccess(String response, Map<String, String> header,
			String url, int actionId) {
		// Each request method tags its call with its own constant, and only the matching handler
		// runs.
		if (actionId == VOLLEY_POST_VOICE_PAY) {
			Log.e("test", "response=" + response);
			voicePaySuccess(response);
		} else if (actionId == VOLLEY_POST_WECHAT_PAY) {
			Log.e("test", "response=" + response);
			wechatPaySuccess(response);
		} else if (actionId == VOLLEY_POST_ALIPAY_PAY) {
			alipayPaySuccess(response);
		}
	}
	
	@Override
	public void onError(String errorMsg, String url, int actionId) {
		Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_LONG).show();
	}
	
	/********
	 * 支付成功后返回结果并关闭页面
	 *@param response
	 * void
	 * exception
	 */
	private void voicePaySuccess(String response) {
		// Any non-empty body counts as a completed payment and closes the screen with RESULT_OK.
		if (StringUtils.isNotEmptyString(response)) {
			Toast.makeText(this, "支付成功!", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("_pay_success_flag", 1);
			intent.putExtra("_pay_type", mPayType);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();
		}
	}
	
	/********
	 * 下单成功后调用微信接口完成支付
	 *@param response
	 * void
	 * exception
	 */
	private void wechatPaySuccess(String response) {
		if (StringUtils.isEmpty(response)) {
			Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();
		} else {
			// fastjson maps the reply onto WechatPayModel, and only a return_code of "SUCCESS"
			// proceeds. The model's fields fill the PayReq, with the timestamp turned into a
			// string and a fixed package value. The outcome of sendReq does not come back here.
			WechatPayModel wechatPayModel = JSON.parseObject(response.toString(), WechatPayModel.class);
			if (wechatPayModel != null && "SUCCESS".equals(wechatPayModel.getReturn_code())) {
				PayReq request = new PayReq();
				request.appId = wechatPayModel.getAppid();
				request.partnerId = wechatPayModel.getMch_id();
				request.prepayId = wechatPayModel.getPrepay_id();
				request.packageValue = "Sign=WXPay";
				request.nonceStr = wechatPayModel.getNonce_str();
				request.timeStamp = String.valueOf(wechatPayModel.getTimestamp());
				request.sign = wechatPayModel.getSign();
				wxAPI.sendReq(request);
			} else {
				Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Trailing fragment appended to the Alipay pay string in alipayPaySuccess.
		return "sign_type=\"RSA\"";
	}
	
	/********
	 * 支付宝请求回调
	 *@param response
	 * void
	 * exception
	 */
	private void alipayPaySuccess(String response) {
		if (StringUtils.isEmpty(response)) {
			Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();
		} else {
			final WechatPayModel wechatPayModel = JSON.parseObject(response.toString(), WechatPayModel.class);

			// The pay string joins the order info, the quoted sign and the sign type. For example,
			// order info a=1 and sign xyz give a=1&sign="xyz"&sign_type="RSA".
			final String payInfo = wechatPayModel.getOrderInfo() + "&sign=\""+wechatPayModel.getSign()+"\"&"+getSignType();
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// PayTask.pay blocks until the user finishes in the Alipay flow, which is why
					// it runs on its own thread; its raw result string is posted as an
					// SDK_PAY_FLAG message.
					PayTask alipay = new PayTask(VoicePayActivity.this);
					String result = alipay.pay(payInfo, true);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					// the activity may have been destroyed while paying
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();

		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(VoicePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					paySuccessCallback();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 判断resultStatus 为"8000"则代表支付结果确认中
					Toast.makeText(VoicePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(VoicePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages and nulling the field means a payment thread that finishes
		// later posts nothing to this closed screen.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
	
}
