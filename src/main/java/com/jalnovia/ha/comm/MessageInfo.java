/*
 * Five private String fields behind getter and setter pairs that store and return the same
 * reference, with no validation, defaults or overridden equality, so instances compare by
 * identity.
 */
package com.jalnovia.ha.comm;

/**
 * 消息/公告信息：编号、类型、标题、时间、内容，全部按字符串保存；未设置的项返回 null。
 */
public class MessageInfo {

	private String id;
	private String msgType;
	private String title;
	private String time;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
