package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.transclude.TranscludePlugin;

/**
 * Short-named entry point for {@link TranscludePlugin}.
 */
public class Transclude
    extends TranscludePlugin
{}
