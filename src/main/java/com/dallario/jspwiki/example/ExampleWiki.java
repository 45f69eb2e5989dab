package com.dallario.jspwiki.example;

import com.calsanix.jspwiki.WikiEngine;
import com.calsanix.jspwiki.auth.UserProfile;
import com.calsanix.jspwiki.auth.WikiAuthenticator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.xmlrpc.WebServer;

/**
 * The example host: does the wiki engine's part for the plugins and the authenticator.
 * <pre>
 * ExampleWiki PROPERTIES PAGE [--serve PORT]
 *     prints the page with its plugin tags run; with --serve it then stays running and
 *     answers wiki.getPageHTML over XML-RPC at http://127.0.0.1:PORT/RPC2/
 * ExampleWiki PROPERTIES --login USER
 *     reads the password from standard input and checks it through the authenticator
 *     class named by the property 'authenticator'
 * </pre>
 */
public class ExampleWiki
{
    private final WikiEngine m_engine;

    public ExampleWiki( WikiEngine engine )
    {
        m_engine = engine;
    }

    /**
     * The XML-RPC method wiki.getPageHTML: the page's HTML as UTF-8 bytes (sent as base64).
     */
    public byte[] getPageHTML( String page )
        throws UnsupportedEncodingException
    {
        String html = m_engine.getHTML( page );
        return ( html == null ? "" : html ).getBytes( "UTF-8" );
    }

    /**
     * Serves the engine's pages over XML-RPC on 127.0.0.1 at the port.
     */
    public static WebServer serve( WikiEngine engine, int port )
        throws Exception
    {
        WebServer server = new WebServer( port, InetAddress.getByName( "127.0.0.1" ) );
        server.addHandler( "wiki", new ExampleWiki( engine ) );
        server.start();
        return server;
    }

    /**
     * Creates the authenticator named in the properties, initializes it with them, and checks
     * the user name and password.
     */
    public static boolean authenticate( Properties properties, String user, String password )
        throws Exception
    {
        WikiAuthenticator authenticator =
            (WikiAuthenticator)Class.forName( properties.getProperty( "authenticator" ) ).newInstance();
        authenticator.initialize( properties );
        return authenticator.authenticate( new UserProfile( user, password ) );
    }

    public static void main( String[] args )
        throws Exception
    {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream( args[0] );
        properties.load( in );
        in.close();
        if( args[1].equals( "--login" ) )
        {
            String password = new BufferedReader( new InputStreamReader( System.in ) ).readLine();
            boolean good = authenticate( properties, args[2], password );
            System.out.println( args[2] + ( good ? " authenticated." : " not authenticated." ) );
            return;
        }
        WikiEngine engine = new WikiEngine( properties );
        String html = engine.getHTML( args[1] );
        System.out.println( html == null ? "No such page: " + args[1] : html );
        if( args.length > 3 && args[2].equals( "--serve" ) )
        {
            serve( engine, Integer.parseInt( args[3] ) );
            System.out.println( "Serving wiki.getPageHTML at http://127.0.0.1:" + args[3] + "/RPC2/" );
            Thread.currentThread().join();
        }
    }
}
