/*
 * Holds a resource version number and a list of CategoryTitle entries. resVersion stays 0 until it
 * is set.
 */
package com.elrotro.mgarden.data;

import java.util.List;

public class CategoryTitleInfo {

	private int resVersion;
	private List<CategoryTitle> titles;

	public List<CategoryTitle> getTitles() {
		return titles;
	}

	public void setTitles(List<CategoryTitle> titles) {
		this.titles = titles;
	}

	public void setResVersion(int resVersion) {
		this.resVersion = resVersion;
	}

	public int getResVersion() {
		return this.resVersion;
	}
}
