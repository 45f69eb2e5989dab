package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.redirect.RedirectPlugin;

/**
 * Short-named entry point for {@link RedirectPlugin}.
 */

public class Redirect
    extends RedirectPlugin
{}
