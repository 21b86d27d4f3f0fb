/*
 * Records one resource download request and its outcome. The fields hold the page to return to,
 * the request details, a success flag, an error message and the elapsed time. The request fields
 * come from the seven-argument constructor. The outcome fields are filled afterwards through
 * setters. toString prints every field for logging.
 */
package com.elrotro.mgarden.data;

public class DownloadResult {
	//1.  返回页面
	private String BackwardPage = ""; //  页面名称, 仅限学前Native产品

	//2.  继续加入网络请求的数据
	private String ResourcesType = "";
	/**
	 * Like BackwardPage, these default to empty strings, so a fresh bean prints '' rather than
	 * null.
	 */
	private String ProductType = "";
	private String ClassName = "";
	private String EngineType = "";
	private String ResourceID = "";
	private String ResourceDownloadUrl = "";

	//3.  返回请求的结果  true / false
	private boolean Result;
	//4.  假如 返回false, 将本地错误报告返回
	private String ErrorMsg = "";
	//5.  耗时
	private long TimeCount;

	/**
	 * Leaves all strings empty, Result false and TimeCount 0.
	 */
	public DownloadResult() {}

	/**
	 * Fills only the page and request fields; Result, ErrorMsg and TimeCount keep their defaults
	 * until their setters run.
	 */
	public DownloadResult(String backwardPage, String resourcesType, String productType, String className, String engineType, String resourceID, String resourceDownloadUrl) {
		BackwardPage = backwardPage;
		ResourcesType = resourcesType;
		ProductType = productType;
		ClassName = className;
		EngineType = engineType;
		ResourceID = resourceID;
		ResourceDownloadUrl = resourceDownloadUrl;
	}

	@Override
	public String toString() {
		// Strings are quoted and the boolean and long are not; a fresh bean ends with
		// "Result=false, ErrorMsg='', TimeCount=0}".
		return "DownloadResult{" +
				"BackwardPage='" + BackwardPage + '\'' +
				", ResourcesType='" + ResourcesType + '\'' +
				", ProductType='" + ProductType + '\'' +
				", ClassName='" + ClassName + '\'' +
				", EngineType='" + EngineType + '\'' +
				", ResourceID='" + ResourceID + '\'' +
				", ResourceDownloadUrl='" + ResourceDownloadUrl + '\'' +
				", Result=" + Result +
				", ErrorMsg='" + ErrorMsg + '\'' +
				", TimeCount=" + TimeCount +
				'}';
	}

	public String getBackwardPage() {
		return BackwardPage;
	}

	public void setBackwardPage(String backwardPage) {
		BackwardPage = backwardPage;
	}

	public String getResourcesType() {
		return ResourcesType;
	}

	public void setResourcesType(String resourcesType) {
		ResourcesType = resourcesType;
	}

	public String getProductType() {
		return ProductType;
	}

	public void setProductType(String productType) {
		ProductType = productType;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getEngineType() {
		return EngineType;
	}

	public void setEngineType(String engineType) {
		EngineType = engineType;
	}

	public String getResourceID() {
		return ResourceID;
	}

	public void setResourceID(String resourceID) {
		ResourceID = resourceID;
	}

	public String getResourceDownloadUrl() {
		return ResourceDownloadUrl;
	}

	public void setResourceDownloadUrl(String resourceDownloadUrl) {
		ResourceDownloadUrl = resourceDownloadUrl;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		ErrorMsg = errorMsg;
	}

	public long getTimeCount() {
		return TimeCount;
	}

	public void setTimeCount(long timeCount) {
		TimeCount = timeCount;
	}
}
