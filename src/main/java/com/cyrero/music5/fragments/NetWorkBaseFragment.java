package com.cyrero.music5.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;

/**
 * A fragment whose content (getSubContentLayout) loads before it is shown: a loading indicator
 * shows until the subclass calls hideLoading and showContent. The subclass finds its views in
 * findViewByIds and fills them in initViews.
 */
public abstract class NetWorkBaseFragment extends Fragment {

    private View mLoadingView;
    private View mContentView;

    protected abstract int getSubContentLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_work_base, container, false);
        inflater.inflate(getSubContentLayout(), (ViewGroup) view.findViewById(R.id.net_base_content), true);
        findViewByIds(view);
        initViews();
        return view;
    }

    protected void findViewByIds(View view) {
        mLoadingView = view.findViewById(R.id.net_base_loading);
        mContentView = view.findViewById(R.id.net_base_content);
    }

    protected void initViews() {
    }

    protected void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    protected void showContent() {
        mContentView.setVisibility(View.VISIBLE);
    }
}
