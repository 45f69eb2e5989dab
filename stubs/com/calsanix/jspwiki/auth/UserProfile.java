/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki.auth;

/**
 * A user who is logging in: the name and the password given.
 */
public class UserProfile extends WikiPrincipal
{
    private final String m_password;

    public UserProfile( String name, String password )
    {
        super( name );
        m_password = password;
    }

    public String getPassword()
    {
        return m_password;
    }
}
