package org.ixvatro.common.error;

/**
 * The status, code and description of a server response. The no-argument form describes a
 * response without error.
 */
public class CommonErrorDescriptor {

	public static final String STATUS_FAILED = "failed";

	private String mStatus;
	private int mCode;
	private String mDesc;

	public CommonErrorDescriptor() {
		this("", 0, "");
	}

	public CommonErrorDescriptor(String status, int code, String desc) {
		this.mStatus = status;
		this.mCode = code;
		this.mDesc = desc;
	}

	/**
	 * A "failed" status or an HTTP-style error code (400 and up) is an error.
	 */
	public boolean hasError() {
		return STATUS_FAILED.equalsIgnoreCase(this.mStatus) || this.mCode >= 400;
	}
}
