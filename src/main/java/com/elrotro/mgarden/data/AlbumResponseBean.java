/*
 * Network result whose info payload is a list of AlbumInfoBean entries, stored and returned
 * exactly as given.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.List;

public class AlbumResponseBean extends NetResult {

	private List<AlbumInfoBean> info;

	public List<AlbumInfoBean> getInfo() {
		return info;
	}

	public void setInfo(List<AlbumInfoBean> info) {
		this.info = info;
	}


}
