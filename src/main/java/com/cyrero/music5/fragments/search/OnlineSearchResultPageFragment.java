/*
 * Shows online search results as three tabs (songs, albums, singers) under an action bar that
 * holds a SearchView. launch packs the key and allBean into arguments and opens this page in
 * FragmentContainerActivityV2. layoutInit restores both values, builds the tabs through the base
 * class, then sets up the action bar and the search view, in that order. Submitting a non-empty
 * query stores it through OnlineSearchInputFragment.addSearchString and hides the keyboard. One
 * second later searchRunnable calls search, which sets mKey and forwards the term to every page
 * fragment.
 */
package com.cyrero.music5.fragments.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyrero.music5.R;
import com.cyrero.music5.bean.LiveMusicSearchAllBean;
import com.cyrero.music5.component.FragmentArgs;
import com.cyrero.music5.component.FragmentContainerActivityV2;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment;
import com.cyrero.music5.fragments.singer.ATabTitlePagerFragment.TabTitlePagerBean;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.widget.TintImageView;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;

public class OnlineSearchResultPageFragment extends ATabTitlePagerFragment<TabTitlePagerBean> {
	static final String TAG = OnlineSearchResultPageFragment.class.getSimpleName();
	
	private ActionBar actionBar;
	
	private SearchView searchView;
	
	private String mKey;
	
	private LiveMusicSearchAllBean allBean;
	
	/**
	 * The argument names "allBean" and "key" must match the ones layoutInit reads.
	 */
	public static void launch(Activity from, String key, LiveMusicSearchAllBean allBean) {
		
		FragmentArgs args = new FragmentArgs();

		args.add("allBean", allBean);
		args.add("key", key);
		FragmentContainerActivityV2.launch(from, OnlineSearchResultPageFragment.class, args);
	}
	
	public void setmKey(String mKey) {
		this.mKey = mKey;
	}
	
	@Override
	protected ArrayList<TabTitlePagerBean> getPageTitleBeans() {
		ArrayList<TabTitlePagerBean> pageTitles = new ArrayList<TabTitlePagerBean>();
		pageTitles.add(new TabTitlePagerBean("0", getString(R.string.song)));
		pageTitles.add(new TabTitlePagerBean("1", getString(R.string.album)));
		pageTitles.add(new TabTitlePagerBean("2", getString(R.string.singer)));
		return pageTitles;
	}

	@Override
	protected String setFragmentTitle() {
		return TAG;
	}
	
	/**
	 * Types "0", "1" and "2" match the beans from getPageTitleBeans and pick the song, album or
	 * singer result fragment. Each is built with the bean and the current mKey, and any other type
	 * yields null.
	 */
	@Override
	protected Fragment newFragment(TabTitlePagerBean bean) {
		NLog.d(TAG, "OnlineSearchResultPageFragment newFragment TabTitlePagerBean = " + bean);
		Fragment fragment = null;
		if("0".equals(bean.getType())) {
			fragment = OnlineSearchResultSingerFragment.newInstance(bean, mKey, new OnlineSearchResultSongFragment());
		}else if("1".equals(bean.getType())) {
			fragment = OnlineSearchResultSingerFragment.newInstance(bean, mKey, new OnlineSearchResultAlbumFragment());
		}else if("2".equals(bean.getType())) {
			fragment = OnlineSearchResultSingerFragment.newInstance(bean, mKey, new OnlineSearchResultSingerFragment());
		}
		return fragment;
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		getViewPager().getCurrentItem();
	}
	

	@Override
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		
		// Arguments are read only on first creation; after a restore, the bundle written by
		// onSaveInstanceState under the same keys is used instead. A missing or null "key" becomes
		// the empty string, but with no arguments at all mKey stays null.
		if(savedInstanceSate == null){
			if(getArguments() != null){
				allBean = (LiveMusicSearchAllBean) getArguments().getSerializable("allBean");
				mKey = getArguments().getString("key", "");
			}
		}else{
			allBean = (LiveMusicSearchAllBean)savedInstanceSate.getSerializable("allBean");
			mKey = savedInstanceSate .getString("key", "");
		}
	
		// mKey must already be set here, because initSearchView copies it into the query box.
		super.layoutInit(inflater, savedInstanceSate);
		
