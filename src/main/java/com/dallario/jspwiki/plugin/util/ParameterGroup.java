/*
 * Collects parameters that register themselves on construction and updates them from one map;
 * HashSet order is unspecified and the first exception stops the remaining updates.
 */
package com.dallario.jspwiki.plugin.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ParameterGroup {

	private final Set m_paramSet = new HashSet();
	
	public void add(Parameter param) {
		m_paramSet.add(param);
	}
	
	public void update(Map stringParamMap) throws ParameterException {
		Iterator iter = m_paramSet.iterator();
		while (iter.hasNext()) {
			Parameter param = (Parameter)iter.next();
			param.update(stringParamMap);
		}
	}
}
