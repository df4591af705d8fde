/*
 * Supplies ViewPager pages built from a CardItemList, one page per item. instantiateItem inflates
 * a page layout, fills its title, image and content view for the given position, adds it to the
 * pager, and returns the page itself as the key. isViewFromObject and destroyItem cast that key
 * back to LinearLayout, so the layout's root must be one. An item with an image URL has its image
 * fetched through loadImage; otherwise a bundled drawable is shown.
 */
package tr.com.quabeza.platincard.ui.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import tr.com.quabeza.platincard.R;
import tr.com.quabeza.platincard.helper.BitmapListener;
import tr.com.quabeza.platincard.helper.ImageLoader;
import tr.com.quabeza.platincard.helper.LeftTextView;
import tr.com.quabeza.platincard.model.CardItemList;

public class CardPagerAdapter extends PagerAdapter {

    /**
     * Must be non-null before the pager calls getCount, which reads its item list directly.
     */
    CardItemList advantages = null;
    Context context;
    LayoutInflater inflater;
    Typeface titleFont;
    Typeface textFont;

    public CardPagerAdapter(Context context , Typeface title, Typeface text, CardItemList advantages){
        this.context = context;
        this.titleFont = title;
        this.textFont = text;
        this.advantages = advantages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public Object instantiateItem(ViewGroup container, int position) {

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the pager explicitly before
        // returning.
        View view = this.inflater.inflate(R.layout.viewpager_item, container, false);
        TextView ptext = (TextView) view.findViewById(R.id.pageText);
        TextView ptitle = (TextView) view.findViewById(R.id.pageBaslik);
        ImageView pimage = (ImageView) view.findViewById(R.id.pageImage);

        LeftTextView webView = (LeftTextView) view.findViewById(R.id.avantajWebView);

        ptext.setTypeface(this.textFont);

        ptitle.setTypeface(this.titleFont);
        if(this.advantages.getItems().get(position).getImageUrl() != null)
            loadImage(pimage, this.advantages.getItems().get(position).getImageUrl());
        else
            pimage.setImageResource(R.drawable.avantajapp);
        ptitle.setText(this.advantages.getItems().get(position).getTitle());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true); // allow pinch to zooom
        webSettings.setDisplayZoomControls(false);
        webView.setText(this.advantages.getItems().get(position).getContent());
        webView.setTextColor(R.color.webicerik);
        webView.setTextSize(14);
        webView.setBackgroundColor(Color.TRANSPARENT);
        ( (ViewPager) container ).addView( view );

        // The returned view is the key the pager later passes to isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public int getCount() {

        return this.advantages.getItems().size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ( (ViewPager) container ).removeView( (LinearLayout) object);

    }

    // get image bitmap under image url
    public void loadImage(final ImageView imageView, String urlString)
    {

        //here I'm going to use my custom thread to get the Image
        ImageLoader imgThread = new ImageLoader();
        imgThread.addListener(new BitmapListener()
        {

            @Override
            @SuppressLint("NewApi")
            public Bitmap onBitmapLoaded(Bitmap bitmap)
            {
                // A null bitmap leaves the ImageView showing whatever it had before, so a failed
                // download is silent.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }

                return bitmap;
            }

        });

        // The listener is registered before execute, so it is already attached when the loader
        // reports its bitmap.
        imgThread.execute("https://" + urlString);
    }
}
