/*
 * Contract for a launcher screen: it receives its host activity's lifecycle callbacks, show, hide
 * and scroll events and a touch listener, and it supplies the view the host displays.
 */
package com.ralsadex.mie.launcher.lscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface LScreen {
	void onCreate(Bundle savedInstanceState, Intent intent);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onSaveInstanceState(Bundle outState);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();

	void onShowScreen();

	void onHideScreen();

	void onScroll(float progress);

	void setOnTouchListener(View.OnTouchListener onTouchListener);

	View getScreenView();
}
