/*
 * Signals a bad or missing parameter, reusing the parameter's describe text.
 */
package com.dallario.jspwiki.plugin.util;

public class ParameterException extends Exception {

	public ParameterException(String message) {
		super(message);
	}
	
	public ParameterException(Parameter parameter) {
		super(parameter.describe());
	}
}