		// initActionBar installs the custom bar layout that holds R.id.SearchView, so it must run
		// before initSearchView looks that view up.
		initActionBar();	
		initSearchView();
	}
	
	@SuppressWarnings("deprecation")
	private void initActionBar() {
		// The host must be an ActionBarActivity, or this cast throws.
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);		
		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFFF8F8F8));
		actionBar.setCustomView(R.layout.layout_music_search_bar);		
		
		actionBar.setHomeAsUpIndicator(R.drawable.return_image);
	}

	// 初始化搜索框
	private void initSearchView() {
		searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.SearchView);
		// The query listener is attached only further down, so this submit does not reach
		// onQueryTextSubmit.
		searchView.setQuery(mKey, true);
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconified(false);

		searchView.setQueryHint(getString(R.string.search_online_hint));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// Any pending run is dropped first, so rapid submits lead to a single search one
				// second after the last. An empty query only cancels the pending run.
				mHandler.removeCallbacks(searchRunnable);
				
				if(!TextUtils.isEmpty(searchView.getQuery().toString())){
					mHandler.postDelayed(searchRunnable, 1000);
					
					OnlineSearchInputFragment.addSearchString(getActivity(), searchView.getQuery() .toString());
					
					InputMethodManager manager = (InputMethodManager) getActivity() .getSystemService(Activity.INPUT_METHOD_SERVICE) ;  
					manager.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchView.clearFocus();
				}

				// Returning true consumes the submit, so SearchView performs no default action of
				// its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				
				return true;
			}
		});
		MixUtil.changeEditTextCurosrColor(searchView);

		final EditText searchSrcTextView = (EditText) searchView.findViewById(R.id.search_src_text);
	
		Log.d(TAG, "textView hasFocus " + searchSrcTextView.hasFocus());

		searchSrcTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "onFocusChange textView hasFocus " + searchSrcTextView.hasFocus());
				if (hasFocus) {
					// The keyboard is requested 200 ms after focus arrives, while losing focus
					// hides it at once.
					searchSrcTextView.postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) searchSrcTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(searchSrcTextView, 0);
						}
					}, 200);

				} else {
					InputMethodManager inputManager = (InputMethodManager) searchSrcTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(searchSrcTextView.getWindowToken(), 0);
				}

			}
		});
		searchSrcTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Making the field focusable again and requesting focus lets the focus listener
				// above bring up the keyboard on a tap.
				searchSrcTextView.setFocusable(true);
				searchSrcTextView.setFocusableInTouchMode(true);
				searchSrcTextView.requestFocus();
				searchSrcTextView.requestFocusFromTouch();
			}
		});
		TintImageView closeBtn = (TintImageView) searchView.findViewById(R.id.search_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence text = searchSrcTextView.getText();
				// With empty text, focus is cleared only when the view iconifies by default, which
				// setIconifiedByDefault(false) above turns off. Otherwise the text is cleared and
				// the field keeps focus.
				if (TextUtils.isEmpty(text)) {

					if (searchView .isIconfiedByDefault()) {
						searchView .clearFocus();
					}
				} else {
					searchSrcTextView.setText("");
					searchSrcTextView.setFocusable(true);
					searchSrcTextView.setFocusableInTouchMode(true);
					searchSrcTextView.requestFocus();
					searchSrcTextView.requestFocusFromTouch();
				}
			}
		});
		
		ImageView searchGoBtn = (ImageView) searchView.findViewById(R.id.search_go_btn);
		searchGoBtn.setImageResource(R.drawable.search_btn_drawable);
		
		ImageView searchCloseBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
		searchCloseBtn.setImageResource(R.drawable.picto_close_black);
	}

	private Handler mHandler = new Handler();
	/**
	 * The query is read when the runnable runs, not when it was posted, so text changed during the
	 * delay is what gets searched.
	 */
	Runnable searchRunnable = new Runnable() {
		public void run() {
			search(searchView.getQuery() .toString());
		}
	};

	// 搜索内容
	private void search(final String content) {
		// 直接更新每个fragment的数据即可

		mKey = content;

		// mKey is updated first so a later save keeps the new term. The term then goes to each
		// page the adapter returns, skipping nulls; every page must be an
		// AOnlineSearchResultFragment or the cast throws.
		int childCount = getViewPagerAdapter().getCount();

		for (int index = 0; index < childCount; index++) {
			AOnlineSearchResultFragment f = (AOnlineSearchResultFragment) (getViewPagerAdapter().getItem(index));
			if (f != null) {
				f.search(content);
			}
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key", mKey);
		outState.putSerializable("allBean", allBean);
	}
	
	@Override
	public void onPause() {
		// The keyboard is hidden through the search view's window token before the fragment
		// pauses.
		InputMethodManager manager = (InputMethodManager) getActivity() .getSystemService(Activity.INPUT_METHOD_SERVICE) ;  
		manager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		super.onPause();
	}

}
