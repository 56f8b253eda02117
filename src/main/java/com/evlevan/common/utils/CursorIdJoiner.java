/*
 * Walks two cursors in step as a merge join on one long id column in each. Each step reports
 * whether the current id is only on the left, only on the right, or on both. The ids line up only
 * if both cursors are sorted ascending by those columns, because each step advances whichever side
 * had the smaller id. The object is its own Iterator and Iterable, so it can be consumed once.
 * After next returns, the caller reads the rows at the cursors' current positions, since advancing
 * past them happens lazily at the start of the following next.
 */
package com.evlevan.common.utils;

import android.database.Cursor;

import java.util.Iterator;

public class CursorIdJoiner implements Iterator<CursorIdJoiner.Result>, Iterable<CursorIdJoiner.Result> {
    /**
     * LEFT means the left row has the smaller id or the right cursor is exhausted. RIGHT is the
     * mirror case. BOTH means the ids are equal.
     */
    public enum Result {
        RIGHT,
        LEFT,
        BOTH
    }

    private Cursor mCursorLeft;
    private Cursor mCursorRight;
    private int mColumnIdLeft;
    private int mColumnIdRight;
    private Result mCompareResult;
    /**
     * False before the first next and right after the cursors advance. While false, the current
     * cursor rows have not been reported yet.
     */
    private boolean mCompareResultIsValid;

    /**
     * columnIds[0] is the id column index in the left cursor and columnIds[1] the index in the
     * right. Any other length throws.
     */
    public CursorIdJoiner(Cursor cursorLeft, Cursor cursorRight, int[] columnIds) {
        if (columnIds.length != 2) {
            throw new IllegalArgumentException("You must provide 2 columns to compare each Id in tables");
        }

        mCursorLeft = cursorLeft;
        mCursorRight = cursorRight;
        // An empty cursor ends up after its last row here, so it counts as exhausted from the
        // start.
        mCursorLeft.moveToFirst();
        mCursorRight.moveToFirst();
        mCompareResultIsValid = false;

        mColumnIdLeft = columnIds[0];
        mColumnIdRight = columnIds[1];
    }

    @Override
    public Iterator<Result> iterator() {
        // Returns this rather than a fresh iterator, so a second for-each continues from the
        // current positions instead of restarting.
        return this;
    }

    @Override
    public boolean hasNext() {
        // Predicts what remains once incrementCursors consumes the last result. Example: left ids
        // [1,2], right [2]. The first next compares 1 with 2 and gives LEFT, and left is not on
        // its last row, so the answer is true. The second next moves left to 2 and gives BOTH;
        // both cursors are then on their last rows, so the answer is false.
        if (mCompareResultIsValid) {
            switch (mCompareResult) {
                case BOTH:
                    return !mCursorLeft.isLast() || !mCursorRight.isLast();

                case LEFT:
                    return !mCursorLeft.isLast() || !mCursorRight.isAfterLast();

                case RIGHT:
                    return !mCursorLeft.isAfterLast() || !mCursorRight.isLast();

                default:
                    throw new IllegalStateException("bad value for mCompareResult, " + mCompareResult);
            }
        } else {
            return !mCursorLeft.isAfterLast() || !mCursorRight.isAfterLast();
        }
    }

    @Override
    public Result next() {
        if (!hasNext()) {
            throw new IllegalStateException("you must only call next() when hasNext() is true");
        }

        // Advancing first moves past the rows reported by the previous next before comparing the
        // new ones.
        incrementCursors();

        assert hasNext();     // there should be at least one cursor that is valid

        boolean hasLeft = !mCursorLeft.isAfterLast();
        boolean hasRight = !mCursorRight.isAfterLast();

        if (hasLeft && hasRight) {
            long idLeft = mCursorLeft.getLong(mColumnIdLeft);
            long idRight = mCursorRight.getLong(mColumnIdRight);

            switch (compareIds(idLeft, idRight)) {
                case -1:
                    mCompareResult = Result.LEFT;
                    break;

                case 0:
                    mCompareResult = Result.BOTH;
                    break;

                case 1:
                    mCompareResult = Result.RIGHT;
                    break;
            }
        } else if (hasLeft) {
            mCompareResult = Result.LEFT;
        } else {
            assert hasRight;
            mCompareResult = Result.RIGHT;
        }

        mCompareResultIsValid = true;

        return mCompareResult;
    }

    /**
     * Moves only the cursor(s) named by the last result and then clears the flag. A repeated call
     * therefore never advances twice, and hasNext falls back to its plain exhaustion check.
     */
    private void incrementCursors() {
        if (mCompareResultIsValid) {
            switch (mCompareResult) {
                case BOTH:
                    mCursorLeft.moveToNext();
                    mCursorRight.moveToNext();
                    break;

                case LEFT:
                    mCursorLeft.moveToNext();
                    break;

                case RIGHT:
                    mCursorRight.moveToNext();
                    break;
            }

            mCompareResultIsValid = false;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * Overridable, but next only matches -1, 0 and 1, so an override must return exactly those
     * values.
     */
    protected int compareIds(long idLeft, long idRight) {
        return (idLeft == idRight) ? 0 : ((idLeft < idRight) ? -1 : 1);
    }
}
