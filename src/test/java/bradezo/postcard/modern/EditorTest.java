/*
 * End-to-end checks of the editor, driven through Editor. They cover the shared values after
 * start, template and decoration picks, and selecting, moving, resizing, turning, reordering and
 * deleting items. They also cover strokes, the colour button and the final render of the card.
 * Expected numbers follow from the 1080x1920 screen and its 135 px buttons.
 */
package bradezo.postcard.modern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import v3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
/**
 * items is in drawing order: the last index is drawn on top.
 */
private static PuzzleItem item (int index)
{
return (PuzzleItem) Editor.view ( ).items.get (index);
}


@Test
public void editorSetsSharedValuesAndDrawingArea ( )
{
Main main = Editor.open ( );
View toolbarButton = (View) Main.toolbarButtonHolder.get ( );
assertSame (main, Main.mainActivity.get ( ));
assertEquals (Main.bottomBarHeight, toolbarButton.getLayoutParams ( ).height);
// The view ends where the bar starts: 1920 minus the 135 px bar and the status bar.
assertEquals (1920 - Main.bottomBarHeight - Main.statusBarHeight, Editor.view ( ).toolbarTop);
assertEquals (Main.buttonSize, Main.deleteIcon.getWidth ( ));
assertEquals (Main.buttonSize, Main.fontIcon.getHeight ( ));
}


@Test
public void templateBecomesBackgroundScaledToDrawingArea ( )
{
Main main = Editor.open ( );
levels screen = Editor.pick (main, R.id.template, 1);
// The grid has as many entries as templateDrawableIds, and a pick closes levels.
assertEquals (2, ((GridView) screen.findViewById (ViewIds.grid)).getCount ( ));
assertTrue (screen.isFinishing ( ));
Bitmap background = Editor.view ( ).backgroundBitmap;
// Scaled to the full width and down to toolbarTop, not kept at the bitmap's own size.
assertEquals (1080, background.getWidth ( ));
assertEquals (Editor.view ( ).toolbarTop, background.getHeight ( ));
assertTrue (Main.templateHasHoles);
Editor.pick (main, R.id.template, 0);
// The flag follows each pick, so picking the plain template afterwards clears it.
assertFalse (Main.templateHasHoles);
}


@Test
public void decorationIsAddedCentredAtMostHalfTheScreenWideAndSelected ( )
{
Main main = Editor.open ( );
levels screen = Editor.pick (main, R.id.decoration, 0);
assertTrue (screen.isFinishing ( ));
PuzzleItem wide = item (0);
// Capped at half of 1080 wide. Centred with x = (1080 − 540)/2 = 270 and y = (1920 − 270)/2 = 825,
// so it is centred on the full screen height.
assertEquals (540, wide.getWidth ( ));
assertEquals (270, wide.getHeight ( ));
assertEquals (270, wide.getX ( ));
assertEquals (825, wide.getY ( ));
assertTrue (wide.isSelected ( ));
Editor.pick (main, R.id.decoration, 1);
// The round decoration comes in at 240, under the cap, and takes the selection from the earlier
// item.
assertEquals (240, item (1).getWidth ( ));
assertFalse (wide.isSelected ( ));
}


@Test
public void decorationIsSelectedMovedResizedTurnedBroughtFrontAndDeleted ( )
{
Main main = Editor.open ( );
Editor.pick (main, R.id.decoration, 1);
Editor.pick (main, R.id.decoration, 1);
PuzzleItem bottom = item (0);
PuzzleItem top = item (1);
// both lie at (420,840), 240 square: a tap selects the one drawn on top
Editor.tap (main, 500, 900);
assertTrue (top.isSelected ( ));
Editor.drag (main, 500, 900, 600, 1000);
// A drag of (100,100) moves the item by the same amount from (420,840).
assertEquals (520, top.getX ( ));
assertEquals (940, top.getY ( ));
Editor.frame ( );
// the handle at the top-right corner (760,940)
Editor.drag (main, 760, 940, 800, 900);
// The corner moves 40 right and 40 up, so both sides grow to 280 and the top rises to 900, while
// the bottom stays at 1180.
assertEquals (280, top.getWidth ( ));
assertEquals (280, top.getHeight ( ));
assertEquals (900, top.getY ( ));
int width = top.getBitmap ( ).getWidth ( );
// Slot 1 turns right, and the turned bitmap needs wider bounds. Slot 0 turns it back to within 2
// px of the old width.
Editor.tap (main, Editor.slotX (1), Editor.SLOT_Y);
assertTrue (top.getBitmap ( ).getWidth ( ) > width);
Editor.tap (main, Editor.slotX (0), Editor.SLOT_Y);
assertEquals (width, top.getBitmap ( ).getWidth ( ), 2);
// The top item has moved away, so this point now hits only the bottom one.
Editor.tap (main, 500, 900);
assertTrue (bottom.isSelected ( ));
// Slot 2 brings the selection to the front by moving it to the last index.
Editor.tap (main, Editor.slotX (2), Editor.SLOT_Y);
assertSame (bottom, item (1));
// Slot 3 deletes the selection, which leaves the other item at index 0.
Editor.tap (main, Editor.slotX (3), Editor.SLOT_Y);
assertEquals (1, Editor.view ( ).items.size ( ));
assertSame (top, item (0));
}


