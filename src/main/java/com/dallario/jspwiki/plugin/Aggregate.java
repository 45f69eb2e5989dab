package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.agregate.AggregatePlugin;

/**
 * Short-named entry point for {@link AggregatePlugin}.
 */
public class Aggregate
    extends AggregatePlugin
{
}
