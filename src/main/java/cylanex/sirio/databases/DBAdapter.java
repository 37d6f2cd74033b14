/*
 * Copies the database file from the assets into the app's database folder and opens it through
 * SQLiteOpenHelper at schema version 1. createDataBase has to run before copyDataBase, because the
 * copy writes to a file inside the folder that createDataBase makes. onCreate and onUpgrade do
 * nothing, since the copied file already holds the tables.
 */
package cylanex.sirio.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app's copy of the database shipped in the assets as "sirio.db". MainActivity installs
 * the copy at start with createDataBase() and copyDataBase().
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DB_NAME = "sirio.db";
    private final Context context;

    public DBAdapter(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Makes the folder that the database file goes in.
     */
    public void createDataBase() throws IOException {
        File dir = context.getDatabasePath(DB_NAME).getParentFile();
        // mkdirs is tried only when the folder is missing, and a false result there means it could
        // not be made, so the copy would have nowhere to write.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /**
     * Copies the shipped database over the app's copy.
     */
    public void copyDataBase() throws IOException {
        InputStream in = context.getAssets().open(DB_NAME);
        // FileOutputStream truncates an existing file, so an earlier copy is replaced as a whole
        // rather than merged.
        OutputStream out = new FileOutputStream(context.getDatabasePath(DB_NAME));
        try {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the asset, which ends the loop, and each pass writes
            // only the bytes actually read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the shipped file.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
