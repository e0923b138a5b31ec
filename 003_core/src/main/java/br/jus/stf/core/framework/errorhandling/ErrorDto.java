/*
 * Describes one error inside an ApiErrorDto: an internal code, a user message, optional details
 * and the name of the field or object it concerns. There are no setters, so values are fixed at
 * construction. The shorter constructors set the missing trailing values to null, and @JsonInclude
 * then leaves them out of the JSON.
 */
package br.jus.stf.core.framework.errorhandling;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ErrorDto {

	private String internalCode;

	private String userMessage;

	private String moreDetails;

	private String targetName;

	public ErrorDto(String internalCode, String userMessage, String moreDetails, String targetName) {
		this.internalCode = internalCode;
		this.userMessage = userMessage;
		this.moreDetails = moreDetails;
		this.targetName = targetName;
	}

	public ErrorDto(String internalCode, String userMessage) {
		this(internalCode, userMessage, null, null);
	}

	public ErrorDto(String internalCode, String userMessage, String moreDetails) {
		this(internalCode, userMessage, moreDetails, null);
	}

	public String getInternalCode() {
		return internalCode;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public String getMoreDetails() {
		return moreDetails;
	}

	public String getTargetName() {
		return targetName;
	}

}
