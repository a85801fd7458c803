/*
 * Loads a resource bitmap in two decodes: the first reads only the size, the second decodes at a
 * reduced sample size.
 */
package w3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils
{
/**
 * Decodes a drawable at the largest power-of-two reduction that still keeps it at least w x h.
 */
public static Bitmap decodeSampledBitmap (Resources res, int id, int w, int h)
{
BitmapFactory.Options options = new BitmapFactory.Options ( );
options.inJustDecodeBounds = true;
BitmapFactory.decodeResource (res, id, options);
options.inSampleSize = 1;

// Doubles while one more halving still meets both bounds. A 1000x800 image asked for at 300x300
// gets 2 (500x400), because 4 would give 250x200. An image already smaller than the bounds stays
// at 1 and is not enlarged.
while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h)
options.inSampleSize *= 2;

options.inJustDecodeBounds = false;
return BitmapFactory.decodeResource (res, id, options);
}
}
