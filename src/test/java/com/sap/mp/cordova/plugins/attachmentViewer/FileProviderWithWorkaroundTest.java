/*
 * Checks, under Robolectric, that the file provider behind AUTHORITY maps a file below the app's
 * files directory to a content URI whose path is "files" followed by the file's relative path. It
 * also checks that a query on that URI answers one row of display name, byte size and a _data
 * column. The test writes the file itself, so its size and name are known in advance.
 */
package com.sap.mp.cordova.plugins.attachmentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderWithWorkaroundTest {

    private static final String AUTHORITY = "com.sap.mp.cordova.fileprovider";

    @Test
    public void servesAFileOfTheFilesDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "attachments/report.txt");
        // A fresh files directory has no attachments subdirectory, and without it the
        // FileOutputStream below cannot create the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("attached".getBytes(StandardCharsets.UTF_8));
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        assertEquals("content://" + AUTHORITY + "/files/attachments/report.txt", uri.toString());

        // viewers that read the _data column find it, empty
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // The indices 0, 1 and 2 read below depend on this exact column order.
            assertEquals(Arrays.asList("_display_name", "_size", "_data"), Arrays.asList(cursor.getColumnNames()));
            assertTrue(cursor.moveToFirst());
            assertEquals("report.txt", cursor.getString(0));
            // "attached" is eight ASCII letters, so its UTF-8 encoding is 8 bytes.
            assertEquals(8, cursor.getLong(1));
            assertTrue(cursor.isNull(2));
        }
    }
}
