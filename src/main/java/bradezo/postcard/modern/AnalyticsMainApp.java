/*
 * An Application subclass whose only content is two fixed lists of drawable ids, one for card
 * templates and one for decorations.
 */
package bradezo.postcard.modern;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

public class AnalyticsMainApp extends Application
{
/**
 * Drawable ids of the card templates (backgrounds) and of the decorations that levels offers.
 */
public static final List<Integer> templateDrawableIds = Arrays.asList (R.drawable.template_plain, R.drawable.template_frame);
/**
 * Arrays.asList gives a fixed-size list, so set works here but add or remove throws
 * UnsupportedOperationException.
 */
public static final List<Integer> decorationDrawableIds = Arrays.asList (R.drawable.decoration_wide, R.drawable.decoration_round);
}
