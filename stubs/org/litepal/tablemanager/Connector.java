/* Stand-in for LitePal's Connector: opens the SQLite database named in assets/litepal.xml and
 * creates a table for each mapped class. */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class Connector {
    private static SQLiteDatabase sDatabase;
    private static Context sContext;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sDatabase != null && sContext == context) {
            return sDatabase;
        }
        if (sDatabase != null) {
            sDatabase.close();
        }
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            Matcher name = Pattern.compile("<dbname\\s+value=\"([^\"]+)\"").matcher(xml);
            SQLiteDatabase db = context.openOrCreateDatabase(name.find() ? name.group(1) + ".db" : "litepal.db",
                    Context.MODE_PRIVATE, null);
            Matcher mapping = Pattern.compile("<mapping\\s+class=\"([^\"]+)\"").matcher(xml);
            while (mapping.find()) {
                Class<?> c = Class.forName(mapping.group(1));
                StringBuilder sql = new StringBuilder("create table if not exists " + c.getSimpleName()
                        + " (id integer primary key autoincrement");
                for (Field f : DataSupport.columns(c)) {
                    Class<?> t = f.getType();
                    sql.append(", ").append(f.getName()).append(t == String.class ? " text"
                            : t == float.class || t == Float.class || t == double.class || t == Double.class ? " real" : " integer");
                }
                db.execSQL(sql.append(")").toString());
            }
            sDatabase = db;
            sContext = context;
            return db;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
