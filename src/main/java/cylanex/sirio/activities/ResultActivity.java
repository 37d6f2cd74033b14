/*
 * Lists the rows of table tboptk that fit the category, medium, origin and destination passed from
 * MainActivity, and opens DescActivity for a tapped row. onCreate reads the extras, opens a
 * readable database through DBAdapter, runs one parameterised query, and binds the cursor to a
 * SimpleCursorAdapter whose getView shows the optk column and attaches a click handler. That
 * handler reads the whole row, turns the description into HTML with bold headings and rules, and
 * sends it with the other columns as extras. The cursor and database close together in onDestroy;
 * an empty result shows the empty layout instead.
 */
package cylanex.sirio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cylanex.sirio.R;
import cylanex.sirio.databases.DBAdapter;
import cylanex.sirio.utilities.Functions;

public class ResultActivity extends AppCompatActivity {

    private String Id = "0";
    private String media = "";
    private String daerah_asal = "";
    private String daerah_tujuan = "";
    /**
     * These are set from the extras only when a bundle is present; without one they keep these
     * defaults and no query runs.
     */
    private String radio_selected = "";
    private SimpleCursorAdapter optkAdapter;
    private SQLiteDatabase db;
    private ListView listView;
    private LinearLayout empty_lay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        TextView title = findViewById(R.id.title);
        ImageButton back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        listView = findViewById(R.id.list_view);
        // get empty_layout
        empty_lay = findViewById(R.id.empty_layout);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ResultActivity.this, R.anim.layout_bottom_to_top_slide);
        listView.setLayoutAnimation(controller);
        if (bundle != null) {
            media = (String) bundle.get("media");
            daerah_asal = (String) bundle.get("daerah_asal");
            daerah_tujuan = (String) bundle.get("daerah_tujuan");
            radio_selected = (String) bundle.get("radio_selected");
            Log.d("SIRIO", "radio_selected:" + radio_selected);
            // title sesuai bundle
            if (radio_selected != null) {
                // Sets a title only for A1 and A2; any other value leaves the layout's default
                // title.
                if (radio_selected.equals("A1")) {
                    title.setText(getResources().getString(R.string.optk_a1));
                } else if (radio_selected.equals("A2")) {
                    title.setText(getResources().getString(R.string.optk_a2));
                }
            }
            db = new DBAdapter(ResultActivity.this).getReadableDatabase();
            // Outer filter: kategori equals the category and media contains the medium text. The
            // sebaran value must also equal one picked by the subquery, which keeps sebaran texts
            // that match at least one of the four origin patterns, grouped by the parentheses into
            // one OR, and none of the six destination patterns.
            String mySql = "SELECT * FROM tboptk WHERE " +
                    "kategori=? " +
                    "AND media like ? " +
                    "AND sebaran in " +
                    "(SELECT sebaran " +
                    "FROM tboptk " +
                    "WHERE " +
                    "(" +
                    "(" +
                    "(sebaran like ? " +
                    "OR sebaran like ?) " +
                    "OR sebaran like ?) " +
                    "OR sebaran like ?) " +
                    "AND " +
                    "sebaran not like ? " +
                    "AND sebaran not like ? " +
                    "AND sebaran not like ? " +
                    "AND sebaran not like ? " +
                    "AND sebaran not like ? " +
                    "AND sebaran not like ?)";
            // Twelve arguments, one for each placeholder in query order: category, medium, four
            // origin patterns and six destination patterns. With destination "Jawa", "%(Jawa,%"
            // excludes a text such as "(Jawa, Bali)" and "%, Jawa" excludes any text ending in ",
            // Jawa". String.valueOf turns a missing category into the text "null".
            String[] mySqlArgs = {
                    String.valueOf(radio_selected),
                    "%" + media + "%",
                    "%(" + daerah_asal + "%",
                    "%, " + daerah_asal + "%",
                    "%" + daerah_asal + "%",
                    "%, " + daerah_asal,
                    "%(" + daerah_tujuan + ",%",
                    "%, " + daerah_tujuan + ",%",
                    "% " + daerah_tujuan + ")%",
                    "%, " + daerah_tujuan,
                    "%: " + daerah_tujuan + " (%",
                    "%: " + daerah_tujuan + ",%"
            };
            Log.d("SIRIO", mySql);
            Cursor cursor = null;
            // The finally block ends the transaction even if rawQuery throws.
            db.beginTransaction();
            try {
                // The cursor stays open until onDestroy, because the adapter reads rows from it.
                cursor = db.rawQuery(mySql, mySqlArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            String[] fromColumns = {"optk"};
            int[] toViews = {R.id.item_result};
            // Flags 0 means the adapter neither registers a content observer nor requeries, so the
            // list shows the cursor as it was loaded.
            optkAdapter = new SimpleCursorAdapter(ResultActivity.this, R.layout.item_result,
                    cursor, fromColumns, toViews, 0) {
                // One holder field is shared by every getView call; each call reassigns it before
                // use, so it refers to the row currently being bound.
                ViewHolder holder;

                @SuppressLint("DefaultLocale")
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Get the Cursor
                    Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                    final String item = cursor.getString(cursor.getColumnIndexOrThrow("optk"));
                    // A new view is inflated and looked up once; a recycled view takes its
                    // TextView back from the tag.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.item_result, parent, false);
                        holder = new ViewHolder();
                        // Find the text view
                        holder.btnOptk = convertView
                                .findViewById(R.id.item_result);
                        // Store the holder with the view.
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.btnOptk.setText(item);
                    // Each bind sets a new listener that replaces the one from the view's previous
                    // row, so a recycled view opens the row it now shows.
                    holder.btnOptk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Get the Cursor
                            Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                            String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                            String nomor = cursor.getString(cursor.getColumnIndexOrThrow("nomor"));
                            String optk = cursor.getString(cursor.getColumnIndexOrThrow("optk"));
                            String media = cursor.getString(cursor.getColumnIndexOrThrow("media"));
                            String sebaran = cursor.getString(cursor.getColumnIndexOrThrow("sebaran"));
                            String golongan = cursor.getString(cursor.getColumnIndexOrThrow("golongan"));
                            String kategori = cursor.getString(cursor.getColumnIndexOrThrow("kategori"));
                            String deskripsi = cursor.getString(cursor.getColumnIndexOrThrow("deskripsi"));

                            // replaceAll takes regular expressions, but none of these search texts
                            // has special characters, so each matches literally. Matching is
                            // case-sensitive, which is why upper- and lower-case forms are listed
                            // separately; e.g. "Larva muda" becomes "<b>Larva</b> muda".
                            String str_desc1 = "<div align=justify><font face='roboto'>".concat(deskripsi)
                                    .replaceAll("BENTUK MEDIA PEMBAWA", "<b>BENTUK MEDIA PEMBAWA</b><hr>")
                                    .replaceAll("DESKRIPSI OPTK", "<p><hr><b>DESKRIPSI OPTK</b><hr>")
                                    .replaceAll("Ciri-Ciri OPTK", "<b>Ciri-Ciri OPTK</b><br>")
                                    .replaceAll("Imago", "<b>Imago</b>")
                                    .replaceAll("imago", "<b>imago</b>")
                                    .replaceAll("Larva", "<b>Larva</b>")
                                    .replaceAll("larva", "<b>larva</b>")
                                    .replaceAll("Puparium", "<b>Puparium</b>")
                                    .replaceAll("Telur", "<b>Telur</b>")
                                    .replaceAll("Nimfa", "<b>Nimfa</b>")
                                    .replaceAll("nimfa", "<b>nimfa</b>")
                                    .replaceAll("Gejala Serangan", "<p><hr><b>GEJALA SERANGAN</b><hr>");
                            Log.d("SIRIO", str_desc1);
                            // Closes the div and font opened at the start, so the WebView in
                            // DescActivity receives one complete HTML fragment.
                            String str_desc2 = str_desc1.concat("</font></div>");

                            Intent intent = new Intent(ResultActivity.this, DescActivity.class);
                            intent.putExtra("_id", _id);
                            intent.putExtra("nomor", nomor);
                            intent.putExtra("optk", optk);
                            intent.putExtra("media", media);
                            intent.putExtra("sebaran", sebaran);
                            intent.putExtra("golongan", golongan);
                            intent.putExtra("kategori", kategori);
                            // DescActivity reads the nomor and deskripsi extras, and deskripsi
                            // carries the HTML built above rather than the raw column.
                            intent.putExtra("deskripsi", str_desc2);
                            startActivity(intent);
                        }
                    });
                    return convertView;
                }
            };
        } else {
            // Without extras no query runs and optkAdapter stays null, so the list below gets a
            // null adapter and onDestroy skips closing.
            Functions.displayDialog("empty", ResultActivity.this);
        }


        // These scroll and focus settings run before the adapter is attached; the posted runnable
        // below selects the first row again after layout.
        listView.smoothScrollToPositionFromTop(0, 0, 500);
        listView.setSelectionAfterHeaderView();
        listView.smoothScrollToPosition(0);
        listView.setScrollingCacheEnabled(true);
        listView.setFastScrollEnabled(true);
        listView.setItemsCanFocus(true);
        listView.setAdapter(optkAdapter);
        // Posted so it runs after the list has laid out its children; only then can getChildAt(0)
        // return the first row view, and it is still null for an empty list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
                View v = listView.getChildAt(0);
                if (v != null) {
                    v.requestFocus();
                }
            }
        });

        // An adapter with zero rows hides the list and shows the empty layout, while a null
        // adapter (no extras) leaves the list visible.
        if (optkAdapter != null && optkAdapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        // optkAdapter is set only in the branch that also opens db, so a non-null adapter means
        // both the cursor and the database are open; the cursor is closed first.
        if (optkAdapter != null) {
            optkAdapter.getCursor().close();
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Keeps the row's TextView in the view tag so that recycled rows skip the findViewById lookup.
     */
    class ViewHolder {
        TextView btnOptk;
    }

}
