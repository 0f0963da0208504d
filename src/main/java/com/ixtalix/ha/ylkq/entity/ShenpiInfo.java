/*
 * Each value is a private String field written by a setter and, except userId, read back by a
 * getter that returns the same reference. Fields are independent: nothing links auditUser to
 * auditUserRealName or auditUserPic, or the apply fields to one another, so each must be set on
 * its own. Only the implicit no-argument constructor exists, and equals and hashCode are not
 * overridden, so instances compare by identity.
 */
package com.ixtalix.ha.ylkq.entity;

/**
 * 请假/审批单信息：列表接口返回的每一项，全部按字符串保存，不做解析或校验；
 * 未设置的项返回 null。userId 只被写入，没有调用方读取它。
 */
public class ShenpiInfo {

	private String userId;
	private String account;
	private String userpic;
	private String realname;
	private String applyId;
	/**
	 * applyStarttime, applyEndtime and applyTimeTotal are separate text values; the total is not
	 * computed from the two times, so a caller setting one must set the others to keep them
	 * consistent.
	 */
	private String applyStarttime;
	private String applyEndtime;
	private String applyType;
	private String applyDesc;
	/**
	 * auditState is text, so any comparison against state codes is done by callers on the exact
	 * string stored here.
	 */
	private String auditState;
	private String applyTimeTotal;
	private String applyTime;
	private String auditUser;
	/**
	 * commintTime, applyTime, overTime and auditTime are likewise unrelated text values with no
	 * shared format enforced.
	 */
	private String commintTime;
	private String auditUserPic;
	private String overTime;
	private String auditUserRealName;
	private String auditDesc;
	private String auditTime;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getApplyStarttime() {
		return applyStarttime;
	}

	public void setApplyStarttime(String applyStarttime) {
		this.applyStarttime = applyStarttime;
	}

	public String getApplyEndtime() {
		return applyEndtime;
	}

	public void setApplyEndtime(String applyEndtime) {
		this.applyEndtime = applyEndtime;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getApplyDesc() {
		return applyDesc;
	}

	public void setApplyDesc(String applyDesc) {
		this.applyDesc = applyDesc;
	}

	public String getAuditState() {
		return auditState;
	}

	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}

	public String getApplyTimeTotal() {
		return applyTimeTotal;
	}

	public void setApplyTimeTotal(String applyTimeTotal) {
		this.applyTimeTotal = applyTimeTotal;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(String auditUser) {
		this.auditUser = auditUser;
	}

	public String getCommintTime() {
		return commintTime;
	}

	public void setCommintTime(String commintTime) {
		this.commintTime = commintTime;
	}

	public String getAuditUserPic() {
		return auditUserPic;
	}

	public void setAuditUserPic(String auditUserPic) {
		this.auditUserPic = auditUserPic;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public String getAuditUserRealName() {
		return auditUserRealName;
	}

	public void setAuditUserRealName(String auditUserRealName) {
		this.auditUserRealName = auditUserRealName;
	}

	public String getAuditDesc() {
		return auditDesc;
	}

	public void setAuditDesc(String auditDesc) {
		this.auditDesc = auditDesc;
	}

	public String getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}

}
