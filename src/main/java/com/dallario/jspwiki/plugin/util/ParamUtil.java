package com.dallario.jspwiki.plugin.util;

import java.util.Map;

import org.apache.log4j.Logger;

public class ParamUtil {

	/**
	 * Retrieve a named parameter from the given map.
	 * @param log					Logger to provide warnings into or null.
	 * @param paramMap				See WikiPlugin API. 
	 * @param paramName				The parameter name. 
	 * @param paramDefault			A default value to use if null or invalid.
	 * @return						The parameter value.
	 */
	public static int getInteger(Logger log, Map paramMap, String paramName, int paramDefault) {
		if (!paramMap.containsKey(paramName)) {
			if (log != null) log.debug("Parameter '" + paramName + "' not provided, using default value: " + paramDefault);
			return paramDefault;
		}
		Object value = paramMap.get(paramName);
		if (!(value instanceof String)) {
			if (log != null) log.warn("Parameter '" + paramName + "' is not a String value, using default value: " + paramDefault);
			return paramDefault;
		}
		// The nice bit - now we know we are dealing with a String of some kind.
		int retval = paramDefault;
		try {
			retval = Integer.parseInt((String)value);
		}
		catch (NumberFormatException nfe) {
			if (log != null) log.warn("Parameter '" + paramName + "' is not a parsable to an integer value, using default value: " + paramDefault);
		}
		if (log != null) log.info("Parameter '" + paramName + "' now set to: " + retval);
		return retval;
	}
	
	/**
	 * Retrieve a named parameter from the given map.
	 * @param log					Logger to provide warnings into or null.
	 * @param paramMap				See WikiPlugin API. 
	 * @param paramName				The parameter name. 
	 * @param paramDefault			A default value to use if null or invalid.
	 * @return						The parameter value.
	 */
	public static String getString(Logger log, Map paramMap, String paramName, String paramDefault) {
		if (!paramMap.containsKey(paramName)) {
			if (log != null) log.debug("Parameter '" + paramName + "' not provided, using default value: " + paramDefault);
			return paramDefault;
		}
		Object value = paramMap.get(paramName);
		if (!(value instanceof String)) {
			if (log != null) log.warn("Parameter '" + paramName + "' is not a String value, using default value: " + paramDefault);
			return paramDefault;
		}
		// The nice bit - now we know we are dealing with a String of some kind.
		String sval = (String)value;
		sval = sval.trim();
		if (log != null) log.info("Parameter '" + paramName + "' now set to: " + sval);
		return sval;
	}
	
	/**
	 * Retrieve a named parameter from the given map.
	 * true   must be "true", "on" or "yes"
	 * anything else is false
	 * @param log					Logger to provide warnings into or null.
	 * @param paramMap				See WikiPlugin API. 
	 * @param paramName				The parameter name. 
	 * @param paramDefault			A default value to use if null or invalid.
	 * @return						The parameter value.
	 */
	public static boolean getBoolean(Logger log, Map paramMap, String paramName, boolean paramDefault) {
		if (!paramMap.containsKey(paramName)) {
			if (log != null) log.debug("Parameter '" + paramName + "' not provided, using default value: " + paramDefault);
			return paramDefault;
		}
		Object value = paramMap.get(paramName);
		if (!(value instanceof String)) {
			if (log != null) log.warn("Parameter '" + paramName + "' is not a String value, using default value: " + paramDefault);
			return paramDefault;
		}
		// The nice bit - now we know we are dealing with a String of some kind.
		String sval = (String)value;
		sval = sval.trim();
		boolean bval = false;
		bval |= sval.equalsIgnoreCase("true");
		bval |= sval.equalsIgnoreCase("on");
		bval |= sval.equalsIgnoreCase("yes");
		if (log != null) log.info("Parameter '" + paramName + "' now set to: " + bval);
		return bval;
	}

}
