package com.cyrero.music5.widget.lyric;

import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses .lrc text. Each line may start with one or more time tags "[mm:ss]", "[mm:ss.xx]" or
 * "[mm:ss.xxx]"; every tag gives a row with the rest of the line as its text. Lines without a time
 * tag ([ti:...], [ar:...], plain text) are skipped. Rows come back sorted by time.
 */
public class DefaultLrcBuilder implements ILrcBuilder {

    private static final String TAG = "DefaultLrcBuilder";
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    @Override
    public List<LrcRow> getLrcRows(String rawLrc) {
        if (rawLrc == null || rawLrc.trim().length() == 0) {
            return null;
        }
        List<LrcRow> rows = new ArrayList<LrcRow>();
        for (String line : rawLrc.split("\\r?\\n|\\r")) {
            line = line.replace("\uFEFF", "").trim();
            Matcher m = TIME_TAG.matcher(line);
            int end = 0;
            List<String[]> tags = new ArrayList<String[]>();
            // Only tags at the very start of the line (one after another) are times.
            while (m.find() && m.start() == end) {
                tags.add(new String[]{m.group(1), m.group(2), m.group(3), line.substring(m.start() + 1, m.end() - 1)});
                end = m.end();
            }
            if (tags.isEmpty()) {
                continue;
            }
            String content = line.substring(end).trim();
            for (String[] tag : tags) {
                long ms = (Long.parseLong(tag[0]) * 60 + Long.parseLong(tag[1])) * 1000;
                if (tag[2] != null) {
                    // ".5" and ".50" are half a second, ".500" too.
                    String frac = (tag[2] + "00").substring(0, 3);
                    ms += Long.parseLong(frac);
                }
                rows.add(new LrcRow(tag[3], ms, content));
            }
        }
        Collections.sort(rows);
        NLog.d(TAG, "getLrcRows %d rows", rows.size());
        return rows;
    }
}
