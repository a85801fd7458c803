/*
 * Fills a new DisplayMetrics from the window manager's default display; Main takes its width to
 * size the buttons and the toolbar.
 */
package w3;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtils
{
public static DisplayMetrics getDisplayMetrics (WindowManager windowManager)
{
DisplayMetrics metrics = new DisplayMetrics ( );
windowManager.getDefaultDisplay ( ).getMetrics (metrics);
return metrics;
}
}
