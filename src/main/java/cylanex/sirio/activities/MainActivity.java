/*
 * Entry screen where the user picks a category (A1 or A2), enters a carrier medium, an origin and
 * a destination, and opens ResultActivity with those values. The database is prepared first
 * through DBAdapter. The radio listener keeps st_radio_selected and the input hints in step with
 * the chosen category. The submit listener checks the three fields in order before passing them on
 * as trimmed intent extras.
 */
package cylanex.sirio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cylanex.sirio.R;
import cylanex.sirio.databases.DBAdapter;
import cylanex.sirio.utilities.Functions;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    /**
     * Label of the checked radio button, later sent as the radio_selected extra; it defaults to
     * A1, so a submit without touching the group still sends a category.
     */
    String st_radio_selected = "A1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called before any view is wired. Because onCreate runs on the main thread, runOnUiThread
        // inside copyDB runs the work at once instead of queuing it.
        copyDB();

        final RadioGroup media_rg = findViewById(R.id.radio_group);
        final EditText media_et = findViewById(R.id.media_ed);
        final ImageButton submit_btn = findViewById(R.id.submit_btn);
        final EditText daerahasal_et = findViewById(R.id.daerahasal_ed);
        final EditText daerahtujuan_et = findViewById(R.id.daerahtujuan_ed);

        media_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton checkedRadioButton = findViewById(checkedId);
                st_radio_selected = checkedRadioButton.getText().toString();
                // A1 switches the hints to country wording and A2 to province wording; any other
                // label changes only st_radio_selected.
                if (checkedRadioButton.getText().equals("A1")) {
                    daerahasal_et.setHint(getResources().getString(R.string.negara_asal));
                    daerahtujuan_et.setHint(getResources().getString(R.string.negara_tujuan));
                } else if (checkedRadioButton.getText().equals("A2")) {
                    daerahasal_et.setHint(getResources().getString(R.string.propinsi_asal));
                    daerahtujuan_et.setHint(getResources().getString(R.string.propinsi_tujuan));
                }
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first empty field is reported, in the order media, origin, destination;
                // a field holding only spaces counts as empty because of trim.
                if (media_et.getText().toString().trim().equals("")) {
                    Functions.displayDialog(getResources().getString(R.string.empty_kolom_media), MainActivity.this);
                } else if (daerahasal_et.getText().toString().trim().equals("")) {
                    Functions.displayDialog(getResources().getString(R.string.empty_kolom_daerah_asal), MainActivity.this);
                } else if (daerahtujuan_et.getText().toString().trim().equals("")) {
                    Functions.displayDialog(getResources().getString(R.string.empty_kolom_daerah_tujuan), MainActivity.this);
                } else {
                    Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                    intent.putExtra("radio_selected", st_radio_selected);
                    // Values are trimmed again here, so an input of "  padi " arrives as "padi" in
                    // ResultActivity, which builds its LIKE patterns from it.
                    intent.putExtra("media", media_et.getText().toString().trim());
                    intent.putExtra("daerah_asal", daerahasal_et.getText().toString().trim());
                    intent.putExtra("daerah_tujuan", daerahtujuan_et.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });
    }

    private void copyDB() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DBAdapter myDbHelper = new DBAdapter(getBaseContext());
                try {
                    myDbHelper.createDataBase();
                    myDbHelper.copyDataBase();
                } catch (IOException ioe) {
                    // An IOException from either step is only logged, and the screen still opens.
                    Log.i("*** select ", ioe.getMessage());
                }
            }
        });
    }

}
