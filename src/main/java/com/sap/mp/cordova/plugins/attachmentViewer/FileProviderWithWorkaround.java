/*
 * Wraps FileProvider query results in a MatrixCursor whose columns always include "_data". If the
 * original cursor lacks that column, it is added at the end and stays empty in every row. All
 * values are copied as strings, so numeric columns such as a size come back as text.
 */
package com.sap.mp.cordova.plugins.attachmentViewer;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.util.Arrays;

/**
 * FileProvider whose query results always contain a _data column,
 * added with no value when the original cursor lacks it.
 */

public class FileProviderWithWorkaround extends FileProvider {

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {

        Cursor originalCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        String[] columnsNames = originalCursor.getColumnNames();

        String[] columnNamesWithData = columnNamesWithData(columnsNames);
        MatrixCursor cursor = new MatrixCursor(columnNamesWithData, originalCursor.getCount());
        // Moves the cursor back to before the first row, so the loop visits every row from the
        // start.
        originalCursor.moveToPosition(-1);
        while (originalCursor.moveToNext()) {
            MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
            // Loops only over the original columns, so an appended "_data" cell is never filled
            // and reads as null.
            for (int i=0; i< columnsNames.length; i++) {
                rowBuilder.add(originalCursor.getString(i));
            }
        }
        return cursor;
    }

    /**
     * Returns the same array if "_data" is already there; otherwise returns a copy one longer,
     * e.g. ["_display_name","_size"] becomes ["_display_name","_size","_data"].
     */
    private String[] columnNamesWithData(String[] columnsNames) {
        for (String s : columnsNames) {
            if ("_data".equals(s)) {
                return columnsNames;
            }
        }
        String[] columnsNamesWithData = Arrays.copyOf(columnsNames, columnsNames.length +1);
        columnsNamesWithData[columnsNames.length] = "_data";
        return columnsNamesWithData;
    }
}
