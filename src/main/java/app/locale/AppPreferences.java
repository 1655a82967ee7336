/*
 * Stores game statistics and unlocked colour sets in a local SQLite database through one shared
 * instance. init creates the open helper from a Context, openDatabase opens the database that the
 * load and save methods use, and close releases both. Stats are exchanged as a map keyed
 * "board-level", and unlocked sets as pairs of cross and nought colour strings. Each table's
 * primary key makes a save replace the matching row instead of adding another.
 */
package app.locale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.progress.PlayerStats;
import app.theme.XoSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPreferences
{
    private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public final String statsTable = "StatsHistory";
    public final String unlockedTable = "UnlockedSetsXO";

    public final String boardColumn = "board";
    public final String diffLevelColumn = "diffLvl";

    public final String countGamesColumn = "countGames";
    public final String winsColumn = "wins";
    public final String tiesColumn = "ties";
    public final String lossesColumn = "losses";
    public final String playTimeColumn = "playTime";
    public final String totalStepsColumn = "totalSteps";

    public final String colorXColumn = "colorX";
    public final String colorOColumn = "colorO";


    public static AppPreferences getInstance()
    {
        return InstanceHolder.get();
    }

    /**
     * The holder class builds the instance on the first getInstance call, relying on JVM class
     * initialisation for a single instance.
     */
    private static class InstanceHolder
    {
        private static AppPreferences instance = new AppPreferences();

        static AppPreferences get()
        {
            return instance;
        }
    }


    public void close()
    {
        AppLog.logDebug( "#closing..." );

        if( database != null ) {
            database.close();
        }

        if( dbHelper != null ) {
            dbHelper.close();
        }
    }


    /**
     * Returns null, not an empty map, when the table has no rows or the query fails. Keys join
     * board and level with '-': board "5" and level "2" give "5-2".
     */
    public Map<String, PlayerStats> loadStats()
    {
        Cursor cursor = null;

        Map<String, PlayerStats> map = null;

        try {
            // Grouping by the primary key columns yields one row per board and level.
            cursor = database.rawQuery( "SELECT * FROM " + statsTable + " GROUP BY " +boardColumn+ ", " +diffLevelColumn, null );
            if( cursor != null && cursor.moveToFirst() ) {

                map = new HashMap<>();
                PlayerStats stats = null;

                do {
                    stats = new PlayerStats();

                    // Columns are read by position in the order onCreate defines them: board,
                    // level, then the six counters.
                    int i = 0;
                    String s = cursor.getString( i++ ) +"-"+ cursor.getString( i++ );
                    stats.games = cursor.getInt( i++ );
                    stats.wins = cursor.getInt( i++ );
                    stats.ties = cursor.getInt( i++ );
                    stats.losses = cursor.getInt( i++ );
                    stats.playTime = cursor.getInt( i++ );
                    stats.totalSteps = cursor.getInt( i++ );

                    map.put( s, stats );

                } while( cursor.moveToNext() );
            }

        } catch( SQLiteException e ) {
            AppLog.logException(e);
        }

        return map;
    }


    /**
     * Returns null when there are no rows or the query fails; each entry is the cross and nought
     * colour strings joined by '&'.
     */
    public List<String> loadUnlockedSets()
    {
        Cursor cursor = null;

        List list = null;

        try {
            cursor = database.rawQuery( "SELECT * FROM " + unlockedTable, null );
            if( cursor != null && cursor.moveToFirst() ) {

                list = new ArrayList();

                do {

                    String s = cursor.getString( 0 ) + "&" + cursor.getString( 1 );

                    list.add( s );

                } while( cursor.moveToNext() );
            }

        } catch( SQLiteException e ) {
            AppLog.logException(e);
        }

        return list;
    }


    /**
     * Must run after init and before any load or save, since they use the field set here.
     */
    public void openDatabase( boolean isWriteable )
    {
        if( isWriteable ) {
            database = dbHelper.getWritableDatabase();

        } else {
            database = dbHelper.getReadableDatabase();
        }
    }


    /**
     * Keys must have the form loadStats produces, and the board part must not contain '-', because
     * only the first two pieces of the split are stored. An exception ends the loop, so entries
     * after a failing one are not saved.
     */
    public void saveStats( Map<String, PlayerStats> map )
    {
        try {
            for( Map.Entry entry : map.entrySet() ) {

                String[] parts = ((String) entry.getKey()).split( "-" );
                PlayerStats ps = (PlayerStats) entry.getValue();

                ContentValues values = new ContentValues();
                values.put( boardColumn, parts[0] );
                values.put( diffLevelColumn, parts[1] );

                values.put( countGamesColumn, ps.games );
                values.put( winsColumn, ps.wins );
                values.put( tiesColumn, ps.ties );
                values.put( lossesColumn, ps.losses );
                values.put( playTimeColumn, ps.playTime );
                values.put( totalStepsColumn, ps.totalSteps );

                // replace inserts the row, or overwrites the row with the same board and level.
                database.replace( statsTable, null, values );
            }

        } catch( SQLiteException e ) {
            AppLog.logException(e);
        }
    }


    /**
     * Map keys are not stored; a set is identified by its two colour strings.
     */
    public void saveUnlockedSets( Map<String, XoSet> map )
    {
        try {
            for( Map.Entry entry : map.entrySet() ) {

                XoSet set = (XoSet) entry.getValue();
                // Temporary sets are kept out of storage.
                if( set.temporary ) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put( colorXColumn, set.cross.toString() );
                values.put( colorOColumn, set.nought.toString() );

                database.replace( unlockedTable, null, values );
            }

        } catch( SQLiteException e ) {
            AppLog.logException(e);
        }
    }


    /**
     * Must be called before openDatabase, which needs the helper.
     */
    public void init( Context context )
    {
        dbHelper = new DatabaseHelper( context );
        this.context = context;
    }


    /**
     * An inner class, so the table definitions can use the outer class's name constants.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper( Context context )
        {
            // Version 2: a database created at version 1 is passed to onUpgrade the next time it
            // is opened.
            super( context, "TicTacToe_Database", null, 2 );
        }


        @Override
        public void onCreate( SQLiteDatabase db )
        {
            AppLog.logDebug( "MySQLiteHelper onUpgrade onCreate" );

            try {
                // Both tables are built for a new install; a failure is logged and swallowed,
                // leaving the database without that table.
                db.execSQL( "CREATE TABLE " + statsTable + "(" +boardColumn+ " string, " +diffLevelColumn+ " string, " +
                        countGamesColumn + " integer, " +winsColumn+ " integer, " +tiesColumn+ " integer, " +lossesColumn+ " integer, " +
                        playTimeColumn + " integer, " +totalStepsColumn+ " integer, PRIMARY KEY(" +boardColumn+ ", " +diffLevelColumn+ ")" + ");" );

                db.execSQL( "CREATE TABLE " + unlockedTable + "(" +colorXColumn+ " string, " +colorOColumn+ " string, PRIMARY KEY(" +colorXColumn+ ", " +colorOColumn+ ")" + ");" );

            } catch( Exception e ) {
                AppLog.logException(e);
            }
        }


        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            AppLog.logDebug( "MySQLiteHelper onUpgrade newVersion = " + newVersion );

            // Upgrading to version 2 adds only the unlocked-sets table and leaves existing stats
            // rows in place.
            if( newVersion == 2 ) {
                try {
                    db.execSQL( "CREATE TABLE " + unlockedTable + "(" +colorXColumn+ " string, " +colorOColumn+ " string, PRIMARY KEY(" +colorXColumn+ ", " +colorOColumn+ ")" + ");" );

                } catch( Exception e ) {
                    AppLog.logException(e);
                }
            }
        }
    }

}
