/*
 * Holds the shell's configuration strings as public fields with no behavior.
 */
package com.drarolix;

/**
 * 外壳配置项
 */
public class ShellConfig {
	public String ServerUrl;
	public String ResourcesPath;//资源路径
	public String HotPushUrl;
	public String PushServerUrl;//推送地址
	
}
