/*
 * Network result whose info field carries a CategoryTitleInfo with its version and title list.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class CategoryTitleResponse extends NetResult {
	private CategoryTitleInfo info;

	public CategoryTitleInfo getInfo() {
		return info;
	}

	public void setInfo(CategoryTitleInfo info) {
		this.info = info;
	}
}
