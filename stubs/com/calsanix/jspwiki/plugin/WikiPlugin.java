/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki.plugin;

import com.calsanix.jspwiki.WikiContext;

import java.util.Map;

/**
 * A plugin: the engine creates it and calls execute with the parameters of its tag.
 */
public interface WikiPlugin
{
    /**
     * @return the HTML that takes the place of the tag
     */
    String execute( WikiContext context, Map params )
        throws PluginException;
}
