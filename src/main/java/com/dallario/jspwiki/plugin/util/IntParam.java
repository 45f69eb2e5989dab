/*
 * Integer parameter that reports its default until a parsable value is supplied.
 */
package com.dallario.jspwiki.plugin.util;

public class IntParam extends Parameter {
	
	private final int m_default;
	private int m_value;
	
	public IntParam(String name, int defaultValue, boolean required, String description, ParameterGroup group) {
		super(name, required, description, group);
		m_default = defaultValue;
	}

	protected void parseSuppliedValue() throws ParameterException {
		try {
			m_value = Integer.parseInt(getSuppliedValue());
		}
		catch (NumberFormatException e) {
			// The value is trimmed before this, so " 42 " parses, while "4x" throws
			// ParameterException.
			throwBad("Expected an integer.");
		}
	}

	public int get() {
		if (usingDefault()) {
			return m_default;
		}
		return m_value;
	}

}
