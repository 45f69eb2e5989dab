/*
 * Stand-in for the wiki engine's own class: the wiki engine (the host that loads these
 * plugins) is not part of this project, so only what the plugins use is here.
 */
package com.calsanix.jspwiki;

/**
 * Text helpers.
 */
public class TextUtil
{
    /**
     * Replaces every occurrence of src in orig by dest.
     */
    public static String replaceString( String orig, String src, String dest )
    {
        if( orig == null ) return null;
        return orig.replace( src, dest );
    }
}
