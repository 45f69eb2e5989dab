/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki.auth;

import java.security.Principal;

/**
 * A named user.
 */
public class WikiPrincipal implements Principal
{
    private final String m_name;

    public WikiPrincipal( String name )
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
