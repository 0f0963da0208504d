/*
 * Each value sits in its own private String field behind a getter and setter pair that store and
 * return the same reference. There is only the implicit no-argument constructor, and equals and
 * hashCode are not overridden, so two instances holding equal text still compare unequal.
 */
package com.ixtalix.ha.ylkq.entity;

/**
 * 抽奖活动信息：活动列表（param_*、时间、点数范围、规则）和抽奖结果（账号、姓名、
 * 点数、时间）共用这一个类，全部按字符串保存，不做解析或校验；未设置的项返回 null。
 */
public class ActivityInfo {

	private String paramId;
	private String paramName;
	private String paramDesc;
	private String paramState;
	/**
	 * startTime and endTime carry no format of their own; whatever text is set is kept, and
	 * nothing orders start before end.
	 */
	private String startTime;
	private String endTime;
	/**
	 * minNumber and maxNumber are text, so numeric use needs parsing by the caller, and nothing
	 * here keeps min at or below max.
	 */
	private String minNumber;
	private String maxNumber;
	private String ruleType;
	private String activityAccount;
	private String userRealname;
	private String activityResult;
	private String activityTime;

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamDesc() {
		return paramDesc;
	}

	public void setParamDesc(String paramDesc) {
		this.paramDesc = paramDesc;
	}

	public String getParamState() {
		return paramState;
	}

	public void setParamState(String paramState) {
		this.paramState = paramState;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getMinNumber() {
		return minNumber;
	}

	public void setMinNumber(String minNumber) {
		this.minNumber = minNumber;
	}

	public String getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(String maxNumber) {
		this.maxNumber = maxNumber;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getActivityAccount() {
		return activityAccount;
	}

	public void setActivityAccount(String activityAccount) {
		this.activityAccount = activityAccount;
	}

	public String getUserRealname() {
		return userRealname;
	}

	public void setUserRealname(String userRealname) {
		this.userRealname = userRealname;
	}

	public String getActivityResult() {
		return activityResult;
	}

	public void setActivityResult(String activityResult) {
		this.activityResult = activityResult;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

}
