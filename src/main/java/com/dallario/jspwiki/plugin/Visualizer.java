package com.dallario.jspwiki.plugin;

import com.dallario.jspwiki.plugin.visualizer.VisualizerPlugin;

/**
 * Short-named entry point for {@link VisualizerPlugin}.
 */
public class Visualizer
    extends VisualizerPlugin
{}
