/*
 * Carries an error message that AggregatePlugin emits as its whole output.
 */
package com.dallario.jspwiki.plugin.agregate;

public class AggregatePluginException extends Exception
{
    public AggregatePluginException(String message) {
        super(message);
    }
}
