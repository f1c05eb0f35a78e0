/*
 * A mutable holder for the fields of an error, with getters and setters over private fields.
 * details_ is a list of the same type, so responses can nest. code_ and message_ start empty,
 * details_ starts as an empty list, and innerDetails_, language_ and target_ start null.
 */
package com.sap.xscript.data;

public class ErrorResponse {

	public String getCode() {
		return code_;
	}

	public ErrorResponseList getDetails() {
		return details_;
	}

	public String getInnerDetails() {
		return innerDetails_;
	}

	public String getLanguage() {
		return language_;
	}

	public String getMessage() {
		return message_;
	}

	public String getTarget() {
		return target_;
	}

	public void setCode(String value) {
		code_ = value;
	}

	public void setDetails(ErrorResponseList details) {
		details_ = details;
	}

	public void setInnerDetails(String innerDetails) {
		innerDetails_ = innerDetails;
	}

	public void setLanguage(String value) {
		language_ = value;
	}

	public void setMessage(String value) {
		message_ = value;
	}

	public void setTarget(String value) {
		target_ = value;
	}

	private String code_ = "";
	private ErrorResponseList details_ = new ErrorResponseList();
	private String innerDetails_;
	private String language_;
	private String message_ = "";
	private String target_;
}
