/*
 * A help screen whose whole content is the help_text string in a single TextView built in code,
 * with no layout file.
 */
package bradezo.postcard.modern;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainHelp extends Activity
{
@Override
public void onCreate (Bundle b)
{
super.onCreate (b);
TextView text = new TextView (this);
text.setText (R.string.help_text);
setContentView (text);
}
}
