package com.sap.mp.cordova.plugins.fioriclient;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * BrowserWhitelist can be used to store a list of allowed browsers.
 * Each allowed browser is represented by an instance of BrowserDetails.
 * <p>
 * BrowserWhitelist checks whether a browser is allowed. It does this by comparing the
 * browsers package name, its signatures and the version.
 * <p>
 * The version may be null so that only the package name and the signatures must match
 * to be allowed. Otherwise the version of the actual browser must be equal to or greater
 * than the version of the allowed browser. The version string is split at any character
 * that is not a number. The resulting parts are compared in a greedy fashion with the
 * parts of the actual browser's version. If all parts are equal up to this point and the
 * actual browser's version has no parts left, the remaining parts of the allowed
 * browser's version need to be equal to 0.
 */
public class BrowserWhitelist implements Serializable {

    private LinkedList<BrowserDetails> whitelistedBrowsers;

    /**
     * @return a whitelist containing Google Chrome (without version requirement),
     * Firefox (without version requirement), Samsung Browser (without version requirement)
     * and Edge (without version requirement).
     */
    public static BrowserWhitelist getDefault() {
        // All four entries have no version requirement, so only the package name and signatures
        // are checked.
        LinkedList<BrowserDetails> def = new LinkedList<BrowserDetails>();
        def.add(BrowserDetails.chrome());
        def.add(BrowserDetails.firefox());
        def.add(BrowserDetails.samsungBrowser());
        def.add(BrowserDetails.edge());
        return new BrowserWhitelist(def);
    }

    /**
     * Constructs an instance of BrowserWhitelist containing the specified BrowserDetails.
     *
     * @param browserList a list of BrowserDetails, might be empty
     */
    public BrowserWhitelist(List<BrowserDetails> browserList) {
        // The list is copied, so changes to the caller's list after construction do not affect
        // this whitelist. A null list throws a NullPointerException.
        this.whitelistedBrowsers = new LinkedList<BrowserDetails>(browserList);
    }

    /**
     * @return true if the package name, the signatures, and the version of the specified
     * <code>browser</code> are contained in this whitelist;
     * false otherwise.
     */
    public boolean isAllowed(BrowserDetails browser) {
        // Returns on the first entry that matches. Listing several entries for one package acts as
        // an OR of their requirements.
        for (BrowserDetails b : whitelistedBrowsers) {
            if (b.getPackageName().equals(browser.getPackageName())
                    && Arrays.equals(b.getSignatures(), browser.getSignatures())
                    && compareVersions(b.getVersion(), browser.getVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when versionB is equal to or greater than the minimum versionA. For example,
     * "1.0" against "1" gives a=[1,0] and b=[1]; b runs out at index 1 and the remaining 0 counts
     * as equal, so the result is true. "2.1" against "2.0.9" gives false at the second part,
     * because 1 > 0.
     */
    private boolean compareVersions(String versionA, String versionB) {
        // separate by everything except digits
        // followed by a digit or lookahead detects the end of the string
        if (versionA == null) {
            // if whitelist requires no version, the version of the browser does not matter
            return true;
        } else if (versionB == null) {
            // if whitelist requires a version, but the browser contains none, then the check fails
            return false;
        } else {
            // The separator must be followed by a digit or the end of the string. Trailing text is
            // therefore dropped: "1.2-beta" splits into ["1","2"]. A leading non-digit such as
            // "v1.2" produces a leading empty element, which is removed on the next step.
            String[] a = removeFirstElementIfEmpty(versionA.split("[^0-9]+(?=[0-9]|$)"));
            String[] b = removeFirstElementIfEmpty(versionB.split("[^0-9]+(?=[0-9]|$)"));
            for (int i = 0; i < a.length; ++i) {
                if (i == b.length) {
                    // if b runs out first, then it depends on whether the remaining parts of a are zero
                    return onlyHasZeroesStartingAt(a, i);
                } else {
                    // compare numbers
                    int aa = Integer.parseInt(a[i]);
                    // Each part must fit in an int. A part that is too large throws a
                    // NumberFormatException out of isAllowed.
                    int bb = Integer.parseInt(b[i]);
                    if (aa < bb) {
                        // b is greater than a
                        return true;
                    } else if (aa > bb) {
                        // a is greater than b
                        return false;
                    } else {
                        // they are equal, so we can continue with the next element
                    }
                }
            }
            // a has no elements left and all compared parts are equal
            return true;
        }
    }

    private String[] removeFirstElementIfEmpty(String[] a) {
        // Only a leading empty element is removed, and only when other elements follow. This way
        // the array never becomes empty through this step.
        if (a.length > 1 && a[0].isEmpty()) {
            return Arrays.copyOfRange(a, 1, a.length);
        } else {
            return a;
        }
    }

    private boolean onlyHasZeroesStartingAt(String[] a, int start) {
        for (int i = start; i < a.length; ++i) {
            // Any non-zero remaining part of the required version means the browser's version is
            // lower. For example, "1.0.1" against "1.0" gives false.
            if (Integer.parseInt(a[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        int i = 0;
        // Separators are added only between entries, so an empty whitelist prints "{  }".
        while (i < this.whitelistedBrowsers.size()) {
            sb.append(this.whitelistedBrowsers.get(i).toString());
            if (++i < this.whitelistedBrowsers.size()) {
                sb.append(", ");
            }
        }
        sb.append(" }");
        return sb.toString();
    }

    private static final long serialVersionUID = 1L;
}
