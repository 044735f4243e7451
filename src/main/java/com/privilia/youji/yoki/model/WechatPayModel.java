/*
 * Plain holder for the result of placing a WeChat Pay order: return code, app and merchant ids,
 * prepay id, nonce, signature, order info and a timestamp. It implements neither Serializable nor
 * DataSupport, so as it stands it cannot go into an Intent as a Serializable extra or be saved by
 * LitePal.
 */
package com.privilia.youji.yoki.model;

/**
 * 微信支付下单的返回信息
 */
public class WechatPayModel{
	/**
	 * The underscored names match WeChat Pay's response field names, so a name-based JSON binder
	 * can fill them without extra mapping.
	 */
	private String return_code;
	private String appid;
	private String mch_id;
	private String prepay_id;
	private String nonce_str;
	private String sign;
	private String orderInfo;
	/**
	 * A long; this class does not fix its unit.
	 */
	private long timestamp;

	public String getReturn_code() {
		return return_code;
	}
	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getMch_id() {
		return mch_id;
	}
	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}
	public String getPrepay_id() {
		return prepay_id;
	}
	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}
	public String getNonce_str() {
		return nonce_str;
	}
	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
