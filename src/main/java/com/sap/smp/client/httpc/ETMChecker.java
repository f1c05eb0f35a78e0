package com.sap.smp.client.httpc;

/**
 * Tells whether the optional elapsed time meter library is on the class path; the library is recognized by its
 * version class, as the supportability facade lists the libraries present.
 */
final class ETMChecker {

	/**
	 * Checked once, when this class is initialized.
	 */
	private static final boolean ETM_PRESENT = isClassPresent("com.sap.smp.client.version.elapsedtimemeter.ComponentVersion");

	private ETMChecker() {
	}

	/**
	 * @return <code>true</code> if the elapsed time meter library is present.
	 */
	static boolean isETMPresent() {
		return ETM_PRESENT;
	}

	private static boolean isClassPresent(String className) {
		try {
			// Passing false only looks the class up without running its static initializers; a
			// LinkageError counts as absent too.
			Class.forName(className, false, ETMChecker.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
