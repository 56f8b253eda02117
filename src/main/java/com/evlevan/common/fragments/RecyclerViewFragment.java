package com.evlevan.common.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inspector.WindowInspector;
import android.widget.PopupMenu;

import com.cyrero.music5.R;
import com.evlevan.common.adapters.RecyclerViewAdapter;

/**
 * A fragment showing a RecyclerView, in the way a ListFragment shows a list. Its layout (made by
 * the subclass) holds the RecyclerView ({@code R.id.recycler_view}), and may hold a container
 * around it ({@code R.id.list_container}), a progress container shown while loading
 * ({@code R.id.recycler_progress_container}), the empty view ({@code android.R.id.empty}) and
 * an image shown with it ({@code R.id.empty_image_view}).
 * <p>
 * A click on a row goes first to the {@link ItemClickFromFragmentListener}, if one was given; if
 * it doesn't take it, a click on the row's menu button opens the row's popup menu, filled by
 * {@link #onPopulatePopupMenu}, and any other click goes to {@link #onRecyclerItemClick}.
 */
public abstract class RecyclerViewFragment extends Fragment {

    public interface ItemClickFromFragmentListener {
        /**
         * @return true when the click was taken, so that the fragment does nothing more with it
         */
        boolean onRecyclerItemClick(RecyclerViewFragment fragment, RecyclerView.ViewHolder viewHolder, int position, View v);
    }

    protected RecyclerViewAdapter<?> mAdapter;
    protected View mEmptyView;
    protected View mImageView;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mListContainer;
    private View mProgressContainer;
    private boolean mRecyclerViewShown;
    private ItemClickFromFragmentListener mItemClickFromFragmentListener;
    private RecyclerView.OnScrollListener mScrollListener;

    private final RecyclerViewAdapter.OnItemClickListener mOnItemClickListener = new RecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, int position, View view) {
            if (mItemClickFromFragmentListener != null
                    && mItemClickFromFragmentListener.onRecyclerItemClick(RecyclerViewFragment.this, holder, position, view)) {
                return;
            }
            if (view.getId() == R.id.item_menu_image_button) {
                showPopupMenu(holder, position, view);
            } else {
                onRecyclerItemClick(holder, position, view);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mListContainer = view.findViewById(R.id.list_container);
        mProgressContainer = view.findViewById(R.id.recycler_progress_container);
        mEmptyView = view.findViewById(android.R.id.empty);
        mImageView = view.findViewById(R.id.empty_image_view);
        mRecyclerViewShown = true;
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mLayoutManager != null ? mLayoutManager : new LinearLayoutManager(getActivity()));
            if (mScrollListener != null) {
                mRecyclerView.addOnScrollListener(mScrollListener);
            }
            onRecyclerViewCreated(mRecyclerView);
            if (mAdapter != null) {
                RecyclerViewAdapter<?> adapter = mAdapter;
                mAdapter = null;
                setRecyclerAdapter(adapter);
            } else {
                // Nothing to show yet: show the progress until an adapter comes.
                setRecyclerViewShown(false, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        mRecyclerView = null;
        mLayoutManager = null;
        mListContainer = null;
        mProgressContainer = null;
        mEmptyView = null;
        mImageView = null;
        mRecyclerViewShown = false;
        super.onDestroyView();
    }

    /**
     * Called once the RecyclerView of a new view has its layout manager, before it gets the
     * adapter.
     */
    protected void onRecyclerViewCreated(RecyclerView rv) {
    }

    /**
     * A click on a row (or on one of its views, given as v) that nobody else took.
     */
    protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
    }

    /**
     * Fills the popup menu of a row. Leaving the menu empty, or showing a window of one's own
     * (a dialog), shows no popup.
     */
    protected void onPopulatePopupMenu(MenuInflater menuInflater, Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
    }

    /**
     * @return true when the item chosen in a row's popup menu was handled
     */
    protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
        return false;
    }

    private void showPopupMenu(final RecyclerView.ViewHolder holder, final int position, View anchor) {
        if (getActivity() == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        int windowsBefore = countWindows();
        onPopulatePopupMenu(popupMenu.getMenuInflater(), popupMenu.getMenu(), holder, position);
        // A subclass that opened a dialog of its own used the menu only to look its items up.
        if (!popupMenu.getMenu().hasVisibleItems() || countWindows() != windowsBefore) {
            return;
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onPopupMenuItemSelected(item, holder, position);
            }
        });
        popupMenu.show();
    }

    private static int countWindows() {
        return Build.VERSION.SDK_INT >= 29 ? WindowInspector.getGlobalWindowViews().size() : 0;
    }

    /**
     * Told of the scrolling of the list. It can be given before the view exists.
     */
    public void setRecyclerScrollListener(RecyclerView.OnScrollListener scrollListener) {
        if (mRecyclerView != null) {
            if (mScrollListener != null) {
                mRecyclerView.removeOnScrollListener(mScrollListener);
            }
            if (scrollListener != null) {
                mRecyclerView.addOnScrollListener(scrollListener);
            }
        }
        mScrollListener = scrollListener;
    }

    public void setItemClickFromFragmentListener(ItemClickFromFragmentListener itemClickFromFragmentListener) {
        mItemClickFromFragmentListener = itemClickFromFragmentListener;
    }

    /**
     * Gives the list its adapter. It can be given before the view exists. The first adapter ends
     * the loading state.
     */
    public void setRecyclerAdapter(RecyclerViewAdapter<?> adapter) {
        boolean hadAdapter = mAdapter != null;
        if (mAdapter != null && mAdapter != adapter) {
            mAdapter.setOnItemClickListener(null);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setOnItemClickListener(mOnItemClickListener);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
            if (!mRecyclerViewShown && !hadAdapter) {
                setRecyclerViewShown(true, getView() != null && getView().getWindowToken() != null);
            }
        }
    }

    public RecyclerViewAdapter<?> getRecyclerViewAdapter() {
        return mAdapter;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Changes how the rows are laid out (a list, a grid). The rows are made anew for it.
     */
    protected void changeRecyclerLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.getRecycledViewPool().clear();
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Shows the list (true) or the progress (false), fading from one to the other.
     */
    public void setRecyclerViewShown(boolean shown) {
        setRecyclerViewShown(shown, true);
    }

    public void setRecyclerViewShownNoAnimation(boolean shown) {
        setRecyclerViewShown(shown, false);
    }

    private void setRecyclerViewShown(boolean shown, boolean animate) {
        if (mRecyclerViewShown == shown) {
            return;
        }
        mRecyclerViewShown = shown;
        View list = mListContainer != null ? mListContainer : mRecyclerView;
        if (list == null || mProgressContainer == null) {
            return;
        }
        View toShow = shown ? list : mProgressContainer;
        View toHide = shown ? mProgressContainer : list;
        if (animate) {
            toHide.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            toShow.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        } else {
            toHide.clearAnimation();
            toShow.clearAnimation();
        }
        toHide.setVisibility(View.GONE);
        toShow.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the empty view (and its image) over the list. The list stays, for the rows
     * that are not data (a header).
     */
    public void manageEmptyView(boolean showEmptyView) {
        setRecyclerViewShown(true, false);
        int visibility = showEmptyView ? View.VISIBLE : View.GONE;
        if (mEmptyView != null) {
            mEmptyView.setVisibility(visibility);
        }
        if (mImageView != null) {
            mImageView.setVisibility(visibility);
        }
    }
}
