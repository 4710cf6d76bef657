/*
 * The 3x3 to-do widget reports the "3x3" size string and the 3x3 flag and turns off both
 * large-logo flags.
 */
package com.cyrazo.androidfree.appwidget;

public class ToDoAppWidgetProvider33 extends ToDoAppWidgetProvider {
	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#getSizeString()
	 */
	@Override
	protected String getSizeString() {
		return "3x3";
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#is3x3()
	 */
	@Override
	protected boolean is3x3() {
		return true;
	}


	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#useLargeCoziLogo()
	 */
	@Override
	protected boolean useLargeCoziLogo() {
		// Both logo flags are false, so the base update passes false for each to cobrandLogos.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.cyrazo.androidfree.appwidget.CoziAppWidgetProvider#useLargeCobrandLogo()
	 */
	@Override
	protected boolean useLargeCobrandLogo() {
		return false;
	}

}
