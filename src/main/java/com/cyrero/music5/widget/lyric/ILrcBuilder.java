/*
 * Declares how raw lyric text is turned into a list of LrcRow entries.
 */
package com.cyrero.music5.widget.lyric;

import java.util.List;

public interface ILrcBuilder {
	List<LrcRow>getLrcRows(String rawLrc);
}
