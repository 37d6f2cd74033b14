/*
 * Supplies pages to a ViewPager. For each position it builds a centre-cropped ImageView, decodes
 * the named asset from the images folder into it, adds it to the container and returns the view
 * itself as the page key. Because of that key, isViewFromObject compares by identity, and
 * destroyItem removes that same view.
 */
package cylanex.sirio.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One pager page for each name, showing the image "images/name" from the assets.
 */
public class ImageSliderAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> images;

    public ImageSliderAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The count follows the list's size at the time of the call.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            InputStream in = context.getAssets().open("images/" + images.get(position));
            imageView.setImageDrawable(Drawable.createFromStream(in, images.get(position)));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
