package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.emailnotifier.EmailNotifierPlugin;

/**
 * Short-named entry point for {@link EmailNotifierPlugin}.
 */

public final class EmailNotifier
    extends EmailNotifierPlugin
{}
