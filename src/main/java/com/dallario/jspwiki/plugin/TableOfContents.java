package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.tableofcontents.TableOfContentsPlugin;

/**
 * Short-named entry point for {@link TableOfContentsPlugin}.
 */

public class TableOfContents
    extends TableOfContentsPlugin
{}
