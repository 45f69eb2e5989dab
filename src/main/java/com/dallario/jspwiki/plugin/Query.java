package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.query.QueryPlugin;

/**
 * Short-named entry point for {@link QueryPlugin}.
 */
public class Query
    extends QueryPlugin
{}