@Test
public void settingOneSideAfterAResizeKeepsTheOtherSide ( )
{
PuzzleItem item = new PuzzleItem (Bitmap.createBitmap (100, 100, Bitmap.Config.ARGB_8888), new Point (0, 0), Main.Mode.decoration);
item.resize (100, 200);
// setHeight keeps the width of 200 from the resize, and setWidth then keeps the height of 50.
item.setHeight (50);
assertEquals (200, item.getBitmap ( ).getWidth ( ));
assertEquals (50, item.getBitmap ( ).getHeight ( ));
item.setWidth (100);
assertEquals (50, item.getBitmap ( ).getHeight ( ));
}


@Test
public void decorationDraggedDownToToolbarIsRemoved ( )
{
Main main = Editor.open ( );
Editor.pick (main, R.id.decoration, 1);
// Dropped at y 1850, inside the toolbar row; the item count is checked after a frame has been
// drawn.
Editor.drag (main, 500, 900, 500, 1850);
Editor.frame ( );
assertEquals (0, Editor.view ( ).items.size ( ));
}


@Test
public void resizeHandleKeepsDecorationAtLeast30 ( )
{
Main main = Editor.open ( );
Editor.pick (main, R.id.decoration, 1);
Editor.frame ( );
// The top-right handle of the item at (420,840), 240 square, is at (660,840). Dragging it far to
// the left and down would push both sides below zero, but they stop at 30.
Editor.drag (main, 660, 840, 300, 1500);
assertEquals (30, item (0).getWidth ( ));
assertEquals (30, item (0).getHeight ( ));
}


@Test
public void strokesAreDrawnInStrokeColourAndKept ( )
{
Main main = Editor.open ( );
main.findViewById (R.id.draw).performClick ( );
assertEquals (Main.Mode.dcolor, Main.currentMode);
Editor.touch (main, MotionEvent.ACTION_DOWN, 100, 300);
Editor.touch (main, MotionEvent.ACTION_MOVE, 500, 300);
Editor.touch (main, MotionEvent.ACTION_MOVE, 900, 300);
Editor.touch (main, MotionEvent.ACTION_UP, 900, 300);
Bitmap frame = Editor.frame ( );
// (400,300) lies on the stroke from x 100 to x 900 at y 300; the point 100 px below it is
// background.
assertEquals (Main.strokeColor, frame.getPixel (400, 300));
assertEquals (Main.backgroundColor, frame.getPixel (400, 400));
}


@Test
public void colourButtonShowsStrokeColourAndPicksANewOne ( )
{
Main main = Editor.open ( );
View button = main.findViewById (R.id.colour);
int x = button.getLeft ( ) + button.getWidth ( ) / 2;
// A point 10 px into the colour button's area of the PuzzleView frame, which shows strokeColor
// both before and after a pick.
int y = button.getTop ( ) + 10;
assertEquals (Main.strokeColor, Editor.frame ( ).getPixel (x, y));
int old = Main.strokeColor;
button.performClick ( );
Editor.pickHueAndOk ( );
assertNotEquals (old, Main.strokeColor);
assertEquals (Main.strokeColor, Editor.frame ( ).getPixel (x, y));
}


@Test
public void finishedCardHasBackgroundItemsAndStrokesWithoutFrames ( )
{
Main main = Editor.open ( );
Editor.pick (main, R.id.template, 1);
main.findViewById (R.id.draw).performClick ( );
Editor.touch (main, MotionEvent.ACTION_DOWN, 300, 300);
Editor.touch (main, MotionEvent.ACTION_MOVE, 800, 300);
Editor.touch (main, MotionEvent.ACTION_UP, 800, 300);
Editor.pick (main, R.id.decoration, 1);
Bitmap card = Bitmap.createBitmap (1080, 1920, Bitmap.Config.ARGB_8888);
// false renders the card as it is finished. The later call with true differs only in the editing
// marks: the red frame at the decoration's right edge (660,960) and the slot colour at (410,1583).
Editor.view ( ).drawItems (new Canvas (card), false);
assertEquals (Main.backgroundColor, card.getPixel (540, 600));
// (10,10) lies in the frame template's border and (540,960) inside the decoration centred on
// screen.
assertEquals (0xFFFF8F00, card.getPixel (10, 10));
assertEquals (0xFFD81B60, card.getPixel (540, 960));
assertEquals (Main.strokeColor, card.getPixel (500, 300));
// the decoration is selected, yet neither its frame nor the toolbar slots are drawn
assertTrue (item (0).isSelected ( ));
assertEquals (Main.backgroundColor, card.getPixel (660, 960));
// (410,1583) falls inside slot 3 of the row, which covers x 405 to 540 from y 1578.
assertEquals (0xFFFF8F00, card.getPixel (410, 1583));
Editor.view ( ).drawItems (new Canvas (card), true);
assertEquals (Color.RED, card.getPixel (660, 960));
assertEquals (0xFFC62828, card.getPixel (410, 1583));
}
}
