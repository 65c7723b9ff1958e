/*
 * Exception for a rejected configuration value; it keeps the attribute name, value and validation
 * message as fields, while the superclass gets an ErrorCode and an assembled message.
 */
package com.zoho.security.config.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

public class ConfigValidationException extends GeneralException {

	private final String attributeName;
	private final Object value;
	private final String validationErrorMessage;
	
	/**
	 * A null value leaves out the quoted part and a null message leaves out the suffix, so value
	 * x, attribute a and message m give: Invalid value "x" for configuration attribute "a": m.
	 */
	public ConfigValidationException(ErrorCode code, String attributeName, Object value, String validationErrorMessage, Throwable cause) {
		super(
				code,
				"Invalid value " + (value == null ? "" : ("\""+value+"\" ")) + "for configuration attribute \"" + attributeName + "\"" + (validationErrorMessage==null ? "" : (": " + validationErrorMessage)),
				cause);
		this.attributeName = attributeName;
		this.value = value;
		this.validationErrorMessage = validationErrorMessage;
	}

	/**
	 * Attribute and value stay null here, so their getters return null.
	 */
	public ConfigValidationException(ErrorCode code, String validationErrorMessage) {
		super(code,"Invalid configuration: " + (validationErrorMessage==null ? "" : validationErrorMessage), null);
		this.attributeName = null;
		this.value = null;
		this.validationErrorMessage = validationErrorMessage;
	}

    public ConfigValidationException(ErrorCode code, String attributeName, Object value, String validationErrorMessage) {
        this(code, attributeName, value, validationErrorMessage, null);
    }
	
	public String getAttributeName() {
		return attributeName;
	}
	
	public Object getValue() {
		return value;
	}

	public String getValidationErrorMessage() {
		return validationErrorMessage;
	}
	
}
