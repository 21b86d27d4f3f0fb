package com.xiaomi.gamecenter.appjoint.pay;

public interface PayStatusCallback {
	/**
	 * 获取到服务器验证用的token
	 * @param token 校验用的token
	 */
	public void onTokenReceived(String token);
	
	/**
	 * 游戏客户端实时支付结果
	 * @param errcode 错误码
	 * @param errmsg 错误提示信息
	 */
	public void onPayResult(int errcode, String errmsg);
	public void onPayError(int errcode, String errmsg);
	

	default void onPayCancel(int errcode, String errmsg) {
		onPayError(errcode, errmsg);
	}

	default void onPaySuccess(String result) {
		onPayResult(0, result);
	}

	default void onPayFinished(String result) {
		onPaySuccess(result);
	}
}
