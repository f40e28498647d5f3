/*
 * Carries the fields of one parsed push message; toString prints pushModle, message and
 * resultValue but leaves out WardCode.
 */
package com.dravonex.utils.pushServer;

/**
 * 
 * 类的用途：消息存储bean
 */
public class PushInfoEntity {
	public String pushModle;
	public String message;
	public String resultValue;
	public String WardCode;//科室编码
	@Override
	public String toString() {
		return "[pushModle=" + pushModle + ", message=" + message
				+ ", resultValue=" + resultValue + "]";
	}
}
