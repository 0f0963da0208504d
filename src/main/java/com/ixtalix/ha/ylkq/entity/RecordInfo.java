/*
 * Holds one record as a mutable bean in which every field is a String that stays null until its
 * setter runs. Each getter returns the field exactly as stored, with no parsing, checks or
 * defaults.
 */
package com.ixtalix.ha.ylkq.entity;

public class RecordInfo {

	/**
	 * Account, realname and userpic are set independently, so nothing keeps them consistent with
	 * one another.
	 */
	private String account;
	private String realname;
	private String userpic;

	/**
	 * The time and state fields are kept as raw text, so this class enforces no date format or set
	 * of allowed values; callers must parse them before comparing.
	 */
	private String createTime;
	private String qiandaoTime;
	private String qiandaoState;
	private String qiantuiTime;
	private String qiantuiState;
	private String optType;
	private String optState;
	private String optMethod;
	private String dakaType;
	private String optDesc;
	private String address;
	/**
	 * Distance is text even when it holds a number, so comparing it as a string misorders values:
	 * "10" sorts before "9".
	 */
	private String distance;
	private String bleId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getQiandaoTime() {
		return qiandaoTime;
	}

	public void setQiandaoTime(String qiandaoTime) {
		this.qiandaoTime = qiandaoTime;
	}

	public String getQiandaoState() {
		return qiandaoState;
	}

	public void setQiandaoState(String qiandaoState) {
		this.qiandaoState = qiandaoState;
	}

	public String getQiantuiTime() {
		return qiantuiTime;
	}

	public void setQiantuiTime(String qiantuiTime) {
		this.qiantuiTime = qiantuiTime;
	}

	public String getQiantuiState() {
		return qiantuiState;
	}

	public void setQiantuiState(String qiantuiState) {
		this.qiantuiState = qiantuiState;
	}

	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

	public String getOptState() {
		return optState;
	}

	public void setOptState(String optState) {
		this.optState = optState;
	}

	public String getOptMethod() {
		return optMethod;
	}

	public void setOptMethod(String optMethod) {
		this.optMethod = optMethod;
	}

	public String getDakaType() {
		return dakaType;
	}

	public void setDakaType(String dakaType) {
		this.dakaType = dakaType;
	}

	public String getOptDesc() {
		return optDesc;
	}

	public void setOptDesc(String optDesc) {
		this.optDesc = optDesc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBleId() {
		return bleId;
	}

	/**
	 * Like every setter here, this accepts null or an empty string and overwrites the earlier
	 * value without any check.
	 */
	public void setBleId(String bleId) {
		this.bleId = bleId;
	}

}
