package com.cyrero.music5.component;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.widget.striptab.CustomToast;

import java.util.List;

/**
 * Base of the app's own fragments: the subclass names its layout (inflateContentView), the base
 * inflates it as rootView and hands over to layoutInit to find and fill the views. It receives the
 * answers of the online requests it starts (ILoadData) and keeps their state in mState.
 */
public abstract class MyABaseFragment extends Fragment implements ILoadData {

    /** No request under way. */
    protected static final int STATE_NONE = 0;
    /** A request for the first page (or the only data) is under way. */
    protected static final int STATE_REFRESH = 1;
    /** A request for a further page is under way. */
    protected static final int STATE_LOADMORE = 2;

    protected int mState = STATE_NONE;

    protected View rootView;

    /**
     * The layout of the fragment; 0 when the subclass makes its view itself in onCreateView.
     */
    protected abstract int inflateContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = inflateContentView();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId, container, false);
        layoutInit(inflater, savedInstanceState);
        return rootView;
    }

    /**
     * Called once rootView is inflated, still inside onCreateView: the subclass finds and fills
     * its views here. savedInstanceSate is null on a fresh start.
     */
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onLoadSuccess(int dataType, List datas) {
        mState = STATE_NONE;
    }

    @Override
    public void onLoadFail(int dataType, String errorMessage) {
        mState = STATE_NONE;
    }

    /**
     * Stops a request that has not finished yet; a null task is ignored. A cancelled request
     * reports nothing.
     */
    protected void cancelTask(AsyncTask task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    protected void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like showToast, but replaces the toast still on screen, so quick repeated taps show only
     * the last message.
     */
    protected void showUnrepeatNoramlToast(int resId) {
        if (getActivity() != null) {
            CustomToast.showToast(getActivity(), resId, Toast.LENGTH_SHORT, Gravity.BOTTOM);
        }
    }

    protected void showNetworkInvalidToast() {
        showUnrepeatNoramlToast(R.string.no_internet_connection);
    }
}
