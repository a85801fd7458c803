/*
 * Checks the Start screen: the start view turns blue on a tap and gets its theme colour back after
 * a pause and resume, the tap starts an Intent for Main, and the help button leads to MainHelp's
 * text.
 */
package bradezo.postcard.modern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import v3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
private static int color (View view)
{
// Works only while the background is a ColorDrawable; any other background makes the cast throw.
return ((ColorDrawable) view.getBackground ( )).getColor ( );
}


@Test
public void tapOnStartViewTurnsBlueOpensMainAndTakesThemeColourBack ( )
{
ActivityController<Start> controller = Robolectric.buildActivity (Start.class).setup ( );
Start start = controller.get ( );
View startView = start.findViewById (ViewIds.startView);
assertEquals (0xFF009688, color (startView));
startView.performClick ( );
// Blue at once, before Main is built; this test never builds Main.
assertEquals (Color.BLUE, color (startView));
Intent main = shadowOf (start).getNextStartedActivity ( );
assertEquals (Main.class.getName ( ), main.getComponent ( ).getClassName ( ));
// Pause then resume, as when the user comes back from Main.
controller.pause ( ).resume ( );
assertEquals (0xFF009688, color (startView));
}


@Test
public void helpButtonOpensHelpText ( )
{
Start start = Robolectric.buildActivity (Start.class).setup ( ).get ( );
start.findViewById (ViewIds.helpButton).performClick ( );
Intent help = shadowOf (start).getNextStartedActivity ( );
MainHelp screen = Robolectric.buildActivity (MainHelp.class, help).setup ( ).get ( );
// setContentView(View) makes the TextView the only child of android.R.id.content.
TextView text = (TextView) ((ViewGroup) screen.findViewById (android.R.id.content)).getChildAt (0);
assertEquals (screen.getString (R.string.help_text), text.getText ( ).toString ( ));
}
}
