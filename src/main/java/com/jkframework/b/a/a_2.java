package com.jkframework.b.a;

// 推送消息监听
public interface a_2 {
	// 收到一条推送: 标题, 内容
	void a(String title, String content);
}
