package com.dallario.jspwiki.plugin.authors;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.plugin.WikiPlugin;

import java.util.Map;

/**
 * Meant to list the users that have edited pages in the wiki;
 * currently it only reports that it is not implemented.
 */

public class AuthorsPlugin
    implements WikiPlugin
{
    public String execute( WikiContext context, Map paramMap )
    {
        return "AuthorsPlugin not implemented.";
    }
}
