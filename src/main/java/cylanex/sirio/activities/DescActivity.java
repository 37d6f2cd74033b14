/*
 * Shows one entry's details: an HTML description in a WebView and an auto-advancing image slider
 * above it. The caller's extras supply nomor, used to pick pictures from the images asset folder,
 * and deskripsi, the HTML text. init builds the list of file names, gives it to an
 * ImageSliderAdapter on the pager, links the circle indicator, and starts a Handler loop that
 * moves to the next page every three seconds. The indicator's page listener writes the selected
 * page back into the shared currentPage counter, so the loop continues from there.
 */
package cylanex.sirio.activities;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import cylanex.sirio.R;
import cylanex.sirio.utilities.CirclePageIndicator;
import cylanex.sirio.utilities.ImageSliderAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DescActivity extends AppCompatActivity {
    /**
     * Asset file names under images whose first three characters match the padded nomor; after
     * init it holds at least one name, because a fallback is added when nothing matches.
     */
    private ArrayList<String> IMAGES = new ArrayList<>();
    private ArrayList<Integer> ImagesArray = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    private static ViewPager mPager;
    /**
     * Both static and read by the slider Runnable: currentPage is the next page to show, NUM_PAGES
     * the page count set in init.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private AssetManager assetManager;
    private String nomor, desc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desc);

        ImageButton back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nomor = (String) bundle.get("nomor");
            desc = (String) bundle.get("deskripsi");
        }

        // init runs after the extras are read, so the image lookup already has nomor.
        init();
        WebView desc_content = findViewById(R.id.desc_content);
        desc_content.loadData(desc, "text/html", null);
        desc_content.getSettings().setJavaScriptEnabled(true);
    }

    private void init() {
        String st_nomor = "";
        try {
            String[] assetLists = getAssets().list("images");
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(assetLists));
            Log.d("SIRIO", "nomor: " + nomor);
            for (int i = 0; i < list.size(); i++) {
                // image file names start with the three-digit, zero-padded number
                if (Integer.parseInt(nomor) < 10) {
                    // For nomor "7" this gives "007", for "42" it gives "042", and "123" stays as
                    // it is; a name such as "042_a.jpg" would then match nomor 42.
                    st_nomor = "00" + nomor;
                } else if (Integer.parseInt(nomor) < 100 && Integer.parseInt(nomor) >=10) {
                    st_nomor = "0" + nomor;
                } else if (Integer.parseInt(nomor) >= 100) {
                    st_nomor = nomor;
                }
                if (list.get(i).substring(0, 3).equals(st_nomor)) IMAGES.add(list.get(i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (IMAGES.size() == 0) {
            // Ensures the pager gets at least one page, so NUM_PAGES is never zero.
            IMAGES.add("no_image.png");
        }

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new ImageSliderAdapter(DescActivity.this, IMAGES));

        CirclePageIndicator indicator = findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        final float density = getResources().getDisplayMetrics().density;
        // Converts 5 density-independent pixels to pixels, e.g. 10 px on a screen with density
        // 2.0.
        indicator.setRadius(5 * density);

        NUM_PAGES = IMAGES.size();

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps to the first page after the last one; with three images the pages run 0,
                // 1, 2 and then 0 again. The runnable reposts itself, so it repeats every 3000 ms.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(Update, 3000);

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
