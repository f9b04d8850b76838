// Stand-in for LitePal's org.litepal.LitePal (not served): opens the app's SQLite database with a
// table for each model class that src/main/assets/litepal.xml lists.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static SQLiteOpenHelper helper;
    private static String aesKey;

    /**
     * Reads litepal.xml (dbname, version, mappings) and opens that database for the given context,
     * closing one opened before for another context.
     */
    public static synchronized void initialize(Context context) {
        String dbName = "litepal";
        int version = 1;
        final List<String> classNames = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                if ("dbname".equals(parser.getName())) {
                    dbName = value;
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(value);
                } else if ("mapping".equals(parser.getName())) {
                    classNames.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml can't be read", e);
        }
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String className : classNames) {
                    db.execSQL(DataSupport.createTableSql(className));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version rise this stub drops each mapped table and creates it empty, so its
                // rows are lost, unlike LitePal, which alters the tables and keeps the data of
                // columns that are still mapped.
                for (String className : classNames) {
                    db.execSQL("DROP TABLE IF EXISTS " + className.substring(className.lastIndexOf('.') + 1));
                }
                onCreate(db);
            }
        };
    }

    /** Kept for fields marked for encryption; the models here mark none. */
    public static void aesKey(String key) {
        // Nothing in this stub reads the stored key, unlike LitePal, which uses it to encrypt
        // fields marked for AES encryption.
        aesKey = key;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        return helper.getWritableDatabase();
    }
}
