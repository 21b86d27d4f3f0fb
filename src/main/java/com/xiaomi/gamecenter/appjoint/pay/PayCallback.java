package com.xiaomi.gamecenter.appjoint.pay;

public interface PayCallback {

	/**
	 * 订单已提交，等待支付结果
	 * @param orderId 支付订单号
	 * @param uid 用户ID
	 * @param verificationCode 校验码
	 * @param orderToken 订单令牌
	 */
	public void onOrderSubmitted(String orderId, String uid, String verificationCode, String orderToken);
	
	/**
	 * 支付完成
	 * @param errcode 错误码
	 * @param errmsg 错误提示信息
	 */
	public void onPayResult(int errcode, String errmsg);
	
}
