package com.jkframework.push;

// 推送消息监听
public interface JKPushListener {
	// 收到一条推送: 标题, 内容
	void onMessage(String title, String content);
}
