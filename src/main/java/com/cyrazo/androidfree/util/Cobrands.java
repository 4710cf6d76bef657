package com.cyrazo.androidfree.util;

/**
 * A list of constants to define different cobrands
 *
 */
public class Cobrands {
    // cobrand constants
    public static final String COZI = "COZI";
    /**
     * Cobrand identifiers are compared as plain strings, so each value must stay exactly as
     * written.
     */
    public static final String USCELLULAR = "USCELLULAR";
    public static final String TMOBILE = "TMOBILE";
}
