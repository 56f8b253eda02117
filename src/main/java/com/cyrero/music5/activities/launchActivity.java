package com.cyrero.music5.activities;

import android.os.Bundle;

import com.cyrero.music5.R;
import com.evlevan.common.service.MixEngineActivity;

/**
 * Entry activity that lets the engine activity set up and then finishes at once.
 */
public class launchActivity extends MixEngineActivity {
	@Override
	protected void setContetView() {
		setContentView(R.layout.layout_play_bar_new);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        finish();
	}
}
