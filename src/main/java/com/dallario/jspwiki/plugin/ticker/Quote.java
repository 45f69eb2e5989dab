package com.dallario.jspwiki.plugin.ticker;

/** This class represents a quote. ie. the value of the stock. */
class Quote
{
    private static final long EXPIRATION_DELTA = 1000 * 60 * 1; // 1 minute

    /** This is the ticker symbol. */
    private final String m_symbol;

    /** This is the value. ie. how much is a share. */
    private String m_value;

    /** This is when the value was set. (in millis since the epoch) */
    private long m_timestamp;

    Quote(String symbol, String value)
    {
        m_symbol = symbol.trim ();
        m_value = value.trim ();
        m_timestamp = System.currentTimeMillis ();
    }

    /** Returns the ticker symbol. */
    String getSymbol()
    {
        return (m_symbol);
    }

    /** Returns the value of the stock. */
    String getValue()
    {
        return (m_value);
    }

    /**
     * Return true if the Quote has expired. Before it can be used, it must be updated.
     */
    boolean isExpired()
    {
        long expire = (m_timestamp + EXPIRATION_DELTA);
        long current = System.currentTimeMillis ();

        // If time skewed, expire it for safety.
        if (current < m_timestamp) { return (true); }

        if (expire < current) { return (true); }

        return (false);
    }

    /** Updates the value and timestamp of the quote. */
    void update(String newValue)
    {
        m_value = newValue.trim ();
        m_timestamp = System.currentTimeMillis ();
    }
}
