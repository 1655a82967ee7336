/*
 * Adds column reads to DataRow that first check the column exists and is not null before calling
 * getString or getInteger.
 */
package app.games;

import com.google.android.gms.common.data.DataHolder;

import data.DataRow;

public class GameDataRow
        extends DataRow {

    public GameDataRow(DataHolder dataHolder, int rowNum) {
        super(dataHolder, rowNum);
    }

    protected final String getNullableString(String column, String defaultValue) {
        if (hasColumn(column) && !hasNull(column)) {
            return getString(column);

        }
        return null;
    }

    /**
     * For example, a missing or null column returns defaultValue, while a present value is
     * returned as read by getInteger.
     */
    protected final int getNullableInt(String column, int defaultValue) {
        if (hasColumn(column) && !hasNull(column)) {
            return this.getInteger(column);

        }
        return defaultValue;
    }
}
