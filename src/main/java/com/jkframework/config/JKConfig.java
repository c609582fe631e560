package com.jkframework.config;

public class JKConfig {
	// 调试开关: 0 发布, 非0 调试
	public static int debug = 0;
}
