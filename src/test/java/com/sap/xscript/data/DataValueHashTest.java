/*
 * Checks that data values equal by content also hash alike, so AnySet and StringSet keep one copy
 * of each repeated int, string or name, and count day-time durations written in different units as
 * one.
 */
package com.sap.xscript.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataValueHashTest {

    @Test
    public void equalDataValuesMeetInSets() {
        AnySet values = new AnySet();
        values.add(IntValue.of(5));
        values.add(IntValue.of(5));
        values.add(StringValue.of("x"));
        values.add(StringValue.of("x"));
        values.add(DoubleValue.of(2.5));
        values.add(StringValue.of("\uffff"));
        values.add(StringValue.of("\uffff"));
        assertEquals(4, values.size());
        assertTrue(values.has(StringValue.of("x")));
        StringSet names = new StringSet();
        names.add("Name");
        names.add("Name");
        names.add("\u00c4nderung");
        // Name is added twice and the other name once, giving two distinct values.
        assertEquals(2, names.values().length());
        assertEquals(StringValue.of("Name").hashCode(), StringValue.of("Name").hashCode());
    }

    @Test
    public void equalDurationsMeetInSets() {
        assertEquals("P3M", YearMonthDuration.parse("P3M").toString());
        AnySet values = new AnySet();
        values.add(DayTimeDuration.parse("PT90M"));
        // PT90M and PT1H30M are both ninety minutes, so the second add finds the first.
        values.add(DayTimeDuration.parse("PT1H30M"));
        assertEquals(1, values.size());
    }
}
