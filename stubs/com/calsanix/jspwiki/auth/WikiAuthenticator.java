/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki.auth;

import com.calsanix.jspwiki.providers.ProviderException;

import java.util.Properties;

/**
 * Checks user credentials for the engine, which creates the class named in its settings.
 */
public interface WikiAuthenticator
{
    /** Called once with the engine's properties. */
    void initialize( Properties properties );

    /** @return true when the profile's name and password are good */
    boolean authenticate( UserProfile profile );

    boolean canChangePasswords();

    void setPassword( UserProfile profile, String password )
        throws ProviderException;
}
