/*
 * Result of a permission check or request, serialised for the page; the tests expect its JSON
 * fields in declaration order: requestCode, permissions, allGrant.
 */
package com.dravonex.bean;

/**
 * 权限检查/申请结果（Gson 序列化后交给页面）
 */
public class CheckPermissionResultBean {
	private int requestCode;
	private String[] permissions;
	private boolean allGrant;

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	public void setAllGrant(boolean allGrant) {
		this.allGrant = allGrant;
	}
}
