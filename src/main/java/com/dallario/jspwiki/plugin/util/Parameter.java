/*
 * Base for named plugin parameters: the constructor registers with a group, update pulls and trims
 * the string from a map, and subclasses turn it into a typed value through parseSuppliedValue,
 * which their get methods return unless the default is in use.
 */
package com.dallario.jspwiki.plugin.util;

import java.util.Map;

public abstract class Parameter {
	
	private final String m_name;
	private final String m_description;
	private final boolean m_required;

	private boolean m_usingDefault = true;
	private String m_suppliedValue;
	
	
	public Parameter(String name, boolean required, String description, ParameterGroup group) {
		m_name = name;
		m_required = required;
		m_description = description;		
		group.add(this);
	}

	
	public String getSuppliedValue() {
		return m_suppliedValue;
	}
	
	public void throwBad(String extraMessage) throws ParameterException {
		String message = "Bad value '" + getSuppliedValue() + "' for parameter '" + getName() + "'.  ";
		throw new ParameterException(message + extraMessage);
	}
	
	/**
	 * Parses and sets this parameter's value from the given map. May be called more than once.
	 */
	public void update(Map stringParamMap) throws ParameterException {
		String stringValue = (String)stringParamMap.get(getName());
		if (stringValue == null && isRequired()) {
			throw new ParameterException(this);
		}
		if (stringValue == null) {
			// An absent optional name resets to the default even after an earlier value, and
			// leaves an empty supplied value for messages.
			m_suppliedValue = "";
			m_usingDefault = true;
			return;
		}
		m_suppliedValue = stringValue.trim();
		// The default flag clears only after parsing succeeds, so a throwing parse leaves it
		// unchanged.
		parseSuppliedValue();
		m_usingDefault = false;
	}
	
	protected abstract void parseSuppliedValue() throws ParameterException;
	
	public boolean usingDefault() {
		return m_usingDefault;
	}
	
	public String describe() {
		String message = getName();
		message += " - " + (isRequired() ? "REQUIRED" : "OPTIONAL");
		message += " - "  + getDescription();
		return message;
	}
	
	public String getDescription() {
		return m_description;
	}

	public String getName() {
		return m_name;
	}


	public boolean isRequired() {
		return m_required;
	}
}
