/*
 * Pager fragment that loads a list of remote media descriptions and hands it to the pager adapter.
 * onCreate maps the "Provider" argument to a service, onActivityCreated restarts loader 0, and
 * onLoadFinished passes the resulting list to an RdioPagerAdapter.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.RdioPagerAdapter;
import com.cyrero.music5.loaders.RemoteMediaLoader;
import com.evlevan.common.djmix.api.DjMixRemoteMedia;
import com.evlevan.common.objects.RemoteMediaDesc;

import java.util.List;

public class RemoteMediaPagerFragment extends PagerFragment implements LoaderManager.LoaderCallbacks<List<RemoteMediaDesc>> {
	
	/** Selected remote service */
	private DjMixRemoteMedia.RemoteServices mService;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// getArguments() must not be null here. Only provider_rdio sets mService, and any other
		// value leaves it null.
		switch (args.getInt("Provider")) {
			case R.id.provider_rdio:
				mService = DjMixRemoteMedia.RemoteServices.RDIO;
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	    // restartLoader discards any earlier loader 0, so each activity creation reloads the list.
	    getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<List<RemoteMediaDesc>> onCreateLoader(int id, Bundle args) {
		// The loader always requests the RDIO service with fixed arguments, whatever mService
		// holds.
		return new RemoteMediaLoader(getActivity(), DjMixRemoteMedia.RemoteServices.RDIO, 
				"remote-track://Rdio/", 0, false);
	}

	/**
	 * mPagerAdapter must be an RdioPagerAdapter, or the cast throws ClassCastException.
	 */
	@Override
	public void onLoadFinished(Loader<List<RemoteMediaDesc>> loader, List<RemoteMediaDesc> data) {
		((RdioPagerAdapter)mPagerAdapter).setRemoteMediaDescList(data);
	}

	@Override
	public void onLoaderReset(Loader<List<RemoteMediaDesc>> loader) {

	}
}
