/*
 * Stand-in for android.test.AndroidTestCase of the Android test library (not part of
 * android-all): a JUnit 3 TestCase that is given the Context of the application under test.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {

    protected Context mContext;

    /**
     * Called by the runner before the tests run.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
