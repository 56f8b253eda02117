/*
 * Hosts the online search result page. launch passes the keyword as the "mKey" extra. onCreate
 * reads it back, gives it to a new OnlineSearchResultPageFragment through setmKey, and puts that
 * fragment into the container with replace.
 */
package com.cyrero.music5.fragments.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrero.music5.R;
import com.evlevan.common.service.MixEngineActivity;

public class OnlineSearchResultActivity extends MixEngineActivity {

    OnlineSearchResultPageFragment onlineSearchResultPageFragment;

    public static void launch(Activity activity, String mKey) {
        Intent intent = new Intent(activity, OnlineSearchResultActivity.class);
        intent.putExtra("mKey", mKey);
        activity.startActivity(intent);
    }

    @Override
    protected Activity getMainActivity() {
        return OnlineSearchResultActivity.this;
    }

    @Override
    protected void setContetView() {
        setContentView(R.layout.activity_search_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment is built on every onCreate, including recreation, and replace swaps it in
        // over whatever the container held.
        onlineSearchResultPageFragment = new OnlineSearchResultPageFragment();
        String key = getIntent().getStringExtra("mKey");
        onlineSearchResultPageFragment.setmKey(key);
        getSupportFragmentManager().beginTransaction().replace(R.id.sliding_up_external_container, onlineSearchResultPageFragment).commit();
    }

}
