package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.ticker.TickerPlugin;

/**
 * Short-named entry point for {@link TickerPlugin}.
 */
public class Ticker
    extends TickerPlugin
{}
