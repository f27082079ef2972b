/*
 * Plain holder for one product review: author name, time and text, all strings, read by
 * MallCommentAdapter for each row.
 */
package com.minelio.vinuxcow.mall.entity;

/**
 * 商品评论
 */
public class Comment {
	private String name;
	private String time;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
