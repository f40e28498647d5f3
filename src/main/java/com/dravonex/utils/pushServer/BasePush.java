package com.dravonex.utils.pushServer;

/**
 * 
 * 类的用途：公共接口
 */
public interface BasePush {
	/**
	 * 推送信息内容
	 */
	public void handlerMsg(PushInfoEntity item);
}
