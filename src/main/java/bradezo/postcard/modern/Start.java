/*
 * Launch screen shown full screen without a title. On creation it sets the ad manager's fields and
 * initialises it, then wires the start view to open Main and a floating help button to open
 * MainHelp. The start view flashes blue when tapped, and onResume restores the theme colour on
 * return. A thread-local holds this activity from onCreate until onDestroy.
 */
package bradezo.postcard.modern;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.software.shell.fab.ActionButton;

import java.util.Timer;

import v3.AdManager;
import v3.DrawableIds;
import v3.LayoutIds;
import v3.ViewIds;

public class Start extends Activity
{
private View mainView;
Timer timer;
View.OnClickListener clickListener;
private Configuration configuration;
/**
 * Opaque ARGB colour shared by the help button and the start view background.
 */
private final int themeColor = 0xFF009688;



/**
 * Only the thread that set it sees the value; it is set in onCreate and cleared in onDestroy.
 */
private static final ThreadLocal currentActivity = new ThreadLocal();



private void onPlayClicked(View v)
{
// Stays blue while Main is open; onResume switches it back to themeColor.
mainView.setBackgroundColor (Color.BLUE);
openMain ( );
}


private void onHelpClicked(View v)
{
Intent intent = new Intent (this, MainHelp.class);
intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
startActivity(intent);
}


private void openMain ( )
{
Intent intent = new Intent (Start.this, Main.class);
intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
startActivity(intent);
}


public void setCurrentActivity (Activity curr)
{
currentActivity.set(curr);
}




@Override
public void onConfigurationChanged (Configuration c)
{
super.onConfigurationChanged (configuration);


}


@Override
public void onCreate (Bundle b)
{
super.onCreate(b);
// requestWindowFeature must run before setContentView below or the framework throws.
requestWindowFeature(Window.FEATURE_NO_TITLE);
getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
System.gc();
configuration = getResources().getConfiguration();
// ad network setup
AdManager.gameId = "YOUR_GAME_ID";
AdManager.testMode = Boolean.FALSE;
AdManager.interstitialPlacement = "Android_Interstitial";
AdManager.bannerPlacement = "Android_Banner";
// Reads the fields assigned just above, so those assignments must come first.
AdManager.initialize(this, AdManager.interstitialPlacement, AdManager.gameId, AdManager.testMode);
setCurrentActivity (this);
setContentView (LayoutIds.start);
mainView = findViewById (ViewIds.startView);
mainView.setOnClickListener (v -> onPlayClicked (v));
ActionButton button = (ActionButton)findViewById (ViewIds.helpButton);
button.setButtonColor(themeColor);
button.setImageResource (DrawableIds.help);
button.setOnClickListener (v -> onHelpClicked (v));
button.setType(ActionButton.Type.BIG);
button.setImageSize(50);
}


@Override
public void onDestroy ( )
{
// Cancelling stops any scheduled tasks from running after the activity is gone.
if (timer != null)
{
timer.cancel();
timer = null;
}

clickListener = null;
currentActivity.remove();
super.onDestroy();
}


@Override
public void onResume ( )
{
super.onResume();
// Also runs right after onCreate, so mainView is already bound here.
mainView.setBackgroundColor (themeColor);
}


}
