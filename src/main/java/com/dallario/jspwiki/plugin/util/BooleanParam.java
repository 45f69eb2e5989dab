/*
 * Boolean parameter that reports its default until update supplies a value.
 */
package com.dallario.jspwiki.plugin.util;

public class BooleanParam extends Parameter {

	private final boolean m_default;
	private boolean m_value;

	
	public BooleanParam(String name, boolean defaultValue, boolean required, String description, ParameterGroup group) {
		super(name, required, description, group);
		m_default = defaultValue;
	}

	/**
	 * Accepts true, on, yes
	 */
	protected void parseSuppliedValue() {
		// Case-insensitive true, on or yes give true; any other text, including empty, gives false
		// without throwing.
		boolean boolValue = false;
		boolValue |= getSuppliedValue().equalsIgnoreCase("true");
		boolValue |= getSuppliedValue().equalsIgnoreCase("on");
		boolValue |= getSuppliedValue().equalsIgnoreCase("yes");
		m_value = boolValue;
	}
	
	public boolean get() {
		if (usingDefault()) {
			return m_default;
		}
		return m_value;
	}
}
