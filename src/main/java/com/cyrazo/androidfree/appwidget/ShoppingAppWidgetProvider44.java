/*
 * The 4x4 shopping widget reports the "4x4" size string and the 4x4 flag and turns on both
 * large-logo flags.
 */
package com.cyrazo.androidfree.appwidget;

public class ShoppingAppWidgetProvider44 extends ShoppingAppWidgetProvider {
	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#getSizeString()
	 */
	@Override
	protected String getSizeString() {
		return "4x4";
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#is4x4()
	 */
	@Override
	protected boolean is4x4() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#useLargeCoziLogo()
	 */
	@Override
	protected boolean useLargeCoziLogo() {
		// Both logo flags are true, so the base update passes true for each to cobrandLogos.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#useLargeCobrandLogo()
	 */
	@Override
	protected boolean useLargeCobrandLogo() {
		return true;
	}
}
