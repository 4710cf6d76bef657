package com.cyrazo.android.util;

/** 
 * This class is a reference to each Cobranding variant. Reference happen throughout code base.
 */
public class Cobrands
{
    /**
     * Identifiers for each cobranded variant of the app.
     */
    public static final String COZI = "COZI";
    public static final String TMOBILE = "TMOBILE";
    public static final String USCELLULAR = "USCELLULAR";
}
