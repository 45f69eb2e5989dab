package com.dallario.jspwiki.plugin.query;

import java.util.Collection;

/**
 * Something used by an Operator to evaluate one Expression.
 */
public interface ReferenceInfoProvider
{
    /**
     * Term passes this to its Modifier, which looks up references by bare page name.
     */
    public Collection getRefersTo(String page_name);
    public Collection getReferredBy(String page_name);
}
