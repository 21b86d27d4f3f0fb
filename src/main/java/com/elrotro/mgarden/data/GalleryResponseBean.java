/*
 * Network result carrying a list of GalleryBean. The setter sorts the list into GalleryBean's
 * natural order before storing it.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.Collections;
import java.util.List;

public class GalleryResponseBean extends NetResult {

	private List<GalleryBean> drawList;

	public List<GalleryBean> getDrawList() {
		return drawList;
	}

	public void setDrawList(List<GalleryBean> drawList) {
		// Collections.sort works in place, so the caller's own list is reordered; a null, empty or
		// one-item list is stored unchanged.
		if (drawList != null && drawList.size() > 1) {
			Collections.sort(drawList);
		}

		this.drawList = drawList;
	}

	
}
