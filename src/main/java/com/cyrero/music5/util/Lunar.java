/*
 * Converts a Calendar day into a Chinese lunar date by counting days from lunar 1900-01-01. It
 * first subtracts whole lunar years from LUNAR_INFO, then months, taking a year's leap month right
 * after the month it follows. The constructor does all the work and leaves year at 0 when the day
 * falls outside the table, which toString turns into an empty string.
 */
package com.cyrero.music5.util;

import java.util.Calendar;

/**
 * Chinese lunar calendar date of a day, for the lock screen clock (e.g. "甲辰年正月初一").
 * Covers the lunar years 1900 to 2100; toString gives "" outside them.
 */
public class Lunar {

    /**
     * One entry per lunar year from 1900. Bits 15..4: months 1..12, set = 30 days, clear = 29.
     * Bits 3..0: the month followed by a leap month (0 = none). Bit 16: that leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520,
    };
    private static final int FIRST_YEAR = 1900;

    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Set only when the constructor places the day inside the table; year stays 0 otherwise, which
     * toString checks.
     */
    private int year;
    private int month;
    private int day;
    private boolean leap;

    public Lunar(Calendar cal) {
        // Days from lunar 1900-01-01, which is 1900-01-31. The day is taken from the calendar's
        // own fields, so its time zone decides which day it is.
        long offset = epochDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                - epochDay(1900, 1, 31);
        // Days before lunar 1900-01-01 have no entry, so the fields keep their defaults.
        if (offset < 0) {
            return;
        }
        int y = FIRST_YEAR;
        // Subtracts whole lunar years until the remaining offset fits in year y; the length bound
        // stops the walk at the end of the table.
        while (y - FIRST_YEAR < LUNAR_INFO.length && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        // True only when every table year was used up, that is, the day is after the last covered
        // lunar year.
        if (y - FIRST_YEAR >= LUNAR_INFO.length) {
            return;
        }
        int leapMonth = leapMonth(y);
        int m = 1;
        boolean inLeap = false;
        // Ends because offset is below yearDays(y), the sum of all months walked here; a leapMonth
        // of 0 never equals m, so such years step through months 1 to 12.
        while (true) {
            int days = inLeap ? leapDays(y) : monthDays(y, m);
            if (offset < days) {
                break;
            }
            offset -= days;
            // After the month named by leapMonth comes its leap month: the next pass reads
            // leapDays and keeps m, and the pass after that moves on to m + 1.
            if (!inLeap && m == leapMonth) {
                inLeap = true;
            } else {
                inLeap = false;
                m++;
            }
        }
        year = y;
        month = m;
        leap = inLeap;
        // offset counts whole days already passed in the month; 1900-01-31 gives offset 0 and
        // lunar 1900, month 1, day 1.
        day = (int) offset + 1;
    }

    @Override
    public String toString() {
        if (year == 0) {
            return "";
        }
        // Counts from year 4, which maps to index 0 of both tables (甲子); 2024 gives 2020, and 2020
        // % 10 = 0 picks 甲 while 2020 % 12 = 4 picks 辰.
        int cycle = year - 4;
        return STEMS[cycle % 10] + BRANCHES[cycle % 12] + "年" + (leap ? "闰" : "") + MONTHS[month - 1] + "月"
                + dayName(day);
    }

    private static String dayName(int d) {
        if (d == 10) {
            return "初十";
        } else if (d == 20) {
            return "二十";
        } else if (d == 30) {
            return "三十";
        }
        // Other days take a tens prefix and a unit digit: 1 gives 初一, 15 gives 十五, 21 gives 廿一;
        // multiples of 10 are handled above because d % 10 - 1 would be -1.
        String[] tens = {"初", "十", "廿"};
        return tens[d / 10] + DIGITS[d % 10 - 1];
    }

    private static int monthDays(int y, int m) {
        // 0x10000 >> m picks bit 16 - m, so month 1 reads bit 15 and month 12 reads bit 4.
        return (LUNAR_INFO[y - FIRST_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int leapMonth(int y) {
        return LUNAR_INFO[y - FIRST_YEAR] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        int sum = leapDays(y);
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum;
    }

    /** Days since 1970-01-01 of a Gregorian date of a positive year. */
    private static long epochDay(int y, int m, int d) {
        // March-based year so the leap day is the last day of the year.
        if (m <= 2) {
            y--;
            m += 12;
        }
        // Splits the count into 400-year cycles of 146097 days; yoe is the year within the cycle,
        // 0 to 399.
        long era = y / 400;
        long yoe = y - era * 400;
        // Days since 1 March: March gives 0, April gives (153 + 2) / 5 = 31.
        long doy = (153 * (m - 3) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // 719468 is the count for 1970-01-01 on this scale: it becomes 1969 month 13, era 4, yoe
        // 369, doy 306, doe 135080, and 4 × 146097 + 135080 = 719468, so the result is 0.
        return era * 146097 + doe - 719468;
    }
}
