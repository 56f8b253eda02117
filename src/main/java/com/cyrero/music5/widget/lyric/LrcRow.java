package com.cyrero.music5.widget.lyric;

/**
 * One timed line of a lyric: the time it starts at and its text.
 */
public class LrcRow implements Comparable<LrcRow> {

    /** Start of the line in milliseconds. */
    public long time;
    /** The time tag as written, e.g. "01:02.50". */
    public String timeStr;
    public String content;

    public LrcRow(String timeStr, long time, String content) {
        this.timeStr = timeStr;
        this.time = time;
        this.content = content;
    }

    @Override
    public int compareTo(LrcRow another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }

    @Override
    public String toString() {
        return "[" + timeStr + "]" + content;
    }
}
