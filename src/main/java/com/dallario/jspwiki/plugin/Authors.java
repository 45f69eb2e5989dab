package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.authors.AuthorsPlugin;

/**
 * Short-named entry point for {@link AuthorsPlugin}.
 */

public class Authors
    extends AuthorsPlugin
{}
