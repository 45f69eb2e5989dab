/*
 * Stand-in for the Visualizer applet, which is a separate jar outside this project; the
 * Visualizer plugin only checks that this class can be loaded.
 */
package com.dallario.visualizer.applet;

public class VisualizerApplet
{
}
