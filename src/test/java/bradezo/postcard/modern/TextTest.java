/*
 * Checks text items end to end: adding, moving, resizing with the corner handle, editing with a
 * short tap and the size floor. It also checks the colour, turn, font, front and delete slots. A
 * slot always acts on whichever item is selected when it is tapped.
 */
package bradezo.postcard.modern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import v3.ViewIds;

/**
 * A text item starts as the box (100,100)-(600,500); its toolbar slots are colour, turn right,
 * turn left, font, front and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest
{
/**
 * The text button adds the item and selects it at once, so the new item is currentItem right after
 * the click.
 */
private static PuzzleItem addText (Main main)
{
main.findViewById (R.id.text).performClick ( );
return Editor.view ( ).currentItem;
}


@Test
public void textIsAddedMovedResizedAndEditedByAShortTap ( )
{
Main main = Editor.open ( );
PuzzleItem text = addText (main);
assertEquals (Main.Mode.text, text.getType ( ));
assertEquals (main.getString (R.string.default_text), text.getText ( ));
assertEquals (100, text.getX ( ));
assertEquals (100, text.getY ( ));
assertEquals (500, text.getWidth ( ));
assertEquals (300, text.getHeight ( ));
assertTrue (text.isSelected ( ));
Editor.frame ( );
// A held press inside the box moves it by (50,50) and opens no edit dialog.
Editor.drag (main, 300, 250, 350, 300);
assertEquals (150, text.getX ( ));
assertEquals (150, text.getY ( ));
assertNull (ShadowDialog.getLatestDialog ( ));
// the handle at the box's top-right corner
Editor.drag (main, 650, 150, 700, 100);
Editor.frame ( );
// The corner moves 50 right and 50 up, so the width goes from 500 to 550, the height from 300 to
// 350 and the top from 150 to 100.
assertEquals (550, text.getWidth ( ));
assertEquals (350, text.getHeight ( ));
assertEquals (100, text.getY ( ));
// A short tap on the selected text opens the dialog filled with its words; OK writes the new words
// back.
Editor.tap (main, 300, 300);
AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog ( );
EditText words = (EditText) shadowOf (dialog).getView ( );
assertEquals (text.getText ( ), words.getText ( ).toString ( ));
words.setText ("Hello");
dialog.getButton (AlertDialog.BUTTON_POSITIVE).performClick ( );
shadowOf (Looper.getMainLooper ( )).idle ( );
assertEquals ("Hello", text.getText ( ));
}


@Test
public void textBoxStaysAtLeast30 ( )
{
Main main = Editor.open ( );
PuzzleItem text = addText (main);
Editor.frame ( );
// The top-right corner goes from (600,100) to (140,360): the right edge at 140 leaves a width of
// 40, and the top at 360 above the bottom at 400 leaves a height of 40.
Editor.drag (main, 600, 100, 140, 360);
Editor.frame ( );
assertEquals (40, text.getWidth ( ));
assertEquals (40, text.getHeight ( ));
// the box stops at 30, and a text item keeps its size rather than take 30 or less
Editor.drag (main, 140, 360, 0, 1000);
Editor.frame ( );
assertEquals (40, text.getWidth ( ));
assertEquals (40, text.getHeight ( ));
}


@Test
public void colourSlotGivesTheTextThePickedColour ( )
{
Main main = Editor.open ( );
PuzzleItem text = addText (main);
int old = text.getPaint ( ).getColor ( );
Editor.tap (main, Editor.slotX (0), Editor.SLOT_Y);
Editor.pickHueAndOk ( );
// The colour slot of a text item sets PuzzleView.brushColor rather than Main.strokeColor, and the
// text's paint takes that colour.
assertNotEquals (old, PuzzleView.brushColor);
assertEquals (PuzzleView.brushColor, text.getPaint ( ).getColor ( ));
}


@Test
public void turnSlotsTurnTheDrawnText ( )
{
Main main = Editor.open ( );
PuzzleItem text = addText (main);
Bitmap straight = Editor.frame ( );
Editor.tap (main, Editor.slotX (1), Editor.SLOT_Y);
Editor.tap (main, Editor.slotX (1), Editor.SLOT_Y);
Bitmap turned = Editor.frame ( );
// Two taps on slot 1 give an angle of 10, so each tap turns 5; two taps on slot 2 bring the
// drawing back pixel for pixel.
assertEquals (10, text.getAngle ( ));
assertFalse (straight.sameAs (turned));
Editor.tap (main, Editor.slotX (2), Editor.SLOT_Y);
Editor.tap (main, Editor.slotX (2), Editor.SLOT_Y);
assertTrue (straight.sameAs (Editor.frame ( )));
}


@Test
public void fontSlotOpensFontListWhosePickSetsTheTypeface ( )
{
// Set before the font list is opened, since FontCatalog reads the property each time it is called.
System.setProperty ("postcard.fontDir", System.getProperty ("robolectric.nativeruntime.fontdir"));
Main main = Editor.open ( );
PuzzleItem text = addText (main);
Bitmap before = Editor.frame ( );
Editor.tap (main, Editor.slotX (3), Editor.SLOT_Y);
choose_font screen = Editor.next (main, choose_font.class);
GridView grid = screen.findViewById (ViewIds.grid);
int position = 0;

while (!grid.getAdapter ( ).getItem (position).equals ("DancingScript-Regular")) position++;

// Scrolls the row into view; the idle then lets the grid lay it out so that getChildAt can reach
// it.
grid.setSelection (position);
shadowOf (Looper.getMainLooper ( )).idle ( );
// Children are counted from the first visible row, not from the start of the adapter.
TextView row = (TextView) grid.getChildAt (position - grid.getFirstVisiblePosition ( ));
assertEquals ("DancingScript-Regular", row.getText ( ).toString ( ));
// Each row is drawn in its own font.
assertNotEquals (Typeface.DEFAULT, row.getTypeface ( ));
grid.performItemClick (row, position, position);
// The screen returns result code 2 and closes, and the editor then gives the text the chosen
// typeface.
assertEquals (2, shadowOf (screen).getResultCode ( ));
assertTrue (screen.isFinishing ( ));
assertSame (Editor.view ( ).typeface, text.getTypeface ( ));
assertFalse (before.sameAs (Editor.frame ( )));
}


@Test
public void frontAndDeleteSlotsWorkOnText ( )
{
Main main = Editor.open ( );
PuzzleItem text = addText (main);
// a tap away from the text takes its selection, and with it the slots
Editor.tap (main, 900, 1000);
assertFalse (text.isSelected ( ));
// With nothing selected, the delete slot removes nothing.
Editor.tap (main, Editor.slotX (5), Editor.SLOT_Y);
assertEquals (1, Editor.view ( ).items.size ( ));
Editor.pick (main, R.id.decoration, 1);
// (150,150) is inside the text box but outside the centred decoration, which spans 420 to 660, so
// this tap selects the text again.
Editor.tap (main, 150, 150);
assertSame (text, Editor.view ( ).currentItem);
// Front moves the text above the decoration to index 1; delete then leaves only the decoration.
Editor.tap (main, Editor.slotX (4), Editor.SLOT_Y);
assertSame (text, Editor.view ( ).items.get (1));
Editor.tap (main, Editor.slotX (5), Editor.SLOT_Y);
assertEquals (1, Editor.view ( ).items.size ( ));
}
}
