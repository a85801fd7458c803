/*
 * Grid picker for templates or decorations, chosen by Main.currentMode. The adapter counts and
 * looks up drawable ids from the matching list in AnalyticsMainApp. Each cell is a square a
 * quarter of the screen wide, showing a 128 by 128 thumbnail decoded from that drawable. A tap
 * passes the position to the shared PuzzleView's addItem and closes the picker. onDestroy detaches
 * drawables from the cells still attached to the grid.
 */
package bradezo.postcard.modern;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import v3.DrawableIds;
import v3.LayoutIds;
import v3.ViewIds;

import w3.BitmapUtils;
import w3.DisplayUtils;

public class levels extends Activity
{
private LevelAdapter adapter;
/**
 * Overwritten on every getView call; it holds only the most recently bound cell.
 */
private ImageView currentImage;


private void onLevelSelected (AdapterView parent, View v, int position, long id)
{
// In any other mode a tap does nothing and the picker stays open.
switch (Main.currentMode)
{
case template : // fall through
case decoration :

// The position indexes the id list for the current mode; the item is skipped if no PuzzleView is
// registered.
if (Main.puzzleView.get() != null) ((PuzzleView) Main.puzzleView.get()).addItem (position);
finish();

break;
}
}


@Override
public void onCreate (Bundle b)
{
super.onCreate (b);
// Locked to portrait so the quarter-width cell size stays consistent.
setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
requestWindowFeature (Window.FEATURE_NO_TITLE);
getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
WindowManager.LayoutParams.FLAG_FULLSCREEN);
setContentView (LayoutIds.levels);
GridView grid = (GridView) findViewById (ViewIds.grid);
grid.setAdapter (adapter = new LevelAdapter (this));
grid.setOnItemClickListener (
(parent, v, position, id) -> onLevelSelected (parent, v, position, id)
);
}


@Override
public void onDestroy ( )
{
super.onDestroy();
adapter = null;
currentImage = null;
GridView grid = (GridView) findViewById (ViewIds.grid);
// The adapter count can exceed the number of attached children; getChildAt then returns null,
// which the check below skips.
int n = grid.getCount();


for (int i = 0; i < n; ++i)
{
ImageView v = (ImageView) grid.getChildAt (i);

if (v != null)
{
if (v.getDrawable() != null)
{
// Clearing the callback drops the drawable's reference back to its view before the image is
// removed.
v.getDrawable().setCallback (null);
v.setImageDrawable (null);
}
}
}
}


public class LevelAdapter extends BaseAdapter
{
private final Context context;
Paint paint;


public int getCount ( )
{
// Only template and decoration have items; any other mode yields 0, so the grid is empty.
switch (Main.currentMode)
{
case template :
return AnalyticsMainApp.templateDrawableIds.size();

case decoration :
return AnalyticsMainApp.decorationDrawableIds.size();
}

return 0;
}


public Object getItem (int aPosition)
{
return aPosition;
}


public long getItemId (int aPosition)
{
return aPosition;
}


public LevelAdapter (Context aContext)
{
context = aContext;
paint = new Paint ( );
}


public View getView (int position, View convertView, ViewGroup parent)
{
Bitmap bitmap;

int id;
int screenWidth =
DisplayUtils.getDisplayMetrics (getWindowManager()).widthPixels;
// On a 1080-pixel-wide screen each cell is 270 pixels square.
int cellSize = screenWidth/4;

if (convertView == null)
{
// A new cell is built only when the grid has no recycled view to reuse.
currentImage = new ImageView (context);
currentImage.setLayoutParams (new AbsListView.LayoutParams (cellSize, cellSize));
currentImage.setScaleType (ImageView.ScaleType.CENTER_CROP);
currentImage.setPadding (2, 2, 2, 2);
}
else
{
currentImage = (ImageView) convertView;
}


switch (Main.currentMode)
{
case template :
id = AnalyticsMainApp.templateDrawableIds.get (position);
break;

case decoration :
id = AnalyticsMainApp.decorationDrawableIds.get (position);
break;

default :
id = 0;
break;
}


// Decoded through the Main activity's resources, sampled down toward 128 by 128 before the exact
// scale below.
bitmap = BitmapUtils.decodeSampledBitmap (((Activity) Main.mainActivity.get()).getResources(), id, 128, 128);
Bitmap scaled =
Bitmap.createScaledBitmap (bitmap, 128, 128, true);
Bitmap.createScaledBitmap (BitmapUtils.decodeSampledBitmap (getResources(), DrawableIds.mark,
128, 128), 64, 64, true);
Bitmap thumbnail =
Bitmap.createBitmap (128, 128, Bitmap.Config.ARGB_8888);
// The canvas is retargeted to the mutable bitmap thumbnail. The draw copies scaled into it, and
// thumbnail is what gets displayed.
Canvas canvas = new Canvas (scaled);
canvas.setBitmap (thumbnail);
canvas.drawBitmap (scaled, 0f, 0f, null);


paint.setColor (Color.BLUE);
paint.setAntiAlias (true);
// Text size is 9/30 of the cell: a 270-pixel cell gives 81.
float size = cellSize * 9 / 30.0f;
paint.setTextSize (size);
paint.setStrokeWidth (20);
paint.setTextAlign (Paint.Align.CENTER);


// The thumbnail is wrapped with the cell's resources so it uses that context's display density.
currentImage
.setImageDrawable ( new BitmapDrawable (currentImage.getContext(). getResources(),
 thumbnail ));
return currentImage;

}




}


}
