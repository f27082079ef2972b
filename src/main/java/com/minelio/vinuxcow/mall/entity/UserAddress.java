/*
 * Holds one delivery address record: address text, recipient name, phone, post id, express name
 * and the address id. address has a setter but no getter, so it can be set here but not read back;
 * each other field has both.
 */
package com.minelio.vinuxcow.mall.entity;

/**
 * 收货地址（邮局）
 */
public class UserAddress {
	private String address;
	private String name;
	private String tellphone;
	private String postId;
	private String expressName;
	/**
	 * The id is kept as a String, so any comparison is textual.
	 */
	private String userAddressId;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTellphone() {
		return tellphone;
	}

	public void setTellphone(String tellphone) {
		this.tellphone = tellphone;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(String userAddressId) {
		this.userAddressId = userAddressId;
	}
}
