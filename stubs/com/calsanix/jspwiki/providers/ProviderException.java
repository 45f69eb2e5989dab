/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki.providers;

/**
 * A page or user store could not do what was asked.
 */
public class ProviderException extends Exception
{
    public ProviderException( String message )
    {
        super( message );
    }
}
