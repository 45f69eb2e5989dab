/*
 * Runs NTAuthenticator, the example host's login path and the interactive JcifsDemo against a
 * Samba server that the suite configures in a temporary folder and starts once before all tests,
 * then kills by its pid file afterwards. startSamba writes an smb.conf that keeps every state
 * folder under the temporary folder and binds only to the loopback interface, registers the test
 * user with a known password, launches smbd and waits until port 445 accepts connections. Each
 * test builds its own authenticator from domain and controller properties, so tests share only the
 * running server and the user account.
 */
package com.dallario.jspwiki.ntauth;

import com.calsanix.jspwiki.auth.UserProfile;
import com.calsanix.jspwiki.providers.ProviderException;
import com.dallario.jspwiki.example.ExampleWiki;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * NTAuthenticator and JcifsDemo against a throwaway Samba domain controller on 127.0.0.1,
 * which the suite starts (it needs Debian's samba package and root).
 */
public class NTAuthenticatorTest extends TestCase
{
    /**
     * Workgroup written into smb.conf and the domain name given to every authenticator and to the
     * demo, so both sides use the same name.
     */
    private static final String DOMAIN = "WIKIDOM";
    /**
     * Account that startSamba creates if needed and registers with PASSWORD through smbpasswd;
     * every successful-login assertion depends on this pair.
     */
    private static final String USER = "wikiuser";
    private static final String PASSWORD = "Secret123";

    /**
     * Temporary folder holding smb.conf and the server's state; set in startSamba and read again
     * in tearDown to find the pid file.
     */
    private static File c_sambaDir;

    public static Test suite()
    {
        // Wrapping the suite in a TestSetup starts the server once for all tests instead of once
        // per test, so port 445 is taken only once.
        return new TestSetup( new TestSuite( NTAuthenticatorTest.class ) )
        {
            protected void setUp() throws Exception
            {
                startSamba();
            }

            protected void tearDown() throws Exception
            {
                // The pid directory is set in smb.conf to a folder under c_sambaDir, so the
                // daemon's pid is read from there; it is trimmed so no surrounding whitespace ends
                // up in the kill arguments.
                NTAuthenticatorTest.run( "kill " + new String( Files.readAllBytes( new File( c_sambaDir, "pid/smbd.pid" ).toPath() ) ).trim(), null );
            }
        };
    }

    private static void startSamba() throws Exception
    {
        // Checked first so a machine without smbd fails with the install hint rather than with a
        // failed process start later.
        assertTrue( "Debian's samba package is needed: apt-get install samba", new File( "/usr/sbin/smbd" ).exists() );
        c_sambaDir = Files.createTempDirectory( "samba" ).toFile();
        String dir = c_sambaDir.getPath();
        // The config enables the NT1 protocol and NTLM authentication and binds only to lo; the
        // passdb and log paths are placed inside the temporary folder.
        StringBuffer conf = new StringBuffer( "[global]\nworkgroup = " + DOMAIN + "\nserver role = standalone server\n"
            + "server min protocol = NT1\nntlm auth = yes\ninterfaces = lo\nbind interfaces only = yes\n"
            + "passdb backend = tdbsam:" + dir + "/private/passdb.tdb\nlog file = " + dir + "/log\n" );
        // Each of these folders is created under c_sambaDir and then named in smb.conf, so the
        // server writes nothing outside the temporary folder.
        String[] dirs = { "private", "lock", "state", "cache", "pid" };
        for( int i = 0; i < dirs.length; i++ )
        {
            new File( c_sambaDir, dirs[i] ).mkdir();
            // The first entry is written as 'private dir', the others take the ' directory'
            // suffix, e.g. 'lock directory = <dir>/lock'.
            conf.append( ( i == 0 ? "private dir" : dirs[i] + " directory" ) + " = " + dir + "/" + dirs[i] + "\n" );
        }
        Files.write( new File( c_sambaDir, "smb.conf" ).toPath(), conf.toString().getBytes( "UTF-8" ) );
        // A Samba account needs an existing system user; id exits nonzero when it is missing, and
        // only then is one added with useradd -M, which creates no home folder.
        if( run( "id " + USER, null ) != 0 ) run( "useradd -M " + USER, null );
        // smbpasswd -s reads the new password twice from standard input, hence the doubled line;
        // -a adds the user to the tdbsam database named in the config.
        assertEquals( 0, run( "smbpasswd -c " + dir + "/smb.conf -s -a " + USER, PASSWORD + "\n" + PASSWORD + "\n" ) );
        // With -D smbd detaches, so this run returns once the daemon is launched, not when it
        // stops.
        assertEquals( "smbd did not start; is another one on port 445?", 0, run( "smbd -s " + dir + "/smb.conf -D", null ) );
        // Polls the SMB port every 100 ms; tries 0 through 100 sleep and retry, and at try 101,
        // about ten seconds in, the IOException propagates and setUp fails.
        for( int tries = 0; ; tries++ )
        {
            try
            {
                new Socket( "127.0.0.1", 445 ).close();
                return;
            }
            catch( java.io.IOException e )
            {
                if( tries > 100 ) throw e;
                Thread.sleep( 100 );
            }
        }
    }

    /**
     * Splits the command on single spaces, so no argument may contain a space; stderr is merged
     * into stdout and drained to the end before waitFor, so output cannot fill the pipe and stall
     * the process. Returns the exit code.
     */
    static int run( String command, String input ) throws Exception
    {
        Process p = new ProcessBuilder( command.split( " " ) ).redirectErrorStream( true ).start();
        if( input != null ) p.getOutputStream().write( input.getBytes( "UTF-8" ) );
        // Closing stdin even when there is no input gives the process end of file instead of
        // leaving it waiting for more.
        p.getOutputStream().close();
        while( p.getInputStream().read() != -1 ) { }
        return p.waitFor();
    }

    /**
     * Builds and initializes an authenticator directly, bypassing the host, for whichever
     * controller address the test names.
     */
    private NTAuthenticator authenticator( String controller )
    {
        Properties properties = new Properties();
        properties.setProperty( "ntauthenticator.domain.name", DOMAIN );
        properties.setProperty( "ntauthenticator.domain.controller", controller );
        NTAuthenticator authenticator = new NTAuthenticator();
        authenticator.initialize( properties );
        return authenticator;
    }

    public void testTheHostLogsInThroughTheConfiguredAuthenticator() throws Exception
    {
        Properties properties = new Properties();
        properties.setProperty( "authenticator", "com.dallario.jspwiki.ntauth.NTAuthenticator" );
        properties.setProperty( "ntauthenticator.domain.name", DOMAIN );
        properties.setProperty( "ntauthenticator.domain.controller", "127.0.0.1" );
        // ExampleWiki.authenticate loads the class named by 'authenticator' and initializes it
        // with the same Properties, so the ntauthenticator keys must sit beside that key.
        assertTrue( ExampleWiki.authenticate( properties, USER, PASSWORD ) );
        assertFalse( ExampleWiki.authenticate( properties, USER, "wrong" ) );
    }

    public void testEmptyUserOrUnreachableControllerFails()
    {
        assertFalse( authenticator( "127.0.0.1" ).authenticate( new UserProfile( "", PASSWORD ) ) );
        assertFalse( authenticator( "127.0.0.1" ).authenticate( new UserProfile( null, PASSWORD ) ) );
        assertFalse( authenticator( "127.0.0.2" ).authenticate( new UserProfile( USER, PASSWORD ) ) );
    }

    public void testPasswordsCannotBeChanged()
    {
        NTAuthenticator authenticator = authenticator( "127.0.0.1" );
        // The flag and the call agree: setPassword is expected to throw ProviderException with
        // exactly this message rather than return.
        assertFalse( authenticator.canChangePasswords() );
        try
        {
            authenticator.setPassword( new UserProfile( USER, PASSWORD ), "new" );
            fail();
        }
        catch( ProviderException e )
        {
            assertEquals( "NTAuthenticator does not support password changes.", e.getMessage() );
        }
    }

    private String jcifsDemo( String password )
    {
        // JcifsDemo.main reads its answers from System.in and prints to System.out, so both are
        // swapped for the call and restored in finally, even if main throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try
        {
            // Answers in the demo's question order: controller, domain, user and password, each on
            // its own line.
            System.setIn( new ByteArrayInputStream( ( "127.0.0.1\n" + DOMAIN + "\n" + USER + "\n" + password + "\n" ).getBytes() ) );
            System.setOut( new PrintStream( printed ) );
            JcifsDemo.main( new String[0] );
        }
        finally
        {
            System.setIn( in );
            System.setOut( out );
        }
        return printed.toString();
    }

    public void testJcifsDemo()
    {
        String questions = "Domain Controller?\nDomain Name?\nUsername?\nPassword?\n";
        // The captured output is the four prompts, each on its own line, followed by the result
        // line exactly as the demo prints it.
        assertEquals( questions + "Sucessfully authenticated.\n", jcifsDemo( PASSWORD ) );
        assertEquals( questions + "Authentication failed.\n", jcifsDemo( "wrong" ) );
    }
}
