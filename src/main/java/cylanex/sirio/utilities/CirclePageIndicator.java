/*
 * Draws one circle for each adapter page of the attached ViewPager, as a centred row, and paints
 * the current page's circle filled and the rest as outlines. setViewPager registers the view as
 * the pager's page-change listener and takes the pager's current item. From then on onPageSelected
 * keeps currentPage in step and redraws, and every callback is passed on to the optional listener.
 * setRadius sets both the size and the spacing of the circles. Nothing is drawn until a pager with
 * an adapter is attached.
 */
package cylanex.sirio.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one for each page, the current one filled. It follows the
 * pager's page changes and hands each on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Stays 0 until setRadius is called, so the circles have no size before then.
     */
    private float radius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xFF1976D2);
        strokePaint.setColor(0xFF1976D2);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The outline is a quarter of the radius wide, so a radius of 10 gives a stroke of 2.5.
        strokePaint.setStrokeWidth(radius / 4);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = radius * 3;
        // Centres the row. With a width of 100, a radius of 5 (gap 15) and 3 pages, x = (100 - 30)
        // / 2 = 35, so the circles sit at 35, 50 and 65. With 0 pages the loop draws nothing.
        float x = (getWidth() - gap * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + gap * i, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage changes only when a page is selected, not while scrolling, so the filled
        // circle moves once a page settles.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
