package com.dallario.jspwiki;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.WikiEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A wiki engine on a new folder of pages, set up as the example host sets it up.
 */
public class WikiFixture
{
    /**
     * @param pages file names without ".txt" and their texts, in turn
     * @param settings property names and values, in turn, over the example's defaults
     */
    public static WikiEngine engine( String[] pages, String[] settings )
        throws IOException
    {
        File dir = Files.createTempDirectory( "pages" ).toFile();
        for( int i = 0; i < pages.length; i += 2 )
        {
            Files.write( new File( dir, pages[i] + ".txt" ).toPath(), pages[i + 1].getBytes( "UTF-8" ) );
        }
        Properties properties = new Properties();
        properties.setProperty( "applicationName", "FixtureWiki" + dir.getName() );
        properties.setProperty( "baseURL", "http://127.0.0.1:8080" );
        properties.setProperty( "pageDir", dir.getPath() );
        properties.setProperty( "pluginSearchPath", "com.dallario.jspwiki.plugin" );
        for( int i = 0; i < settings.length; i += 2 )
        {
            properties.setProperty( settings[i], settings[i + 1] );
        }
        return new WikiEngine( properties );
    }

    /**
     * @return the wiki text rendered by the engine as if it stood on the page
     */
    public static String render( WikiEngine engine, String page, String text )
    {
        return engine.textToHTML( new WikiContext( engine, engine.getPage( page ) ), text );
    }

    public static File pageFile( WikiEngine engine, String fileName )
    {
        return new File( engine.getWikiProperties().getProperty( "pageDir" ), fileName + ".txt" );
    }
}
