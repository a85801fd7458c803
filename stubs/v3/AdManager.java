/*
 * Keeps the settings that initialize receives; nothing here sets bannerPlacement.
 */
package v3;

import android.app.Activity;

/**
 * Stand-in for the ad network, which is not rebuilt here: it keeps the settings that it is given
 * and shows no ad.
 */
public final class AdManager
{
public static String gameId;
public static Boolean testMode;
public static String interstitialPlacement;
public static String bannerPlacement;


public static void initialize (Activity activity, String placement, String id, Boolean test)
{
interstitialPlacement = placement;
gameId = id;
testMode = test;
}
}
