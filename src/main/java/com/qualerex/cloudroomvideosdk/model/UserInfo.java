/*
 * Plain data holder for a user's ID, name, queue ID and custom parameter; the private accessors
 * only read or write queID and name directly.
 */
package com.qualerex.cloudroomvideosdk.model;

public class UserInfo {
	public String 	usrID;      /**< 用户标识ID */
	public String  name;       /**< 用户名称 */
	public int 	queID;      /**< 排队ID */
	public String  param;      /**< 用户自定义信息 */
	
	private void UserInfo_setQueID(int queID) {
		this.queID = queID;
	}
	
	private int UserInfo_getQueID() {
		return this.queID;
	}
	private void UserInfo_setName(String usrName) {
		this.name = usrName;
	}
	private String UserInfo_getName() {
		return this.name;
	}
}
