/*
 * Network result whose info field carries a LoginAdInfoBean, stored and returned as given.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/**
 * the response of the ad
 */
public class LoginAdResponse extends NetResult {

	private LoginAdInfoBean info;

	public LoginAdInfoBean getInfo() {
		return info;
	}

	public void setInfo(LoginAdInfoBean info) {
		this.info = info;
	}

}
