/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

/**
 * The engine and the page that a plugin is being run for.
 */
public class WikiContext
{
    private final WikiEngine m_engine;
    private final WikiPage m_page;

    public WikiContext( WikiEngine engine, WikiPage page )
    {
        m_engine = engine;
        m_page = page;
    }

    public WikiEngine getEngine()
    {
        return m_engine;
    }

    public WikiPage getPage()
    {
        return m_page;
    }
}
