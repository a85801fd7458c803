/*
 * Test helpers that build activities with Robolectric and send them synthetic touches. Each screen
 * is reached the way a user reaches it: a click, then the next activity is built from the Intent
 * the previous one started, so Start, Main and levels or choose_font run in order. Touches go
 * through Activity.dispatchTouchEvent, so Main's font check sees them as well.
 */
package bradezo.postcard.modern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import v3.ViewIds;

/**
 * Drives the app as a user would, from Start on. The screen is 1080x1920 (robolectric.properties),
 * so the toolbar slots that PuzzleView draws are 135 px squares whose row ends at y 1713.
 */
final class Editor
{
/**
 * The slot row ends at 1713 and is 135 high, so it spans 1578 to 1713; 1645 sits near its middle.
 */
static final int SLOT_Y = 1645;


static Main open ( )
{
Start start = Robolectric.buildActivity (Start.class).setup ( ).get ( );
start.findViewById (ViewIds.startView).performClick ( );
return next (start, Main.class);
}


static <T extends Activity> T next (Activity from, Class<T> type)
{
// getNextStartedActivity takes the Intent off Robolectric's list, so each started activity can be
// picked up only once.
return Robolectric.buildActivity (type, shadowOf (from).getNextStartedActivity ( )).setup ( ).get ( );
}


static PuzzleView view ( )
{
// Reads a ThreadLocal, so this works only on the thread that created Main, which under Robolectric
// is the test thread.
return (PuzzleView) Main.puzzleView.get ( );
}


/**
 * Taps a toolbar button that opens levels, then the thumbnail at that position.
 */
static levels pick (Main main, int button, int position)
{
main.findViewById (button).performClick ( );
levels screen = next (main, levels.class);
GridView grid = screen.findViewById (ViewIds.grid);
// Passes the same value as child position, adapter position and id; the child at that position
// must already be laid out.
grid.performItemClick (grid.getChildAt (position), position, position);
return screen;
}


static float slotX (int slot)
{
// Centre of slot n: slot 2 gives 135·2 + 67.5 = 337.5.
return Main.buttonSize * slot + Main.buttonSize / 2f;
}


static void touch (Activity activity, int action, float x, float y)
{
long now = SystemClock.uptimeMillis ( );
// Each event is stamped with the current uptime, so the UP that drag sends after its idleFor is
// one second later than its DOWN.
activity.dispatchTouchEvent (MotionEvent.obtain (now, now, action, x, y, 0));
}


static void tap (Activity activity, float x, float y)
{
touch (activity, MotionEvent.ACTION_DOWN, x, y);
touch (activity, MotionEvent.ACTION_UP, x, y);
}


/**
 * A press held longer than a tap, moved from one point to another.
 */
static void drag (Activity activity, float x0, float y0, float x1, float y1)
{
touch (activity, MotionEvent.ACTION_DOWN, x0, y0);
touch (activity, MotionEvent.ACTION_MOVE, x1, y1);
// Advances Robolectric's paused clock by one second and runs whatever falls due. Without it the
// press would last no time at all, as it does in tap.
shadowOf (Looper.getMainLooper ( )).idleFor (Duration.ofSeconds (1));
touch (activity, MotionEvent.ACTION_UP, x1, y1);
}


/**
 * What the screen shows of the PuzzleView.
 */
static Bitmap frame ( )
{
// Sized to the view and not the screen, so pixel coordinates are relative to the view. Several
// tests call this only to draw once before they touch a resize handle.
Bitmap bitmap = Bitmap.createBitmap (view ( ).getWidth ( ), view ( ).getHeight ( ), Bitmap.Config.ARGB_8888);
view ( ).draw (new Canvas (bitmap));
return bitmap;
}


/**
 * Moves the open AmbilWarna picker's hue to the middle of its bar (cyan for a full colour), then
 * presses OK.
 */
static void pickHueAndOk ( )
{
// Lets the dialog finish showing so that getLatestDialog returns it.
shadowOf (Looper.getMainLooper ( )).idle ( );
AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog ( );
View hue = dialog.findViewById (yuku.ambilwarna.R.id.ambilwarna_viewHue);
long now = SystemClock.uptimeMillis ( );
hue.dispatchTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight ( ) / 2f, 0));
dialog.getButton (AlertDialog.BUTTON_POSITIVE).performClick ( );
// Drains the work that the OK click posted.
shadowOf (Looper.getMainLooper ( )).idle ( );
}
}
