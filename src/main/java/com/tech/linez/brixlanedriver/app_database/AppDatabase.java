/*
 * Stores the points of a travelled route as latitude/longitude text rows in a local SQLite table,
 * and returns them as a list of LatLng. open() must be called before any insert, query or delete,
 * because it creates the helper and the writable handle those methods use; close() closes that
 * helper. Calling open() again after close() creates a new helper and handle. A change of schema
 * version drops and recreates the table, so every saved point is lost on upgrade.
 */
package com.tech.linez.brixlanedriver.app_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class AppDatabase
{
    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored route
     * point.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "brixlane.db";

    private static final String TABLE_NAME_TRAVELLED_ROUTES = "travelled_routes";
    private static final String COLUMN_TRAVELLED_ROUTES_TABLE_ID = "id";
    private static final String COLUMN_TRAVELLED_ROUTES_LATITUDE = "route_latitude";
    private static final String COLUMN_TRAVELLED_ROUTES_LONGITUDE = "route_longitude";

    /**
     * Coordinates are kept as text, so getAllTravelledRoutes parses them back to doubles on read.
     */
    private static final String CREATE_TABLE_TRAVELLED_ROUTES =
            "CREATE TABLE "+ TABLE_NAME_TRAVELLED_ROUTES +" (" + COLUMN_TRAVELLED_ROUTES_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TRAVELLED_ROUTES_LATITUDE + " TEXT NOT NULL, "
                    + COLUMN_TRAVELLED_ROUTES_LONGITUDE + " TEXT NOT NULL);";

    private static final String DROP_TABLE_TRAVELLED_ROUTES = "DROP TABLE IF EXISTS "+ TABLE_NAME_TRAVELLED_ROUTES;

    private Context context;
    private SQLiteDatabase sqLite_database;
    private AppDatabaseHelper database_helper;

    public AppDatabase(Context context)
    {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained, as in new AppDatabase(context).open().
     * getWritableDatabase creates the file, or upgrades it, the first time it is opened.
     */
    public AppDatabase open() throws SQLException
    {
        database_helper = new AppDatabaseHelper(context);
        sqLite_database = database_helper.getWritableDatabase();

        return this;
    }

    public void close()
    {
        // Closing the helper also closes the database it opened, so the stored handle cannot be
        // used until open is called again.
        database_helper.close();
    }

    private static class AppDatabaseHelper extends SQLiteOpenHelper
    {
        AppDatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(CREATE_TABLE_TRAVELLED_ROUTES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int old_version, int new_version)
        {
            // Old rows are dropped rather than migrated, and onCreate then builds an empty table.
            db.execSQL(DROP_TABLE_TRAVELLED_ROUTES);

            onCreate(db);
        }
    }

    public long insertRoute(String latitude, String longitude)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TRAVELLED_ROUTES_LATITUDE,latitude);
        values.put(COLUMN_TRAVELLED_ROUTES_LONGITUDE,longitude);

        // Returns the new row id, or -1 if the insert fails.
        return sqLite_database.insert(TABLE_NAME_TRAVELLED_ROUTES,null,values);
    }

    public ArrayList<LatLng> getAllTravelledRoutes()
    {
        // Reads every column of every row, with no filter or ORDER BY clause.
        Cursor cursor = sqLite_database.query(TABLE_NAME_TRAVELLED_ROUTES,null,null,null,null,null,null);

        ArrayList<LatLng> latLng_list = new ArrayList<>();

        while (cursor.moveToNext())
        {
            // Each stored text is parsed back with Double.parseDouble, so a latitude stored as
            // "51.5" becomes 51.5.
            LatLng latLng = new LatLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_TRAVELLED_ROUTES_LATITUDE))),Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_TRAVELLED_ROUTES_LONGITUDE))));
            latLng_list.add(latLng);
        }

        // The cursor is closed before returning, because the list already holds every point it
        // produced.
        cursor.close();

        return latLng_list;
    }

    public void deleteTravelledRoutes()
    {
        // Deletes every row but keeps the table. The AUTOINCREMENT counter is not reset, so new
        // ids continue from the last one used.
        sqLite_database.execSQL("delete from "+ TABLE_NAME_TRAVELLED_ROUTES);
    }
}
