/*
 * Runs under Robolectric with the app's main activity started, then uses the file helpers on
 * relative paths. It writes, reads and appends text and binary files, renames and lists them,
 * deletes one file, and removes a directory tree. The finally block always takes the activity
 * through the end of its lifecycle, even when an assertion fails.
 */
package com.sap.xscript.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.mp.cordova.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void writesReadsListsRenamesAndDeletesFilesInTheAppsFilesDir() {
        // the app's start registers the Android context, so relative names resolve to its files dir
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            String dir = controller.get().getFilesDir().getPath();
            // localDirectory equals the activity's files dir, and relative names such as
            // notes/a.txt resolve against it.
            assertEquals(dir, FileManager.localDirectory());
            FileManager.createDirectory("notes");
            // the last character is not ASCII, so its UTF-8 sequence ends the file
            TextFileWriter.writeFile("notes/a.txt", "first\nzweite \u00e4");
            assertEquals("first\nzweite \u00e4", TextFileReader.readFile("notes/a.txt"));
            // readLines splits on newlines and returns the lines without their separators.
            assertEquals("[\"first\",\"zweite \u00e4\"]", TextFileReader.readLines("notes/a.txt").toString());
            DataFileWriter.writeFile("notes/b.bin", new byte[] {0, -1, 42});
            // append keeps the three bytes already in the file and adds after them, as the
            // four-byte read below shows.
            DataFileWriter writer = DataFileWriter.append("notes/b.bin");
            writer.writeByte((byte) 7);
            writer.close();
            assertArrayEquals(new byte[] {0, -1, 42, 7}, DataFileReader.readFile("notes/b.bin"));
            assertEquals(4, FileManager.fileLength("notes/b.bin"));

            FileManager.renameFile("notes/a.txt", "notes/c.txt");
            assertFalse(FileManager.fileExists("notes/a.txt"));
            // listFiles returns absolute paths. They are sorted case-insensitively so the
            // comparison does not depend on listing order.
            assertEquals("[\"" + dir + "/notes/b.bin\",\"" + dir + "/notes/c.txt\"]",
                    FileManager.listFiles("notes").sortIgnoreCase().toString());
            // a character outside the BMP at the 200-character flush stays whole
            String text = new String(new char[199]).replace('\0', 'x') + "\uD83D\uDE00";
            // Opening c.txt replaces the renamed text, as the exact read-back shows.
            TextFileWriter textWriter = TextFileWriter.open("notes/c.txt");
            for (char c : text.toCharArray()) {
                textWriter.writeChar(c);
            }
            textWriter.close();
            assertEquals(text, TextFileReader.readFile("notes/c.txt"));
            FileManager.deleteFile("notes/b.bin");
            assertEquals(1, FileManager.listFiles("notes").length());
            // The true argument removes the directory along with its remaining file. The files dir
            // itself must survive.
            FileManager.deleteDirectory("notes", true);
            assertFalse(FileManager.fileExists("notes"));
            assertTrue(FileManager.isDirectory(dir));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
