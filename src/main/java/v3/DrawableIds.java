/*
 * Two constant aliases that let code in package v3 reach these drawables through one class.
 */
package v3;

import bradezo.postcard.modern.R;

/**
 * Drawable ids of the resources that the app ships, taken from the R class that aapt makes.
 */
public final class DrawableIds
{
public static final int help = R.drawable.help;
public static final int mark = R.drawable.mark;
}
