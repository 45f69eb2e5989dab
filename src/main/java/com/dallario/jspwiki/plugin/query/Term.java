/*
 * Holds a bracketed page name from a query and tests a candidate page against its bare name
 * through a modifier, with IS used when no modifier is given.
 */
package com.dallario.jspwiki.plugin.query;

import com.dallario.jspwiki.plugin.query.operators.Modifier;
import com.dallario.jspwiki.plugin.query.operators.Operator;

/**
 * The bracketed name of a wiki page referenced in a query.
 */
 class Term implements Operand
 {
    private final String m_bracketedName;
    private String       m_bareName;
    
    Term(String pageName)
    {
        m_bracketedName = pageName;
        // Drops the first and last characters, so "[Hub]" becomes "Hub"; a name shorter than two
        // characters makes substring throw.
        m_bareName = pageName.substring(1, pageName.length()-1);
    }
    
    public String toString()
    {
        return m_bracketedName;
    }

    public boolean evaluate(Modifier modifier, ReferenceInfoProvider refInfoProvider, String pageName)
    {
        if(pageName == null) return false;
        if(modifier == null) modifier = (Modifier) Operator.IS;
        return modifier.evaluate(refInfoProvider, pageName, m_bareName);
    }
 }
