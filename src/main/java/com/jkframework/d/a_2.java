package com.jkframework.d;

// 调试开关: 0 发布, 非0 调试
public class a_2 {
	public static int a = 0;
}
