/*
 * Holds the app's display text and metadata in package-private fields, so code in the same package
 * can set them directly; only the home load list has a setter, and four fields have getters.
 */
package com.galrero.uimanager.data;

/*
 * App自定义文本以及信息
 */
public class PbAppInfo {
	String appName;							/*		app名称		*/
	String appCompanyName;					/*		公司名称		*/
	String appHomeTitle;					/*		首页标题		*/
	String appReleaseDate;					/*		发布日期		*/
	String appVersion;						/*		版本号		*/
	String appCopyRight;					/*		版权			*/
	String helpViewUrl;						/*	帮助页面URL		*/
	
	/**
	 * Starts as an empty array rather than null, so getAppLoadArr returns a zero-length array
	 * until setAppLoadArr stores the caller's array reference.
	 */
	String[] appLoadArr = new String[0];	/*	主页Load地址	*/
	
	public PbAppInfo() {
		
	}

	public void setAppLoadArr(String[] appLoadArr) {
		this.appLoadArr = appLoadArr;
	}

	public String[] getAppLoadArr() {
		return appLoadArr;
	}
	
	/**
	 * @Description: 获取app公司名称
	 */
	public String getAppCompanyName() {
		return appCompanyName;
	}
	
	/**
	 * @Description: 获取app公司版权信息
	 */
	public String getAppCopyRight() {
		return appCopyRight;
	}
	
	/**
	 * @Description: 获取帮助页面URL
	 */
	public String getHelpViewUrl() {
		return helpViewUrl;
	}
}
