/*
 * Network result carrying a ClassResponseInfoBean. info is public, so it is reachable directly as
 * well as through the accessors.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class ClassResponseBean extends NetResult{
	public ClassResponseInfoBean info;

	public ClassResponseInfoBean getInfo() {
		return info;
	}

	public void setInfo(ClassResponseInfoBean info) {
		this.info = info;
	}

}
