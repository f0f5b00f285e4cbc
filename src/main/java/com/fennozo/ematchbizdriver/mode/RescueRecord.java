/*
 * Holder for one rescue order as fields with accessors. Nothing validates or converts, so each
 * field keeps its Java default (null, 0 or 0.0f) until a setter sets it. Times stay as strings and
 * are never parsed here.
 */
package com.fennozo.ematchbizdriver.mode;

/**
 * 救援订单
 */
public class RescueRecord {
	private String address;
	private String bdid;
	private String bid;
	private String bvid;
	private String createTime;
	private String mobile;
	private String modifyTime;
	private String remark;
	/**
	 * rid is a long here, while OrderWaitActivity passes order ids as strings.
	 */
	private long rid;
	private float serviceCharge;
	private String serviceItem;
	private String status;
	private String uid;
	private String vecLicenseNum;
	private String vecType;
	/**
	 * x and y are floats, narrower than the double positions SystemConfig keeps.
	 */
	private float x;
	private float y;
	private String feedback;
	private String comment;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBdid(String bdid) {
		this.bdid = bdid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setBvid(String bvid) {
		this.bvid = bvid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public float getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(float serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public String getServiceItem() {
		return serviceItem;
	}

	public void setServiceItem(String serviceItem) {
		this.serviceItem = serviceItem;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVecLicenseNum(String vecLicenseNum) {
		this.vecLicenseNum = vecLicenseNum;
	}

	public String getVecType() {
		return vecType;
	}

	public void setVecType(String vecType) {
		this.vecType = vecType;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
