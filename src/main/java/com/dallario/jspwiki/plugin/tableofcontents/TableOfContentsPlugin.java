package com.dallario.jspwiki.plugin.tableofcontents;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.plugin.WikiPlugin;

import java.util.Map;

/** Placeholder for a table of contents plugin; not implemented yet. */
public class TableOfContentsPlugin implements WikiPlugin
{
    /**
     * @see com.calsanix.jspwiki.plugin.WikiPlugin#execute(com.calsanix.jspwiki.WikiContext, java.util.Map)
     */
    public String execute(WikiContext context, Map paramMap)
    {
        // TODO: Awaiting implementation.

        return "TableOfContentsPlugin not implemented.";
    }
}
