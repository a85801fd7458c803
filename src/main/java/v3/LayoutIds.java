/*
 * Three aliases that let v3 code reach the start, font-list and levels layouts by one name each.
 */
package v3;

import bradezo.postcard.modern.R;

/**
 * Layout ids of the resources that the app ships, taken from the R class that aapt makes.
 */
public final class LayoutIds
{
public static final int start = R.layout.start;
public static final int chooseFont = R.layout.choose_font;
public static final int levels = R.layout.levels;
}
