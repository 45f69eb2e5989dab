/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

/**
 * Page provider constants.
 */
public interface WikiProvider
{
    /** Asks for the newest version of a page. */
    int LATEST_VERSION = -1;
}
