/*
 * Runs the Toolbar plugin against the harness activity's action bar and options menu. The test
 * shows the bar, registers an observer and adds a Share item, then builds the menu through
 * onCreateOptionsMenu and selects the item. It expects the item's own callback to be kept and the
 * observer to get an itemClick with the item's id. Finally it disables the bar and clears the
 * added items.
 */
package com.sap.mp.cordova.plugins.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import com.sap.mp.cordova.PluginHarness;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    private PluginHarness app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void itemsOnTheActionBarReachTheirCallbacks() throws Exception {
        app = new PluginHarness();
        // the bar starts hidden; show reveals it
        assertFalse(app.activity.getActionBar().isShowing());
        assertTrue(app.exec("Toolbar", "show", "[]").handled);
        assertTrue(app.activity.getActionBar().isShowing());

        PluginHarness.Results observer = app.exec("Toolbar", "setObserver", "[]");
        // showAsAction 1 asks for the item to appear on the action bar itself.
        PluginHarness.Results share = app.exec("Toolbar", "add", "[{\"label\":\"Share\",\"id\":\"share\",\"icon\":\"ic_menu_home\",\"showAsAction\":1}]");
        Menu menu = new RoboMenu(app.activity);
        app.activity.onCreateOptionsMenu(menu);
        // Four items where three remain after clear below, so the activity contributes three of
        // its own and the plugin's Share is the fourth.
        assertEquals(4, menu.size());
        assertEquals("Refresh", menu.getItem(0).getTitle());
        // The added item is looked up by menu id 5.
        MenuItem shareItem = menu.findItem(5);
        assertEquals("Share", shareItem.getTitle());

        app.activity.onOptionsItemSelected(shareItem);
        PluginResult tap = share.get(0);
        // The add callback is kept so that later taps on the item can reach it too.
        assertTrue(tap.getKeepCallback());
        // The observer gets a two-element array of the event name and the item's id from add.
        assertEquals("[\"itemClick\",\"share\"]", new JSONArray(observer.get(0).getMessage()).toString());

        assertTrue(app.exec("Toolbar", "setEnabled", "[false]").handled);
        // Disabling the toolbar hides the action bar.
        assertFalse(app.activity.getActionBar().isShowing());
        assertEquals(PluginResult.Status.OK.ordinal(), app.exec("Toolbar", "clear", "[]").get(0).getStatus());
        // A new menu is built because the old one still holds the Share item.
        menu = new RoboMenu(app.activity);
        app.activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
    }
}
