/*
 * Aliases for the start view, help button and grid ids, which the tests use to find those views.
 */
package v3;

import bradezo.postcard.modern.R;

/**
 * View ids of the resources that the app ships, taken from the R class that aapt makes.
 */
public final class ViewIds
{
public static final int startView = R.id.startView;
public static final int helpButton = R.id.helpButton;
public static final int grid = R.id.grid;
}
