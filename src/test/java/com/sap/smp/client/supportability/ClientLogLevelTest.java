/*
 * Checks isEnabled for every pair of levels, listed from most to least severe: a level counts as
 * enabled under a setting exactly when it is at least as severe, so ALL, last in the list, enables
 * every level.
 */
package com.sap.smp.client.supportability;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClientLogLevelTest {

    @Test
    public void aLevelIsEnabledUpToTheLessSevereLevelsAndAllEnablesEverything() {
        ClientLogLevel[] bySeverity = { ClientLogLevel.FATAL, ClientLogLevel.ERROR, ClientLogLevel.WARNING,
                ClientLogLevel.INFO, ClientLogLevel.DEBUG, ClientLogLevel.ALL };
        for (int level = 0; level < bySeverity.length; level++) {
            for (int current = 0; current < bySeverity.length; current++) {
                // For example, DEBUG at index 4 under ERROR at index 1 gives 4 <= 1, so it must
                // report false.
                assertEquals(bySeverity[level] + " at " + bySeverity[current], level <= current,
                        bySeverity[level].isEnabled(bySeverity[current]));
            }
        }
    }
}
