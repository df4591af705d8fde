/*
 * Callback that receives the bitmap an ImageLoader finished with, or null.
 */
package tr.com.quabeza.platincard.helper;

import android.graphics.Bitmap;

public interface BitmapListener
{
    Bitmap onBitmapLoaded(Bitmap result);
}
