/*
 * Models one item placed on the postcard canvas: either a picture (template or decoration) or a
 * piece of text with its own paint. A picture item keeps its untouched source bitmap and one
 * matrix that collects every scale and rotation, and each change rebuilds the shown bitmap from
 * that source. A text item has no source bitmap, so its size is just the box stored through the
 * frame setters, plus a turn angle and text size. Both kinds share a position, a selected flag and
 * a mode fixed at construction.
 */
package bradezo.postcard.modern;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

class PuzzleItem
{
/**
 * Never reset, so each postScale and postRotate composes with every earlier transform since
 * construction.
 */
private final Matrix matrix;
private String text;
private TextPaint paint;
private int height;


public TextPaint getPaint()
{
return paint;
}


private int width;
private int x;
private int y;
private boolean selected;
private Typeface typeface;
private float textSize = 50;
private Path path;
private int angle;


public String getText()
{
return text;
}


public int getHeight()
{
return height;
}


public int getWidth()
{
return width;
}


public int getX()
{
return this.x;
}


public int getY()
{
return this.y;
}


/**
 * Holds only the factor of the latest scaling step, not the running total, which lives in matrix.
 */
private float scaleX;
private float scaleY;
private final Main.Mode mode;
private Bitmap bitmap;
/**
 * Null for text items and after recycle, which makes rebuildBitmap a no-op.
 */
private Bitmap original;


public boolean isSelected()
{
return selected;
}


/**
 * Always rebuilds from original through the accumulated matrix, so repeated transforms never
 * resample an already resampled bitmap. Width and height take the transformed bounds, which a
 * rotation enlarges. A text item has no original: it keeps the box size that it is given.
 */
void rebuildBitmap()
{
if (original == null) return;

bitmap = Bitmap.createBitmap (original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
height = bitmap.getHeight();
width = bitmap.getWidth();
}


private void applyScale()
{
// The factor multiplies onto earlier ones: doubling width twice gives 4x the original width.
matrix.postScale (scaleX, scaleY);
rebuildBitmap();
}


private void scale (float sx, float sy)
{
scaleX = sx;
scaleY = sy;
applyScale();
}


private void scaleHeight (float sy)
{
scaleX = 1.0f;
scaleY = sy;
applyScale();
}


private void scaleWidth (float sx)
{
scaleX = sx;
scaleY = 1.0f;
applyScale();
}


public PuzzleItem (Bitmap aBitmap, Point point, Main.Mode m)
{
original = aBitmap;
bitmap = aBitmap;
x = point.x;
y = point.y;
height = aBitmap.getHeight();
width = bitmap.getWidth();
mode = m;
scaleX = scaleY = 1.0f;
selected = true;
matrix = new Matrix();
}


public PuzzleItem (String aText, Point point, Main.Mode m)
{
text = aText;
paint = new TextPaint();
paint.setAntiAlias (true);
paint.setColor (PuzzleView.brushColor);
paint.setStrokeWidth (7);
paint.setTextSize (textSize);
path = new Path ( );
// A fixed 200 by 50 box at the drop point, independent of the measured text width below.
path.addRect (point.x, point.y, point.x + 200, point.y + 50, Path.Direction.CW);
Rect r = new Rect();
// Width takes r.right of the text bounds at text size 50, while height is fixed at 50.
paint.getTextBounds (aText, 0, aText.length(), r);
height = 50;
width = r.right;
x = point.x;
y = point.y;
mode = m;
scaleX = scaleY = 1.0f;
selected = true;
matrix = new Matrix();
}


public Typeface getTypeface()
{
return typeface;
}


public void resize (int h, int w)
{
// Both sizes are clamped to at least 30 before the factors are derived, so a tiny drag cannot
// shrink the item further.
if (h < 30) h = 30;

if (w < 30) w = 30;

// Factors are relative to the current size: width 100 resized to w 150 gives sx 1.5. The stored
// sizes are then overwritten with exactly h and w, replacing the bounds rebuildBitmap measured.
scale ((float) w / (float) width, (float) h / (float) height);
height = h;
width = w;
}


public void setTypeface (Typeface face)
{
typeface = face;
}


public void setHeight (int h)
{
// Unlike resize, values of 30 or less are ignored rather than clamped.
if (h > 30)
{
scaleHeight ((float) h / (float)height);
height = h;
}
}


public void setFrameHeight (int h)
{
// Changes only the stored box, not the matrix, so it suits text items.
if (h > 30) height = h;
}


public void setText (String aText)
{
text = aText;
}


public void setWidth (int w)
{
if (w > 30)
{
scaleWidth ((float) w / (float)width);
width = w;
}
}


public void setFrameWidth (int w)
{
if (w > 30) width = w;
}


public void setSelected (boolean b)
{
selected = b;
}


public void changeTextSize (int size)
{

// The change may be negative and the result is floored at 5: 50 plus -48 gives 2, which becomes 5.
if ((textSize += size) < 5) textSize = 5;
paint.setTextSize (textSize);
}


public void applyTextColor ()
{
paint.setColor (PuzzleView.brushColor);
}


/**
 * Adds a turn, in degrees, to a text item. drawItems draws its text turned by the total.
 */
public void setAngle (int a)
{
angle += a;
}


public int getAngle()
{
return angle;
}


public void setX (int aX)
{
x = aX;
}


public void setY (int aY)
{
y = aY;
}


public void rotate (float theta)
{
// Rotation composes with earlier transforms, and the rebuilt bitmap's bounds grow to fit the
// turned corners.
matrix.postRotate (theta);
rebuildBitmap();
}


public Main.Mode getType()
{
return mode;
}


public Bitmap getBitmap()
{
return bitmap;
}


public void recycle ( )
{
original = null;
bitmap = null;
paint = null;
path = null;
// Afterwards getBitmap and getPaint return null.
System.gc();
}


}
