/*
 * Tests the library's typed preference widgets on a PreferenceActivity under Robolectric. Each
 * widget shows the value already in default SharedPreferences rather than the default from its
 * attributes. A boolean widget flips on click and offers a long-press choice, and the number and
 * string widgets open an edit dialog whose field can restore the attribute default before OK
 * writes it. The main looper is idled after each UI action so that shown dialogs and posted writes
 * take effect before the checks. A second test shows that an emptied integer field leaves the
 * stored value unchanged.
 */
package com.sap.mobile.lib.sdmuicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {

    /**
     * An empty subclass, so Robolectric can build a real PreferenceActivity whose list shows the
     * widgets.
     */
    public static class SettingsActivity extends PreferenceActivity {
    }

    /**
     * Mirrors what a preference XML gives: the key also serves as the title, and defaultValue is
     * text that each widget reads as its own type, for example "3" as an int or "1.5" as a float.
     */
    private static AttributeSet attributes(String key, String defaultValue) {
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key)
                .addAttribute(android.R.attr.title, key).addAttribute(android.R.attr.defaultValue, defaultValue)
                .build();
    }

    /**
     * Runs posted main-thread work, such as showing a dialog or a click's handlers, before the
     * test looks at the outcome.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the widget's dialog as a tap does, restores the default and closes with OK. */
    private static String openRestoreAndSave(ListView list, int position, Supplier<EditText> field) {
        // The field is read through the Supplier after this click opens the dialog, not when the
        // lambda is passed in.
        list.performItemClick(null, position, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = field.get().getText().toString();
        // the field's context menu item "Restore to default"
        ((MenuItem.OnMenuItemClickListener) field.get()).onMenuItemClick(null);
        String restored = field.get().getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns, for example, "7 3": the stored value shown on open, then the default after
        // restoring.
        return shown + " " + restored;
    }

    @Test
    public void showRestoreAndWriteTheirValues() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit() writes synchronously, so the widgets built next find these values instead of
        // their defaults.
        values.edit().putBoolean("sync", true).putInt("retries", 7).putFloat("ratio", 2.5f)
                .putLong("quota", 5L).putString("server", "backup.example").commit();

        // The order of addPreference fixes the list positions 0 to 4 that the rest of the test
        // clicks by.
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        BooleanPreference sync = new BooleanPreference(activity, attributes("sync", "false"));
        IntegerPreference retries = new IntegerPreference(activity, attributes("retries", "3"));
        FloatPreference ratio = new FloatPreference(activity, attributes("ratio", "1.5"));
        LongPreference quota = new LongPreference(activity, attributes("quota", "4096"));
        StringPreference server = new StringPreference(activity, attributes("server", "main.example"));
        screen.addPreference(sync);
        screen.addPreference(retries);
        screen.addPreference(ratio);
        screen.addPreference(quota);
        screen.addPreference(server);
        activity.setPreferenceScreen(screen);
        idle();
        ListView list = activity.getListView();

        // sync shows the stored true, not its attribute default false.
        assertTrue(sync.isChecked());
        // A plain click flips the boolean row and writes false at once.
        list.getChildAt(0).performClick();
        assertFalse(values.getBoolean("sync", true));
        // A long press opens a choice dialog. Item 1 sets true here and item 0 sets false below,
        // updating both the widget and the stored value.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        idle();
        assertTrue(values.getBoolean("sync", false));
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertFalse(sync.isChecked());
        assertFalse(values.getBoolean("sync", true));

        // each dialog shows the stored value, restores the default of its XML and writes it
        assertEquals("7 3", openRestoreAndSave(list, 1, () -> retries.et));
        // OK wrote the restored default 3 over the stored 7.
        assertEquals(3, values.getInt("retries", 0));
        assertEquals("2.5 1.5", openRestoreAndSave(list, 2, () -> ratio.et));
        // A zero delta works because 1.5 is exactly representable as a float.
        assertEquals(1.5f, values.getFloat("ratio", 0f), 0f);
        assertEquals("5 4096", openRestoreAndSave(list, 3, () -> quota.et));
        assertEquals(4096L, values.getLong("quota", 0L));
        assertEquals("backup.example main.example",
                openRestoreAndSave(list, 4, () -> server.et));
        assertEquals("main.example", values.getString("server", null));
        controller.pause().stop().destroy();
    }

    @Test
    public void clearedIntegerFieldKeepsTheSavedValue() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(activity);
        values.edit().putInt("retries", 7).commit();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        IntegerPreference retries = new IntegerPreference(activity, attributes("retries", "3"));
        screen.addPreference(retries);
        activity.setPreferenceScreen(screen);
        idle();

        // Position 0, because this screen holds only the one widget.
        activity.getListView().performItemClick(null, 0, 0);
        idle();
        retries.et.setText("");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The saved 7 survives an emptied field confirmed with OK.
        assertEquals(7, values.getInt("retries", 0));
        controller.pause().stop().destroy();
    }
}
