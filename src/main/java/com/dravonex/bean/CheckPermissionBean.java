/*
 * Holds the page's permission arguments, parsed from JSON such as
 * {"permissions":[...],"requestCode":7}.
 */
package com.dravonex.bean;

/**
 * 页面传入的权限检查/申请参数（Gson 解析）
 */
public class CheckPermissionBean {
	private String[] permissions;
	private int requestCode;

	public String[] getPermissions() {
		return permissions;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
