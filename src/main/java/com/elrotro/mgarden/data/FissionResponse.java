/*
 * Network result whose info field is a FissionInfo: a plain holder of ad display settings. It
 * covers display and skip flags, timing values, image and link fields, a mode, a status and an id.
 * Each field has a getter and setter with no checks between fields.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class FissionResponse extends NetResult {

	private FissionInfo info;

	public FissionInfo getInfo() {
		return info;
	}

	public void setInfo(FissionInfo info) {
		this.info = info;
	}

	/**
	 * Static, so a FissionInfo can be created without an enclosing FissionResponse.
	 */
	public static class FissionInfo {
		/**
		 * 返回客户端广告是否显示
		 */
		private boolean display;
		private int delay;
		/**
		 * 是否为开机启动页
		 */
		private boolean isLaunchPage;
		private String uid;
		/**
		 * open_mode and openMode are separate fields, each with its own accessors; setting one
		 * leaves the other unchanged.
		 */
		private int open_mode;
		private int status;//广告开启关闭状态
		private boolean isDefaultAD;
		/**
		 * start_time and end_time are stored as given; nothing here compares them.
		 */
		private long start_time;
		private long end_time;

		private boolean isSkip;
		private int skipTime;
		private String imgUrl;
		private String localPath;
		private String url;
		private int openMode;
		/**
		 * Starts at -1 rather than 0 until setId assigns a value.
		 */
		private int id = -1;

		/**
		 * Unlike the other boolean accessors, this one uses a "get" prefix.
		 */
		public boolean getDisplay() {
			return display;
		}

		public void setDisplay(boolean display) {
			this.display = display;
		}

		public int getDelay() {
			return delay;
		}

		public void setDelay(int delay) {
			this.delay = delay;
		}

		/**
		 * The field isLaunchPage is read and written as the bean property "launchPage"
		 * (isLaunchPage/setLaunchPage), as are isDefaultAD and isSkip.
		 */
		public boolean isLaunchPage() {
			return isLaunchPage;
		}

		public void setLaunchPage(boolean launchPage) {
			isLaunchPage = launchPage;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public int getOpen_mode() {
			return open_mode;
		}

		public void setOpen_mode(int open_mode) {
			this.open_mode = open_mode;
		}


		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public boolean isDefaultAD() {
			return isDefaultAD;
		}

		public void setDefaultAD(boolean defaultAD) {
			isDefaultAD = defaultAD;
		}

		public long getStart_time() {
			return start_time;
		}

		public void setStart_time(long start_time) {
			this.start_time = start_time;
		}

		public long getEnd_time() {
			return end_time;
		}

		public void setEnd_time(long end_time) {
			this.end_time = end_time;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getLocalPath() {
			return localPath;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public boolean isSkip() {
			return isSkip;
		}

		public void setSkip(boolean skip) {
			isSkip = skip;
		}

		public int getSkipTime() {
			return skipTime;
		}

		public void setSkipTime(int skipTime) {
			this.skipTime = skipTime;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getOpenMode() {
			return openMode;
		}

		public void setOpenMode(int openMode) {
			this.openMode = openMode;
		}
	}

}
