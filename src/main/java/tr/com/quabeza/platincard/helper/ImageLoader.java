/*
 * Downloads images over HTTP on a background thread and hands the result to registered listeners
 * on the UI thread. doInBackground calls downloadBitmap per URL, which opens the stream through
 * openStream and decodes it; any failure along the way yields null rather than an exception.
 * onPostExecute then passes that bitmap, null included, to every listener in the order added.
 */
package tr.com.quabeza.platincard.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageLoader extends AsyncTask<String, Void, Bitmap>
{
    /**
     * Listeners must be added before execute finishes, since onPostExecute reads this list only
     * once, at the end.
     */
    ArrayList<BitmapListener> listeners = new ArrayList<>();

    private Bitmap downloadBitmap(String url)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, with no downscaling.
        options.inSampleSize = 1;

        Bitmap bitmap = null;
        InputStream inputStream = null;
        try
        {
            inputStream = openStream(url);
            if(inputStream != null)
            {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // The stream is closed right after decoding; the finally block closes it again.
                inputStream.close();
            }
        }catch(IOException exception)
        {
            exception.printStackTrace();
        }finally {
            try {
                // A second close, or a null stream when openStream returned nothing, throws inside
                // this try and is swallowed.
                inputStream.close();
            }
            catch (Throwable ignore){}
        }
        return bitmap;
    }

    private InputStream openStream(String url) throws IOException
    {
        HttpURLConnection connection = null;
        final URL serverUrl = new URL(url);

        URLConnection urlConnection = serverUrl.openConnection();

        try {
            // A URL whose connection isn't HTTP fails this cast; the exception is caught below and
            // null returned.
            connection = (HttpURLConnection) urlConnection;
            connection.setRequestMethod("GET");
            connection.connect();
            // Any status other than 200, other 2xx codes included, yields null, which
            // downloadBitmap treats as no image; their connection is released at once.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                return connection.getInputStream();
            connection.disconnect();
            return null;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        catch (Throwable ignore){}
        return null;
    }

    @Override
    protected Bitmap doInBackground(String... params)
    {
        Bitmap bitmap = null;
        // Each URL is downloaded in turn, but only the last bitmap is returned, so listeners see
        // one result.
        for(String url : params)
        {
            bitmap = downloadBitmap(url);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // Runs on the UI thread, so listeners may touch views directly.
        for (BitmapListener listener : listeners)
            listener.onBitmapLoaded(bitmap);
    }

    public void addListener(BitmapListener bitmapListener)
    {
        listeners.add(bitmapListener);
    }
}
