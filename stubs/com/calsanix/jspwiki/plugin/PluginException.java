/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki.plugin;

/**
 * A plugin failed; the engine shows the message in place of the tag.
 */
public class PluginException extends Exception
{
    public PluginException( String message )
    {
        super( message );
    }
}
