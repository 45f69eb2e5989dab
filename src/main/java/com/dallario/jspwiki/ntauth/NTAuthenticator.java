package com.dallario.jspwiki.ntauth;

import com.calsanix.jspwiki.auth.UserProfile;
import com.calsanix.jspwiki.auth.WikiAuthenticator;
import com.calsanix.jspwiki.auth.WikiPrincipal;
import com.calsanix.jspwiki.providers.ProviderException;

import java.util.Properties;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbSession;

import org.apache.log4j.Logger;

/**
 * Authenticates against an NT domain.
 * Requires the JCIFS Library found at HTTP://jcifs.samba.org.
 */
public class NTAuthenticator
    implements WikiAuthenticator
{
    private static final Logger log = Logger.getLogger(NTAuthenticator.class);

    private String m_domainName;
    private String m_domainController;

    /**
     * Called by custom Authenticator strategy classes to attempt to log in the user.
     * @param profile profile to attempt to validate.
     * @return true if it succeeded.
     */
    public boolean authenticate( UserProfile profile )
    {
        // The profile must be a WikiPrincipal. The cast is outside the try, so a
        // ClassCastException reaches the caller.
        String userName = ((WikiPrincipal) profile).getName();
        String userPass = profile.getPassword();
        if( userName == null || userName.length() == 0 )
        {
            // No username specified. Don't even try.
            return false;
        }

        // Stays false unless SmbSession.logon returns normally.
        boolean success = false;
        try
        {
            /* Exists and must be reachable. */
            UniAddress domainController = UniAddress.getByName(m_domainController);
            /* Always the domain name. */
            NtlmPasswordAuthentication credentials =
                new NtlmPasswordAuthentication(m_domainName, userName, userPass);

            /* Throws exception on authentication failure */
            SmbSession.logon(domainController, credentials);

            success = true;
        } catch (SmbAuthException sae) {
            // just fall through w/ success==false
        } catch (Exception e) {
            // Lookup or network failures are logged with the controller and domain, but never the
            // user or password, and count as failure.
            log.warn("Exception caught "+toString(), e);
        }

        return success;
    }

    public String toString()
    {
        return "NTAuthenticator(domainController:'"+m_domainController+"'  domainName:'"+m_domainName+"')";
    }

    /**
     * <P>Initializes the strategy with the properties given to the WikiEngine.</P>
     * @param properties The full set of application properties that were passed to WikiEngine.
     */
    public void initialize(Properties properties)
    {
        // Missing properties become empty strings rather than null.
        m_domainName = properties.getProperty("ntauthenticator.domain.name", "");
        m_domainController = properties.getProperty("ntauthenticator.domain.controller", "");
    }

    /**
     * Returnes <code>false</code> -- NTAuthenticator does not support
     * changing passwords.
     * @return false
     */
    public boolean canChangePasswords()
    {
        return false;
    }

    /**
     * Password changes are not supported.
     * @param psup ignored
     * @param password ignored.
     * @throws ProviderException always
     */
    public void setPassword( UserProfile psup, String password )
        throws ProviderException
    {
        throw new ProviderException( "NTAuthenticator does not support password changes." );
    }
}
