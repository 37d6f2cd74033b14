/*
 * Drives the app end to end under Robolectric. Each test starts activities from intents, clicks
 * views, runs the main looper until idle, and checks the intents, dialogs, views and database rows
 * that result. The helpers chain into one another: launch feeds submit, search turns the submitted
 * intent into a ResultActivity, open clicks a row to get the DescActivity intent, and page starts
 * that activity. Each test can therefore begin at the step it needs. The expected names, numbers
 * and colours depend on the database and images shipped with the app.
 */
package cylanex.sirio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cylanex.sirio.R;
import cylanex.sirio.utilities.CirclePageIndicator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as its user runs it: the launcher opens the search form, whose submit opens the result
 * list, whose rows open a pest's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SirioTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible. Idling the main
        // looper afterwards runs any work posted during startup before the test looks at the
        // activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that the manifest names as launcher, as Android does. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class comes from the package manager's launch intent, so the test follows the
        // manifest rather than naming MainActivity. Without a launcher the intent is null and
        // getComponent throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static void fill(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills the form, submits it and returns the intent it starts, or null. */
    private static Intent submit(Activity form, String media, String asal, String tujuan) {
        fill(form, R.id.media_ed, media);
        fill(form, R.id.daerahasal_ed, asal);
        fill(form, R.id.daerahtujuan_ed, tujuan);
        form.findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the next recorded intent, so each submit sees only the
        // activities started since the last call. Null means the form stopped the submit.
        return shadowOf(form).getNextStartedActivity();
    }

    private static ResultActivity search(String kategori, String media, String asal, String tujuan)
            throws Exception {
        Activity form = launch();
        // A1 is the form's initial choice (categorySetsTheHints sees its hints at launch), so only
        // A2 needs a click.
        if (kategori.equals("A2")) {
            form.findViewById(R.id.a2_rb).performClick();
        }
        return start(ResultActivity.class, submit(form, media, asal, tujuan));
    }

    private static String dialogMessage() {
        // The most recently shown dialog is read, so after several failed submits each check gets
        // the newest message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String listed(ResultActivity result) {
        ListView list = result.findViewById(R.id.list_view);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row. The rows are TextViews whose
            // texts are joined with a trailing ';', giving "A;B;" for two rows and "" for none.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            names.append(row.getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void launcherOpensTheFormWithTheDatabaseInstalled() throws Exception {
        Activity form = launch();
        assertTrue(form instanceof MainActivity);
        assertEquals(View.VISIBLE, form.findViewById(R.id.submit_btn).getVisibility());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                form.getDatabasePath("sirio.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Four rows in tboptk show that the database copy was in place by the time the form came
        // up.
        assertEquals(4, db.rawQuery("SELECT * FROM tboptk", null).getCount());
        db.close();
    }

    @Test
    public void categorySetsTheHints() throws Exception {
        Activity form = launch();
        EditText asal = form.findViewById(R.id.daerahasal_ed);
        EditText tujuan = form.findViewById(R.id.daerahtujuan_ed);
        assertEquals(form.getString(R.string.negara_asal), asal.getHint());
        form.findViewById(R.id.a2_rb).performClick();
        assertEquals(form.getString(R.string.propinsi_asal), asal.getHint());
        assertEquals(form.getString(R.string.propinsi_tujuan), tujuan.getHint());
        form.findViewById(R.id.a1_rb).performClick();
        assertEquals(form.getString(R.string.negara_asal), asal.getHint());
        assertEquals(form.getString(R.string.negara_tujuan), tujuan.getHint());
    }

    @Test
    public void submitNamesTheFirstEmptyFieldOrSendsTheTrimmedSearch() throws Exception {
        Activity form = launch();
        // Fields are checked in the order media, origin, destination, and the first empty one
        // blocks the submit. The next case shows that a field of only spaces counts as empty, and
        // that origin is reported before an equally empty destination.
        assertNull(submit(form, "", "Meksiko", "Indonesia"));
        assertEquals(form.getString(R.string.empty_kolom_media), dialogMessage());
        assertNull(submit(form, "jeruk", "   ", ""));
        assertEquals(form.getString(R.string.empty_kolom_daerah_asal), dialogMessage());
        assertNull(submit(form, "jeruk", "Meksiko", " "));
        assertEquals(form.getString(R.string.empty_kolom_daerah_tujuan), dialogMessage());

        form.findViewById(R.id.a2_rb).performClick();
        // The surrounding spaces are trimmed before the values go into the extras, and the
        // category travels as the string "A2".
        Intent intent = submit(form, " kentang ", " Jawa", "Papua  ");
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A2", intent.getStringExtra("radio_selected"));
        assertEquals("kentang", intent.getStringExtra("media"));
        assertEquals("Jawa", intent.getStringExtra("daerah_asal"));
        assertEquals("Papua", intent.getStringExtra("daerah_tujuan"));
    }

    @Test
    public void resultListsThePestsOfTheSearch() throws Exception {
        ResultActivity a1 = search("A1", "jeruk", "Meksiko", "Indonesia");
        assertEquals(a1.getString(R.string.optk_a1), ((TextView) a1.findViewById(R.id.title)).getText());
        assertEquals("Anastrepha ludens;", listed(a1));

        // The same form with category A2 gives the A2 title and its own set of pests.
        ResultActivity a2 = search("A2", "kentang", "Jawa", "Papua");
        assertEquals(a2.getString(R.string.optk_a2), ((TextView) a2.findViewById(R.id.title)).getText());
        assertEquals("Globodera rostochiensis;Ralstonia solanacearum ras 2;", listed(a2));
        assertEquals(View.VISIBLE, a2.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, a2.findViewById(R.id.empty_layout).getVisibility());

        a2.findViewById(R.id.back_btn).performClick();
        assertTrue(a2.isFinishing());
    }

    @Test
    public void resultShowsTheEmptyLayoutWhenTheDestinationExcludesTheMatch() throws Exception {
        // Here the search finds no pest to list, so the list is hidden and the empty layout shown
        // instead.
        ResultActivity result = search("A1", "jeruk", "Texas", "California");
        assertEquals(View.GONE, result.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void resultWithoutExtrasOnlyShowsADialog() {
        // An intent with no extras at all makes ResultActivity show a dialog whose message is
        // "empty".
        start(ResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
        assertEquals("empty", dialogMessage());
    }

    /** Opens the row at position from a search and returns the intent it starts. */
    private static Intent open(ResultActivity result, int position) {
        ListView list = result.findViewById(R.id.list_view);
        // performClick on the row view fires the row's own click listener; a ListView item-click
        // listener would not run this way.
        list.getAdapter().getView(position, null, list).performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    @Test
    public void rowOpensThePestWithItsFormattedDescription() throws Exception {
        Intent intent = open(search("A1", "jeruk", "Meksiko", "Indonesia"), 0);
        assertEquals(DescActivity.class.getName(), intent.getComponent().getClassName());
        // The pest number travels as the string "42", and the description as HTML built with
        // section headings.
        assertEquals("42", intent.getStringExtra("nomor"));
        String deskripsi = intent.getStringExtra("deskripsi");
        assertTrue(deskripsi.startsWith("<div align=justify><font face='roboto'><b>BENTUK MEDIA PEMBAWA</b><hr>"));
        assertTrue(deskripsi.contains("<p><hr><b>DESKRIPSI OPTK</b><hr>"));
        assertTrue(deskripsi.contains("<b>Imago</b>"));
        assertTrue(deskripsi.endsWith("</font></div>"));
    }

    private static DescActivity page(String kategori, String media, String asal, String tujuan, int row)
            throws Exception {
        return start(DescActivity.class, open(search(kategori, media, asal, tujuan), row));
    }

    /** The pager's page at position, drawn as the user sees it: its image's colour. */
    private static int colourOfPage(ViewPager pager, int position) {
        // instantiateItem adds the ImageView to the pager and returns it. Laying it out at 40×40
        // and drawing it into a bitmap lets the test read the centre pixel (20, 20) as the image's
        // colour.
        View view = (View) pager.getAdapter().instantiateItem(pager, position);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 40, 40);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    @Test
    public void pestPageShowsItsImagesAndDescription() throws Exception {
        DescActivity desc = page("A1", "jeruk", "Afrika", "Indonesia", 0);
        ViewPager pager = desc.findViewById(R.id.pager);
        // This search's first row has two images, while the Meksiko row in the next test has one,
        // so the pager's pages depend on which pest is opened.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0xFFC62828, colourOfPage(pager, 0));
        assertEquals(0xFF2E7D32, colourOfPage(pager, 1));
        WebView web = desc.findViewById(R.id.desc_content);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<b>DESKRIPSI OPTK</b>"));
        // Besides having JavaScript enabled, the WebView's last loadData content must hold the
        // description section.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        desc.findViewById(R.id.back_btn).performClick();
        assertTrue(desc.isFinishing());
    }

    @Test
    public void pestPageFindsItsImagesByTheZeroPaddedNumber() throws Exception {
        ViewPager pager = page("A1", "jeruk", "Meksiko", "Indonesia", 0).findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0xFFEF6C00, colourOfPage(pager, 0));
        pager = page("A2", "kentang", "Jawa", "Papua", 0).findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0xFF9E9E9E, colourOfPage(pager, 0));
    }

    /** The indicator's dots as drawn: a filled one for the current page, a ring for the others. */
    private static String dots(CirclePageIndicator indicator, final float radius) {
        final StringBuilder drawn = new StringBuilder();
        // The Canvas subclass records only drawCircle calls. Each radius must match within 0.01,
        // and a filled paint maps to 'o' and an outline to '.', so ".o" means page 1 of 2 is
        // current.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float r, Paint paint) {
                assertEquals(radius, r, 0.01);
                drawn.append(paint.getStyle() == Paint.Style.FILL ? 'o' : '.');
            }
        });
        return drawn.toString();
    }

    @Test
    public void pagerAdvancesByItselfAndTheIndicatorFollowsIt() throws Exception {
        DescActivity desc = page("A1", "jeruk", "Afrika", "Indonesia", 0);
        ViewPager pager = desc.findViewById(R.id.pager);
        CirclePageIndicator indicator = desc.findViewById(R.id.indicator);
        // The expected radius is 5 scaled by the screen density: 5 px at density 1, 10 px at
        // density 2.
        float radius = 5 * desc.getResources().getDisplayMetrics().density;
        // setCurrentItem fires onPageSelected on the indicator, so the circles update without
        // idling the looper.
        pager.setCurrentItem(1);
        assertEquals(".o", dots(indicator, radius));
        // The swipe set the page the timer goes on from: it stays on 1, then wraps to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("o.", dots(indicator, radius));
        // A further 6 seconds steps from 0 to 1, so the automatic advance keeps cycling through
        // the two pages rather than stopping after the wrap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
    }
}
