/*
 * Computes HMAC-SHA1 signatures keyed by the UTF-8 bytes of a string key. sign and signBytes
 * return the MAC as lowercase hex through toHexString, and signBase64 returns it as Base64. Each
 * public method first offers the call to PatchProxy and runs its own body only when no patch
 * reports that it handled the call. The hex variants pass any crypto or encoding exception up to
 * the caller, while signBase64 catches them.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import cn.com.wali.basetool.utils.Base64Utils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1 signing helpers.
 * 
 */
public final class HmacSHA1Encryption {
	/**
	 * Static hook shared by every PatchProxy.proxy call in this class; each method falls through
	 * to its own body when the proxy result isn't marked supported.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
	
	/**
	 * HmacSHA1加密
	 * 
	 * @param baseString
	 *            明文
	 * @param keyString
	 *            密钥
	 * @return 十六进制的签名
	 * @throws Exception
	 *             HmacSHA1加密不成功
	 */
	public static String sign(String baseString, String keyString) throws Exception {
		 PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{baseString,keyString}, null, changeQuickRedirect, true, 862, new Class[]{String.class, String.class}, String.class);
		 if(localPatchProxyResult.isSupported) {
             return (String)localPatchProxyResult.result;
         }
		else {
			// The key bytes are taken as UTF-8 whatever the platform charset is, and a null key
			// throws NullPointerException out to the caller.
			SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);
			// A SHA-1 MAC is 20 bytes long, so the returned string is 40 hex characters.
			return toHexString(mac.doFinal(baseString.getBytes("UTF-8"))).toString();
		}
	}
	
	/**
	 * HmacSHA1加密
	 * 
	 * @param baseString
	 *            明文
	 * @param keyString
	 *            密钥
	 * @return 十六进制的签名
	 * @throws Exception
	 *             HmacSHA1加密不成功
	 */
	public static String signBytes(byte[] baseString, String keyString) throws Exception {
		 PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{baseString,keyString}, null, changeQuickRedirect, true, 863, new Class[]{byte[].class, String.class}, String.class);
		 if(localPatchProxyResult.isSupported) {
	           return (String)localPatchProxyResult.result;
	       }
		else {
			SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);
			// Works like sign, except that the data is signed as raw bytes with no charset
			// conversion.
			return toHexString(mac.doFinal(baseString)).toString();
		}
	}

	private static StringBuilder toHexString(byte[] bytes) {
		 PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{bytes}, null, changeQuickRedirect, true, 865, new Class[]{byte[].class}, StringBuilder.class);
		 if(localPatchProxyResult.isSupported) {
	           return (StringBuilder)localPatchProxyResult.result;
	    }
		else if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02x keeps the leading zero and formats a negative Byte as unsigned, so 0x0A gives
			// "0a" and -1 gives "ff".
			sb.append(String.format("%02x", b));
		}
		return sb;
	}

    // returns null when signing fails
    public static String signBase64(byte[] baseString, String keyString) {
    	 PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{baseString,keyString}, null, changeQuickRedirect, true, 864, new Class[]{byte[].class, String.class}, String.class);
    	 if(localPatchProxyResult.isSupported) {
	           return (String)localPatchProxyResult.result;
	    }
		else {
			// Every failure here comes back only as a null result, so a caller can't tell a bad
			// key apart from a missing algorithm.
			try {
				SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacSHA1");
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(keySpec);
				return Base64Utils.encode(mac.doFinal(baseString));
			} catch (Exception e) {
				return  null;
			}
		}
	}
}
