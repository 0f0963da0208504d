/*
 * Twelve private String fields, each with a getter and setter that store and return the same
 * reference; there is no constructor beyond the implicit one, and equals and hashCode are
 * Object's, so two instances holding the same values are still distinct.
 */
package com.ixtalix.ha.ylkq.entity;

/**
 * 登录用户信息：CommonFuc.saveLoginInfo 存入、getLoginInfo 取出的十二项，全部按字符串保存，
 * 不做解析或校验；未设置的项返回 null。
 */
public class UserInfo {

	private String userId;
	private String userName;
	private String passwd;
	private String mail;
	private String realName;
	private String account;
	private String mobile;
	private String isFlag;
	private String userpic;
	private String role;
	private String section;
	/**
	 * userId, role, section and parentid are text like the rest, so a caller comparing or looking
	 * up by them works on the stored string as is.
	 */
	private String parentid;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

}
