/*
 * The editor activity. onCreate measures the screen and scales the toolbar icons. It then wires
 * five buttons that switch currentMode, open levels, add a text item or pick the stroke colour.
 * Other classes reach the editor through public static fields and ThreadLocal holders, so a get()
 * on any thread but the one that ran onCreate returns null. A font request comes in indirectly: a
 * flag set during a touch is acted on once that touch has been dispatched.
 */
package bradezo.postcard.modern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import w3.DisplayUtils;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The editor: the PuzzleView above a bottom toolbar. Sets the shared values that PuzzleView, levels
 * and choose_font read. The holders are ThreadLocals, set on the UI thread in onCreate.
 */
public class Main extends Activity
{
public enum Mode { template, decoration, text, dcolor, font }

/**
 * Static, so the last chosen mode outlives this activity and is still there when a new Main is
 * created.
 */
public static Mode currentMode = Mode.template;
/**
 * These are raw ThreadLocals, so every reader has to cast what get() returns, as editText and
 * addText do.
 */
public static final ThreadLocal mainActivity = new ThreadLocal ( );
public static final ThreadLocal puzzleView = new ThreadLocal ( );
/**
 * Holds the same PuzzleView as puzzleView: editText redraws through this holder and
 * pickStrokeColor through the other.
 */
public static final ThreadLocal viewHolder = new ThreadLocal ( );
public static final ThreadLocal contextHolder = new ThreadLocal ( );
public static final ThreadLocal colorButtonHolder = new ThreadLocal ( );
public static final ThreadLocal toolbarButtonHolder = new ThreadLocal ( );
public static int strokeColor = Color.RED;
/**
 * An eighth of the screen width, set in onCreate; every icon is scaled to a square of this side.
 * On a 1080 px wide screen that is 135.
 */
public static int buttonSize;
/**
 * Used as a flag: dispatchTouchEvent acts when it is 1 and puts it back to 0.
 */
public static int textStyle;
/**
 * Stays 0 when the platform has no status_bar_height dimension.
 */
public static int statusBarHeight;
public static int bottomBarHeight;
public static int backgroundColor = Color.WHITE;
public static DisplayMetrics displayMetrics;
public static boolean templateHasHoles;
public static Bitmap resizeIcon;
public static Bitmap shrinkIcon;
public static Bitmap growIcon;
public static Bitmap frontIcon;
public static Bitmap deleteIcon;
public static Bitmap colorIcon;
public static Bitmap rotateRightIcon;
public static Bitmap rotateLeftIcon;
public static Bitmap fontIcon;


/**
 * A short tap on a selected text item: a dialog holding its words, whose OK puts the new words on
 * the card.
 */
public static void editText (PuzzleItem item)
{
// mainActivity.get() is null on any thread other than the one that ran onCreate.
Activity activity = (Activity) mainActivity.get ( );
EditText input = new EditText (activity);
input.setText (item.getText ( ));
new AlertDialog.Builder (activity)
.setView (input)
.setNegativeButton (android.R.string.cancel, null)
.setPositiveButton (android.R.string.ok, (dialog, which) ->
{
// Runs only on OK. Cancel has a null listener, so the item keeps its words and nothing is redrawn.
item.setText (input.getText ( ).toString ( ));
((View) viewHolder.get ( )).invalidate ( );
})
.show ( );
}


private Bitmap icon (int id)
{
// Decodes at full size, then scales to a buttonSize square and ignores the aspect ratio.
// buttonSize must already be set, because a size of 0 makes the scaling throw.
return Bitmap.createScaledBitmap (BitmapFactory.decodeResource (getResources ( ), id), buttonSize, buttonSize, true);
}


/**
 * Toolbar buttons share one row at the bottom, each a fifth of the width and bottomBarHeight high.
 */
private View toolbarButton (int id, View.OnClickListener listener)
{
View button = findViewById (id);
// Five buttons fill the row exactly only when widthPixels divides by 5; 1080 gives 216 each.
button.getLayoutParams ( ).width = displayMetrics.widthPixels / 5;
button.getLayoutParams ( ).height = bottomBarHeight;
button.setOnClickListener (listener);
return button;
}


private void openLevels (Mode mode)
{
// Set before levels starts, so the mode is already in place when that screen opens.
currentMode = mode;
startActivity (new Intent (this, levels.class));
}


private void addText ( )
{
currentMode = Mode.text;
PuzzleView view = (PuzzleView) puzzleView.get ( );
// currentMode is already text at this point; TextTest shows the new item comes out selected and
// becomes currentItem.
view.addItem (0);
view.invalidate ( );
}


private void pickStrokeColor ( )
{
// The picker opens at the current strokeColor; onOk stores the pick and redraws, so the colour
// slot shows it.
new AmbilWarnaDialog (this, strokeColor, new AmbilWarnaDialog.OnAmbilWarnaListener ( )
{
@Override
public void onOk (AmbilWarnaDialog dialog, int color)
{
strokeColor = color;
((View) puzzleView.get ( )).invalidate ( );
}


// Cancel leaves strokeColor as it was.
@Override
public void onCancel (AmbilWarnaDialog dialog)
{
}
}).show ( );
}


/**
 * The PuzzleView's font slot sets textStyle to 1; the touch that did it then opens choose_font.
 */
@Override
public boolean dispatchTouchEvent (MotionEvent event)
{
// The touch is dispatched first, so that PuzzleView can set textStyle while handling it and the
// check below sees the flag within the same call.
boolean handled = super.dispatchTouchEvent (event);

if (textStyle == 1)
{
// Cleared before the start so that the next touch does not open choose_font a second time.
textStyle = 0;
// Request code 2 marks the result as coming from the font pick.
startActivityForResult (new Intent (this, choose_font.class), 2);
}

return handled;
}


@Override
public void onCreate (Bundle b)
{
super.onCreate (b);
// Must come before setContentView, otherwise the platform throws because content has already been
// added.
requestWindowFeature (Window.FEATURE_NO_TITLE);
mainActivity.set (this);
contextHolder.set (this);
displayMetrics = DisplayUtils.getDisplayMetrics (getWindowManager ( ));
// With bottomBarHeight equal to it, the bar is exactly one icon high: 135 px on a 1080 px wide
// screen.
buttonSize = displayMetrics.widthPixels / 8;
bottomBarHeight = buttonSize;
// Looked up by name, since this dimension is not public API; an id of 0 means it was not found.
int statusBarId = getResources ( ).getIdentifier ("status_bar_height", "dimen", "android");
statusBarHeight = statusBarId > 0 ? getResources ( ).getDimensionPixelSize (statusBarId) : 0;
resizeIcon = icon (R.drawable.icon_resize);
// The first two slots of a decoration's toolbar turn it left and right.
shrinkIcon = rotateLeftIcon = icon (R.drawable.icon_turn_left);
growIcon = rotateRightIcon = icon (R.drawable.icon_turn_right);
frontIcon = icon (R.drawable.icon_front);
deleteIcon = icon (R.drawable.icon_delete);
colorIcon = icon (R.drawable.icon_colour);
fontIcon = icon (R.drawable.icon_font);
setContentView (R.layout.main);
PuzzleView view = (PuzzleView) findViewById (R.id.puzzle);
puzzleView.set (view);
viewHolder.set (view);
// Only the template button is kept in a holder; EditorTest reads its height back from there.
toolbarButtonHolder.set (toolbarButton (R.id.template, v -> openLevels (Mode.template)));
toolbarButton (R.id.decoration, v -> openLevels (Mode.decoration));
toolbarButton (R.id.text, v -> addText ( ));
// This button only switches the mode; drawing begins with the next touch on the PuzzleView.
toolbarButton (R.id.draw, v -> currentMode = Mode.dcolor);
colorButtonHolder.set (toolbarButton (R.id.colour, v -> pickStrokeColor ( )));
// Runs last, after the bar height, the status bar height and the buttons are set. EditorTest
// expects toolbarTop to be 1920 − 135 − statusBarHeight.
view.updateLayoutMetrics ( );
}
}
