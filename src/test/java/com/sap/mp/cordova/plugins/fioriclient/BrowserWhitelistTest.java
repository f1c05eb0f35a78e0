/*
 * Checks BrowserWhitelist against browsers registered with Robolectric's package manager. install
 * adds a package with a version name and one signature and makes it a resolver of the VIEW intent.
 * allowed wraps each resolver in BrowserDetails and keeps the package names the whitelist accepts.
 * The first test expects the default whitelist to accept only the chromePackageName package with a
 * matching signature. It refuses the firefoxPackageName package carrying a signature from
 * chromeSignatures, and also an unknown package. The second test shows that a minimum version is
 * compared one dot-separated part at a time.
 */
package com.sap.mp.cordova.plugins.fioriclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserWhitelistTest {

    /**
     * install and allowed share this one intent, because the resolve infos are registered for it
     * alone.
     */
    private static final Intent VIEW = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fiori.example.com/"));

    @Test
    public void listsTheAllowedBrowsersOfAViewIntent() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, BrowserDetails.chromePackageName, "69.0.3497", BrowserDetails.chromeSignatures[0]);
        // Firefox's package, signed by someone else
        install(context, BrowserDetails.firefoxPackageName, "62.0", BrowserDetails.chromeSignatures[0]);
        install(context, "com.example.browser", "1.0", "0123456789abcdef");

        assertEquals(Collections.singletonList(BrowserDetails.chromePackageName), allowed(context, BrowserWhitelist.getDefault()));
    }

    @Test
    public void versionsAreComparedPartByPart() {
        Context context = RuntimeEnvironment.getApplication();
        // The installed version carries a -beta suffix, which does not keep it from comparing as
        // 69.0.3497.
        install(context, BrowserDetails.chromePackageName, "69.0.3497-beta", BrowserDetails.chromeSignatures[0]);
        List<String> none = Collections.emptyList();
        List<String> chrome = Collections.singletonList(BrowserDetails.chromePackageName);
        // 69 against 69.0.3497: the first parts are equal and the installed version's extra parts
        // pass. v68.9.9999 passes because 68 is below 69 despite the leading v.
        assertEquals(chrome, allowed(context, whitelist(BrowserDetails.chrome("69"))));
        assertEquals(chrome, allowed(context, whitelist(BrowserDetails.chrome("v68.9.9999"))));
        // A trailing .0 compares like a missing part. The next line needs .1, which the absent
        // fourth part does not reach, and 69.1 fails at its second part, 0 against 1.
        assertEquals(chrome, allowed(context, whitelist(BrowserDetails.chrome("69.0.3497.0"))));
        assertEquals(none, allowed(context, whitelist(BrowserDetails.chrome("69.0.3497.1"))));
        assertEquals(none, allowed(context, whitelist(BrowserDetails.chrome("69.1"))));
    }

    /**
     * A whitelist with this single browser as its only entry.
     */
    private static BrowserWhitelist whitelist(BrowserDetails browser) {
        return new BrowserWhitelist(Collections.singletonList(browser));
    }

    /** The packages of the browsers that the VIEW intent resolves to and the whitelist allows. */
    private static List<String> allowed(Context context, BrowserWhitelist whitelist) {
        List<String> allowed = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(VIEW, 0)) {
            BrowserDetails browser = new BrowserDetails(info, context);
            if (whitelist.isAllowed(browser)) {
                allowed.add(browser.getPackageName());
            }
        }
        return allowed;
    }

    private static void install(Context context, String packageName, String version, String signature) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = version;
        packageInfo.signatures = new Signature[] {new Signature(signature)};
        // Registers the package so that its version name and signature can be looked up.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Browser";
        // Makes the package one of the activities the VIEW intent resolves to.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(VIEW, info);
    }
}
