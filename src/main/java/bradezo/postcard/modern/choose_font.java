/*
 * Font picker: it reads the font catalogue, a map from font file path to display name, into two
 * parallel lists. A grid shows each name drawn in its own font. A tap loads the chosen file as the
 * shared PuzzleView's typeface, applies it to that view's current item, returns result code 2 and
 * closes.
 */
package bradezo.postcard.modern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import v3.FontCatalog;
import v3.LayoutIds;
import v3.ViewIds;

public class choose_font extends Activity
{
/**
 * Parallel to fontNames: index i in both lists refers to the same font, which the adapter and the
 * click handler rely on.
 */
private List fontPaths;
private List fontNames;


private void onFontSelected (AdapterView aParent, View aView, int aPosition, long anId)
{
((PuzzleView) Main.puzzleView.get()).typeface = Typeface.createFromFile ((String) fontPaths.get (aPosition));
((PuzzleView) Main.puzzleView.get()).currentItem.setTypeface (((PuzzleView) Main.puzzleView.get()).typeface);
// Result code 2 with an empty intent tells the caller a font was chosen.
setResult (2, new Intent ( ));
finish ( );
}


@Override
public void onCreate (Bundle savedInstanceState)
{
HashMap map;

super.onCreate (savedInstanceState);
requestWindowFeature (Window.FEATURE_NO_TITLE);
getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
 WindowManager.LayoutParams.FLAG_FULLSCREEN);
map = FontCatalog.getFonts();
fontPaths = new ArrayList();
fontNames = new ArrayList();

// keys are font file paths, values are display names
for (String key : (Set<String>) map.keySet ( ))
{
// Both lists follow the map's key iteration order, which for a HashMap is unspecified but the same
// for both adds.
fontPaths.add (key);
fontNames.add (map.get (key));
}


setContentView (LayoutIds.chooseFont);
GridView gridview = (GridView) findViewById (ViewIds.grid);
gridview.setAdapter (new FontAdapter (this));
gridview.setOnItemClickListener (
(parent, v, position, id) -> onFontSelected (parent, v, position, id)
);
}


public class FontAdapter extends BaseAdapter
{
private final Context context;


public int getCount()
{
return fontNames.size();
}


public Object getItem (int aPosition)
{
return fontNames.get (aPosition);
}


public long getItemId (int aPosition)
{
return aPosition;
}


public FontAdapter (Context aContext)
{
context = aContext;
}


public View getView (int position, View convertView, ViewGroup parent)
{
// Reuses a recycled row when given one and otherwise inflates the platform single-choice row,
// which contains text1.
if (convertView == null)
convertView = ((LayoutInflater)
(context.getSystemService (Context.LAYOUT_INFLATER_SERVICE )))
.inflate (android.R.layout.select_dialog_singlechoice, parent, false);

if (convertView != null)
{
TextView text =
convertView.findViewById (android.R.id.text1);
// The typeface is loaded from its file again every time a row is bound.
text.setTypeface (Typeface.createFromFile ((String) fontPaths.get (position)));
// White text for contrast on the grid's background.
text.setTextColor (Color.WHITE);
text.setText ((CharSequence) fontNames.get (position));
}
return convertView;
}
}


}
