package com.cyrero.music5.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.cyrero.music5.R;
import com.ralsadex.framework.log.NLog;

/**
 * A screen that shows one fragment, named by class in launch, with its FragmentArgs as arguments.
 * The action bar's up arrow goes back; the fragment may take the back key first
 * (setOnBackPressedCallback).
 */
@SuppressWarnings("deprecation")
public class FragmentContainerActivityV2 extends ActionBarActivity {
    private static final String TAG = "FragmentContainerActivityV2";
    private static final String EXTRA_CLASS_NAME = "className";
    private static final String EXTRA_ARGS = "args";

    /**
     * Told of the back key before the screen is left.
     */
    public interface OnBackPressedCallback {
        /** True when the back key was used up and the screen stays. */
        boolean onBackPressed();
    }

    private OnBackPressedCallback mOnBackPressedCallback;

    public static void launch(Activity from, Class<? extends Fragment> clazz) {
        launch(from, clazz, null);
    }

    public static void launch(Activity from, Class<? extends Fragment> clazz, FragmentArgs args) {
        Intent intent = new Intent(from, FragmentContainerActivityV2.class);
        intent.putExtra(EXTRA_CLASS_NAME, clazz.getName());
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After a recreation the fragment manager has put the fragment back already.
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
            FragmentArgs args = (FragmentArgs) getIntent().getSerializableExtra(EXTRA_ARGS);
            try {
                Fragment fragment = Fragment.instantiate(this, className,
                        args != null ? FragmentArgs.transToBundle(args) : null);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container_v2, fragment).commit();
            } catch (RuntimeException e) {
                NLog.e(TAG, "cannot show fragment " + className + ": " + e);
                finish();
            }
        }
    }

    public void setOnBackPressedCallback(OnBackPressedCallback callback) {
        mOnBackPressedCallback = callback;
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressedCallback != null && mOnBackPressedCallback.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
