package com.cyrero.music5.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The lunar date line of the lock screen clock.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarTest {

    @Test
    public void givesTheLunarDateOfKnownDays() {
        // Spring Festival 2024, and the first day of the leap second month of 2023.
        assertEquals("甲辰年正月初一", new Lunar(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)).toString());
        assertEquals("癸卯年闰二月初一", new Lunar(new GregorianCalendar(2023, Calendar.MARCH, 22)).toString());
    }
}
