/*
 * Declares a lyric view that takes rows, seeks by row index or time, and reports seeks to a
 * listener.
 */
package com.cyrero.music5.widget.lyric;

import java.util.List;

public interface ILrcView {
    void seekLrc(int i);

    void seekLrcToTime(long milliSecond);

    void setLrc(List<LrcRow> lrcRows);
    void setListener(LrcViewListener l);
    public interface LrcViewListener{
	public void onLrcSeeked(int newPosition,LrcRow row);
    }
}
