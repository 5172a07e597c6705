/*
 * SQLite helper for "mataro.db" that stores favourite stops in one table keyed by stop id. Each
 * public method opens the writable database into the shared field, does one query or write and
 * then calls the overridden close; on error it returns false, or null for the list. The stop's
 * lists are saved as "|"-joined text and parsed back with a tokenizer, and its coordinates are
 * saved as text and parsed back as doubles. The stop's distance is not stored.
 */
package com.bratevio.matarobus.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratevio.matarobus.clases.Parada;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class BDHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mataro.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty, so existing tables would
     * keep their old schema.
     */
    private static int DATABASE_VERSION = 1;
    private static String table_favoritas = "favoritas";
    /**
     * Holds the database opened by the most recent call; close() relies on it being set.
     */
    SQLiteDatabase database;


    public BDHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Column order matters: the INSERT uses positional VALUES and getFavoritas reads columns
        // by index 0 to 5.
        String DB_CREATE_CATALOG = "CREATE TABLE IF NOT EXISTS " + table_favoritas + "(id_parada INTEGER PRIMARY KEY,nombre VARCHAR,filtros VARCHAR,corres VARCHAR,latitud VARCHAR,longitud VARCHAR)";
        database.execSQL(DB_CREATE_CATALOG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Closes only the last opened database, so it needs an earlier getWritableDatabase call that
     * set the field.
     */
    @Override
    public void close() {
        database.close();
    }

    public boolean esFavorita(Parada parada) {
        try {
            database = this.getWritableDatabase();
            // Matches on the primary key, so the count is 0 or 1.
            Cursor cursor = database.rawQuery("SELECT * from " + table_favoritas + " where id_parada=" + parada.getId(), new String[]{});
            if (cursor.getCount() > 0) {
                cursor.close();
                this.close();
                return true;
            } else {
                cursor.close();
                this.close();
                return false;
            }
        } catch (Exception e) {
            this.close();
            return false;
        }
    }

    public boolean anadirFavorita(Parada p) {
        try {
            String filtrosstring = "";
            for (int s = 0; s < p.getFiltros().size(); s++) {
                // Each item is preceded by "|", so ["A","B"] is saved as "|A|B" and an empty list
                // as ""; the tokenizer used when reading ignores the leading separator.
                filtrosstring = filtrosstring + "|" + p.getFiltros().get(s);
            }
            String correstring = "";
            for (int c = 0; c < p.getCorrespondencias().size(); c++) {
                correstring = correstring + "|" + p.getCorrespondencias().get(c);
            }
            database = this.getWritableDatabase();
            // OR REPLACE overwrites an existing row with the same id, so adding a favourite twice
            // updates it instead of failing.
            String sql = "INSERT OR REPLACE INTO " + table_favoritas + " VALUES (?,?,?,?,?,?)";
            // Latitude is bound before longitude to match the column order.
            database.execSQL(sql, new Object[]{p.getId(), p.getNombre(), filtrosstring, correstring, String.valueOf(p.getLatitud()), String.valueOf(p.getLongitud())});
            this.close();
            return true;
        } catch (Exception e) {
            this.close();
            e.printStackTrace();
            return false;
        }

    }

    public boolean quitarFavorita(Parada p) {
        try {
            database = this.getWritableDatabase();
            // Deleting a stop that is not a favourite removes no rows and still returns true.
            database.delete(table_favoritas, "id_parada=" + p.getId(), new String[]{});
            this.close();
            return true;
        } catch (Exception e) {
            this.close();
            return false;
        }
    }


    public ArrayList<Parada> getFavoritas() {
        try {
            ArrayList<Parada> favoritas = new ArrayList<>();
            database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * from " + table_favoritas, new String[]{});

            // On an empty table moveToFirst fails and isAfterLast is already true, so an empty
            // list is returned.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Parada p;
                int id_parada = cursor.getInt(0);
                String nombre = cursor.getString(1);
                String filtrosstring = cursor.getString(2);
                String correstring = cursor.getString(3);
                // A stored value that is not numeric throws NumberFormatException, which makes the
                // whole method return null.
                double latitud = Double.parseDouble(cursor.getString(4));
                double longitud = Double.parseDouble(cursor.getString(5));
                // Longitude goes before latitude, following the Parada constructor, and the
                // distance is set to 0 because it is not stored.
                p = new Parada(id_parada, nombre, longitud, latitud, 0, stringtoArraylist(correstring), stringtoArraylist(filtrosstring));
                favoritas.add(p);
            }
            cursor.close();
            this.close();
            return favoritas;
        } catch (Exception e) {
            this.close();
            return null;
        }

    }

    /**
     * Splits on "|" and skips empty tokens, so "|A|B" and "A||B" both give ["A","B"]. A null
     * column makes the tokenizer throw, and this then returns null, which the Parada constructor
     * turns into an empty list.
     */
    private ArrayList<String> stringtoArraylist(String cadena) {
        try {
            ArrayList<String> array = new ArrayList<>();
            StringTokenizer st = new StringTokenizer(cadena, "|");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                array.add(token);
            }
            return array;
        } catch (Exception e) {
            return null;
        }

    }


}
