/*
 * Holds the synchronous Alipay app-pay result (the sign, the sign type and the nested trade
 * response) and moves it across Android Parcels. Each class writes its fields in writeToParcel and
 * reads them back in its Parcel constructor in the same order, so the two lists must change
 * together. The outer object writes the nested response with writeParcelable, which records its
 * class, and reads it back with the nested class's loader. A null nested response comes back as
 * null.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 同步通知中alipay_trade_app_pay_response
 * 
 */

public class AliPaySyncRespBean implements Parcelable {
	/**
	 * The Parcelable framework looks this up to rebuild instances; createFromParcel hands the
	 * Parcel to the protected constructor.
	 */
	public static final Creator<AliPaySyncRespBean> CREATOR = new Creator<AliPaySyncRespBean>() {
		@Override
		public AliPaySyncRespBean createFromParcel(Parcel in) {
			return new AliPaySyncRespBean(in);
		}

		@Override
		public AliPaySyncRespBean[] newArray(int size) {
			return new AliPaySyncRespBean[size];
		}
	};
	private String sign;
	private String sign_type;
	private AliPayTradeAppPayResponse alipay_trade_app_pay_response;

	public AliPaySyncRespBean() {
	}

	/**
	 * Reads sign, sign_type and then the nested response, the exact order writeToParcel uses;
	 * reordering either side shifts every later value.
	 */
	protected AliPaySyncRespBean(Parcel in) {
		sign = in.readString();
		sign_type = in.readString();
		// The nested class's loader lets readParcelable resolve AliPayTradeAppPayResponse from the
		// class name that writeParcelable stored.
		alipay_trade_app_pay_response = in.readParcelable(AliPayTradeAppPayResponse.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are carried in the parcel.
		return 0;
	}

	public AliPayTradeAppPayResponse getAlipay_trade_app_pay_response() {
		return alipay_trade_app_pay_response;
	}

	public String getSign() {
		return sign;
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setAlipay_trade_app_pay_response(AliPayTradeAppPayResponse alipay_trade_app_pay_response) {
		this.alipay_trade_app_pay_response = alipay_trade_app_pay_response;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sign);
		dest.writeString(sign_type);
		dest.writeParcelable(alipay_trade_app_pay_response, 0);
	}

	public static class AliPayTradeAppPayResponse implements Parcelable {
		public static final Creator<AliPayTradeAppPayResponse> CREATOR = new Creator<AliPayTradeAppPayResponse>() {
			@Override
			public AliPayTradeAppPayResponse createFromParcel(Parcel in) {
				return new AliPayTradeAppPayResponse(in);
			}

			@Override
			public AliPayTradeAppPayResponse[] newArray(int size) {
				return new AliPayTradeAppPayResponse[size];
			}
		};
		private String code;
		private String msg;
		private String app_id;
		private String out_trade_no;
		private String trade_no;
		/**
		 * Kept as a float, so writeFloat and readFloat carry it in the sixth slot, between
		 * trade_no and seller_id.
		 */
		private float total_amount;
		private String seller_id;
		private String charset;

		public AliPayTradeAppPayResponse() {
		}

		/**
		 * Reads seven strings and one float in a fixed order that must mirror writeToParcel below;
		 * adding a field means adding it at the same position in both.
		 */
		protected AliPayTradeAppPayResponse(Parcel in) {
			code = in.readString();
			msg = in.readString();
			app_id = in.readString();
			out_trade_no = in.readString();
			trade_no = in.readString();
			total_amount = in.readFloat();
			seller_id = in.readString();
			charset = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getApp_id() {
			return app_id;
		}

		public String getCharset() {
			return charset;
		}

		public String getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}

		public String getOut_trade_no() {
			return out_trade_no;
		}

		public String getSeller_id() {
			return seller_id;
		}

		public float getTotal_amount() {
			return total_amount;
		}

		public String getTrade_no() {
			return trade_no;
		}

		public void setApp_id(String app_id) {
			this.app_id = app_id;
		}

		public void setCharset(String charset) {
			this.charset = charset;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setOut_trade_no(String out_trade_no) {
			this.out_trade_no = out_trade_no;
		}

		public void setSeller_id(String seller_id) {
			this.seller_id = seller_id;
		}

		public void setTotal_amount(float total_amount) {
			this.total_amount = total_amount;
		}

		public void setTrade_no(String trade_no) {
			this.trade_no = trade_no;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(msg);
			dest.writeString(app_id);
			dest.writeString(out_trade_no);
			dest.writeString(trade_no);
			dest.writeFloat(total_amount);
			dest.writeString(seller_id);
			dest.writeString(charset);
		}
	}
}
