/*
 * One alias, for the words a new text item starts with.
 */
package v3;

import bradezo.postcard.modern.R;

/**
 * String ids of the resources that the app ships, taken from the R class that aapt makes.
 */
public final class Strings
{
public static final int default_text = R.string.default_text;
}
