/*
 * Draws a centred row of circles for a ViewPager's pages and fills the selected one. setViewPager
 * must come first: it registers this view as the pager's page-change listener, and each
 * onPageSelected then updates currentPage and asks for a redraw.
 */
package tr.com.quabeza.platincard.ImageSlide.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle a page of the pager it follows; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#E87722"));
        // Two density-independent pixels turned into pixels, e.g. 4 at density 2; only the open
        // circles use it.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Takes the pager's current page now, so the first draw is right before any selection
        // event.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        float step = radius * 3;
        // Centres the row: e.g. height 40, width 200 and three pages give radius 10, step 30 and
        // circle centres at 70, 100 and 130.
        float left = (getWidth() - step * count) / 2f + step / 2f;
        for (int page = 0; page < count; page++) {
            paint.setStyle(page == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + page * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
