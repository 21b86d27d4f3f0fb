/*
 * Network result whose info payload is a list of PWInfoBean entries, stored without copying or
 * sorting.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.List;

public class PWResponseBean extends NetResult {

	private List<PWInfoBean> info;

	public List<PWInfoBean> getInfo() {
		return info;
	}

	public void setInfo(List<PWInfoBean> info) {
		this.info = info;
	}

}
