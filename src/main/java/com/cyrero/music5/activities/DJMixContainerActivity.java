package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.cyrero.music5.R;

/**
 * Screen of the DJ mix features: it shows the one fragment named in launch, with its arguments.
 */
public class DJMixContainerActivity extends ActionBarActivity {

    private static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    private static final String EXTRA_FRAGMENT_ARGS = "fragment_args";

    public static void launch(Activity from, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(from, DJMixContainerActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // After a recreation the fragment manager has put the fragment back already.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this,
                    getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_v2, fragment).commit();
        }
    }
}
