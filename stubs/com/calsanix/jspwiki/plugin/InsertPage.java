/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki.plugin;

import com.calsanix.jspwiki.WikiContext;
import com.calsanix.jspwiki.WikiEngine;
import com.calsanix.jspwiki.WikiPage;
import com.calsanix.jspwiki.providers.ProviderException;

import java.util.Map;

/**
 * The engine's own plugin that inserts another page: parameters page, section (the number,
 * from 1, of the part between lines of dashes; none or below 1 for the whole page), maxlen
 * (the most characters of text taken) and class (of the DIV around it).
 */
public class InsertPage implements WikiPlugin
{
    public String execute( WikiContext context, Map params )
    {
        WikiEngine engine = context.getEngine();
        String name = (String)params.get( "page" );
        WikiPage page = name == null ? null : engine.getPage( name );
        if( page == null ) return "No such page: " + name;
        String text;
        try
        {
            text = engine.getPageManager().getPageText( page.getName(), page.getVersion() );
        }
        catch( ProviderException e )
        {
            return e.getMessage();
        }
        int section = number( params, "section", -1 );
        if( section > 0 )
        {
            String[] sections = WikiEngine.SECTION_DIVIDER.split( text, -1 );
            text = section <= sections.length ? sections[section - 1] : "";
        }
        int maxlen = number( params, "maxlen", Integer.MAX_VALUE );
        if( maxlen >= 0 && text.length() > maxlen ) text = text.substring( 0, maxlen );
        String cssClass = params.get( "class" ) == null ? "inserted-page" : (String)params.get( "class" );
        return "<div class=\"" + cssClass + "\">" + engine.textToHTML( new WikiContext( engine, page ), text ) + "</div>";
    }

    private static int number( Map params, String name, int fallback )
    {
        String value = (String)params.get( name );
        try
        {
            return value == null ? fallback : Integer.parseInt( value.trim() );
        }
        catch( NumberFormatException e )
        {
            return fallback;
        }
    }
}
