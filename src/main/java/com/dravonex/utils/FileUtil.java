/*
 * Loads the bundled ShellConfig.json from the app's assets as UTF-8 and parses it with Gson into a
 * ShellConfig. Any failure, such as a missing file or malformed JSON, returns null, so callers
 * must handle null.
 */
package com.dravonex.utils;

import android.content.Context;

import com.drarolix.ShellConfig;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 文件工具
 */
public class FileUtil {
	/** 随安装包发布的外壳配置文件（assets） */
	public static final String SHELL_CONFIG = "ShellConfig.json";

	/** 读取外壳配置，没有配置文件时返回null */
	public static ShellConfig getShellConfig(Context context) {
		try (Reader reader = new InputStreamReader(context.getAssets().open(SHELL_CONFIG), "UTF-8")) {
			return new Gson().fromJson(reader, ShellConfig.class);
		} catch (Exception e) {
			return null;
		}
	}
}
