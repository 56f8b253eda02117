/*
 * Search entry screen made of a text box, a paged grid of hot search words fetched online, and the
 * five most recent saved searches. layoutInit finds the views, starts the hot-word task and wires
 * up the text box. The hot-word result arrives in onLoadSuccess, is cut into pages of eight and
 * rows of four, and fills the hot list. Each search path (keyboard search key, hot-word tap,
 * history tap) first stores the term through addSearchString and then opens the result page
 * through sendRequest. History lives in a content provider and is reread through mHandler after
 * each change and on resume.
 */
package com.cyrero.music5.fragments.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.HistoryAdapter;
import com.cyrero.music5.adapters.base.ABaseAdapter;
import com.cyrero.music5.bean.LiveMusicSearchAllBean;
import com.cyrero.music5.bean.LiveMusicSearchHotBean;
import com.cyrero.music5.bean.SearchWordBean;
import com.cyrero.music5.component.FragmentContainerActivityV2;
import com.cyrero.music5.component.MyABaseFragment;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.recognize.SongRecognizationFragment;
import com.cyrero.music5.network.LiveMusicSearchHotTask;
import com.cyrero.music5.util.MobConfig;
import com.cyrero.music5.util.SimpleTextWatcher;
import com.cyrero.music5.widget.EmptyLayout;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnlineSearchInputFragment extends MyABaseFragment implements View.OnClickListener, FragmentContainerActivityV2.OnBackPressedCallback, HistoryAdapter.DeleteSearch {
    private static final String TAG = OnlineSearchInputFragment.class.getSimpleName();
    /**
     * Number of hot words per page. With four words per row, this gives two rows per page.
     */
    private static int SHOW_ITEM_NUMBERS = 8;
    /**
     * Full hot-word list from the last load. It stays null until then, and getShowListData returns
     * an empty page while it is null.
     */
    private List<SearchWordBean> allHotSearchBeans;
    private View headerView;
    private View layout_search;
    private View layout_search_hot_rank;
    private View secondHeaderView;
    /**
     * Index of the hot-word page on screen. The replacement text advances it and wraps it back to
     * 0.
     */
    private int currentIndex = 0;
    private ListView mListView;
    private ListView mHistoryView;
    private ABaseAdapter adapter;
    private HistoryAdapter mHistoryAdapter;
    private TextView tv_search_replacement;
    private TextView tv_history_search;
    private EditText et_search_content;
    private ImageView iv_delete;
    private SearchView searchView;
    protected EmptyLayout mErrorLayout;

    LiveMusicSearchHotTask liveMusicSearchHotTask;
    private ActionBar actionBar;
    /**
     * Word of the last hot-word tap.
     */
    private String keyWord;

    public static void launch(Activity from) {
        FragmentContainerActivityV2.launch(from, OnlineSearchInputFragment.class);
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_search_online;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment adds no options-menu entries.
        setHasOptionsMenu(false);
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        // initView must run before loadData, because onLoadSuccess fills the adapter and the list
        // views that initView creates.
        super.layoutInit(inflater, savedInstanceSate);

        NLog.d(TAG, "OnlineSearchInputFragment layoutInit");
        initView();
        loadData();
        initSearchView();

        // Registers for back presses only when the host is a FragmentContainerActivityV2.
        // onBackPressed just logs and returns false.
        if(getActivity() instanceof FragmentContainerActivityV2){
            ((FragmentContainerActivityV2) getActivity()).setOnBackPressedCallback(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        NLog.d(TAG, "===onResume");
        // Removing the runnable first keeps at most one history refresh queued.
        mHandler.removeCallbacks(HistoryRunnable);
        mHandler.post(HistoryRunnable);
    }

    @Override
    public boolean onBackPressed() {
        NLog.d(TAG, "onBackPressed");
        return false;
    }

    private void loadData() {
        mState = STATE_REFRESH;
        // Any earlier hot-word task is cancelled before a new one starts, so only one runs at a
        // time. The fragment itself is passed to the task.
        cancelTask(liveMusicSearchHotTask);
        liveMusicSearchHotTask = new LiveMusicSearchHotTask(getActivity(),this);
        liveMusicSearchHotTask.executeMultiTask();
    }

    private void initSearchView() {
        et_search_content = (EditText) getRootView().findViewById(R.id.et_search_content);
        et_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is requested 200 ms after focus arrives.
                    et_search_content.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) et_search_content.getContext().                         getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(et_search_content, 0);
                        }}, 200);
                }else{
                    // The keyboard hides at once when focus leaves, unlike the delayed show.
                    InputMethodManager inputManager = (InputMethodManager) et_search_content.getContext().                         getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_search_content.getWindowToken(),0);
                }
            }
        });
        iv_delete = (ImageView) getRootView().findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        getRootView().findViewById(R.id.iv_song_recognize).setOnClickListener(recognizationListener);
        et_search_content.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE, not GONE, keeps the icon's space. The icon shows only while there is
                // text.
                if (StringUtils.isEmpty(s.toString())) {
                    iv_delete.setVisibility(View.INVISIBLE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }
        });

        et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            /* 判断是否是“GO”键 */
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    NLog.d(TAG, " ACTION SEARCH ");
                    beginSearch();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search is scheduled.
                return false;
            }
        });
    }

    @Override
    public void onDelete(int position) {
        // Deletes every history row equal to the tapped term, ignoring case, and then reloads the
        // list.
        getActivity().getContentResolver()
                .delete(MusicMediaDatabaseHelper.History.CONTENT_URI,
                        "searchstring = ? COLLATE NOCASE",
                        new String[] { (String) mHistoryAdapter.getData()
                                .get(position)});
        mHandler.removeCallbacks(HistoryRunnable);
        mHandler.post(HistoryRunnable);
    }

    @Override
    public void onSearch(int position) {
        // Both calls read the same adapter position, so the term stored and the term searched are
        // the same.
        addSearchString(getActivity(), (String) mHistoryAdapter.getData().get(position));
        sendRequest((String) mHistoryAdapter.getData().get(position));
    }

    private Handler mHandler = new Handler();

    /**
     * 开始搜索
     */
    private void beginSearch() {
        // Empty text starts no search and only hides the keyboard.
        if (StringUtils.isEmpty(et_search_content.getText().toString())) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_content.getWindowToken(), 0);
        } else {
            addSearchString(getActivity(), et_search_content.getText().toString());
            // Removing and reposting with a 1000 ms delay means repeated search actions within one
            // second open the result page only once.
            mHandler.removeCallbacks(searchRunnable);
            mHandler.postDelayed(searchRunnable,1000);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_content.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean useSystemSearchView = false;
    /**
     * The text box is read when this runs, not when it is posted, so edits made during the delay
     * are what gets searched.
     */
    Runnable searchRunnable =  new Runnable() {
        @Override
        public void run() {
            if(useSystemSearchView){
                sendRequest((et_search_content.getText().toString())!=null?et_search_content.getText().toString():null);
            }else{
                sendRequest((et_search_content.getText().toString())!=null?et_search_content.getText().toString():null);
            }
        }
    };

    Runnable HistoryRunnable = new Runnable() {
        @Override
        public void run() {
            // Replaces the history list with the five most recent saved terms.
            List<String> datas = getHistorySearch();
            mHistoryAdapter.updateData(datas);
        }
    };

    public void etSearchEditTextClearfocus() {
        if (et_search_content != null) {
            // The box is made non-focusable before focus is cleared, so it cannot take focus
            // straight back. Losing focus fires the listener that hides the keyboard.
            et_search_content.setFocusable(false);
            et_search_content.clearFocus();
        }
    }

    public void etSearchEditTextRequestfocus(){
        if(et_search_content  != null) {
            // Focus in touch mode is restored as well, so the request can succeed. Gaining focus
            // triggers the delayed keyboard show.
            et_search_content.setFocusable(true);
            et_search_content.setFocusableInTouchMode(true);
            et_search_content.requestFocus();
            et_search_content.requestFocusFromTouch();
        }
    }
    private void initView() {
            tv_search_replacement = (TextView) getRootView().findViewById(R.id.tv_search_replacement);

        mListView = (ListView)getRootView().findViewById(R.id.listview_hot_search);
        mHistoryView = (ListView)getRootView().findViewById(R.id.listview_history_search);
        // Both header views are added here, before the adapters are set below.
        // tv_search_replacement is then taken from the hot-word header.
        addHeadView();
        addSecondView();
        tv_search_replacement = (TextView) headerView.findViewById(R.id.tv_search_replacement);
        tv_search_replacement.setOnClickListener(searchKeyWordListener);
        adapter = new HotSearchAdapter(null, getActivity());
        mListView.setAdapter(adapter);
        mHistoryAdapter = new HistoryAdapter(getActivity());
        // The fragment is passed as the history adapter's DeleteSearch listener, so taps on a row
        // arrive in onDelete and onSearch.
        mHistoryAdapter.setOnClickLinsiner(this);
        mHistoryView.setAdapter(mHistoryAdapter);

        // Each tap moves to the next page of eight and wraps to page 0 once that page's start
        // would reach the end. With 20 words, taps show words 8–15, then 16–19, then 0–7. If
        // nothing has loaded, the index keeps rising and the list is set to no rows.
        tv_search_replacement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex++;
                if (allHotSearchBeans != null) {
                    if ((currentIndex * SHOW_ITEM_NUMBERS ) >= allHotSearchBeans.size()) {
                        currentIndex = 0;
                    }
                }
                adapter.setDatasAndRefresh(assemblingData(getShowListData(currentIndex)));
            }
        });

        tv_history_search = (TextView)secondHeaderView.findViewById(R.id.tv_clear_search);
        tv_history_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection removes all stored history rows before the list is reloaded.
                getActivity().getContentResolver()
                        .delete(MusicMediaDatabaseHelper.History.CONTENT_URI, null, null);
                mHandler.removeCallbacks(HistoryRunnable);
                mHandler.post(HistoryRunnable);
            }
        });
    }

    private void addHeadView() {
        // Inflated without a parent and added as a list header, so it scrolls with the hot words.
        headerView = View.inflate(getActivity(), R.layout.head_listview_online_search, null);
        mListView.addHeaderView(headerView);
    }

    private void addSecondView() {
        secondHeaderView = View.inflate(getActivity(), R.layout.head_listview_history_search, null);
        mHistoryView.addHeaderView(secondHeaderView);
    }

    private List<String> getHistorySearch(){
        // Rows come newest first. "LIMIT 5" is appended to the sort order, so at most five are
        // returned. A null or empty cursor gives an empty list, and the finally block always
        // closes the cursor.
        ArrayList<String> results = new ArrayList<>(5);
        Cursor cursor = getActivity().getContentResolver().query(MusicMediaDatabaseHelper.History.CONTENT_URI, new String[] { "searchstring" },
                null, null, "timesearched DESC LIMIT 5");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int colidx = cursor
                            .getColumnIndex("searchstring");
                    do {
                        results.add(cursor
                                .getString(colidx));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * Trims the term and ignores null or blank input. Any stored entry equal to it, ignoring case,
     * is deleted first. The term is then inserted with the current time, so a repeated term moves
     * to the top in its newest spelling: saving " Rock " after "rock" leaves a single row, "Rock".
     */
    public static void addSearchString(Context context, String searchString) {

        if (searchString == null)
            return;

        searchString = searchString.trim();
        if (!searchString.isEmpty()) {
            context.getContentResolver().delete(
                    MusicMediaDatabaseHelper.History.CONTENT_URI,
                    "searchstring = ? COLLATE NOCASE",
                    new String[]{searchString});

            ContentValues values = new ContentValues(2);
            values.put("searchstring",
                    searchString);
            values.put("timesearched",
                    System.currentTimeMillis());
            context.getContentResolver()
                    .insert(MusicMediaDatabaseHelper.History.CONTENT_URI, values);
        }
    }

    @Override
    public void onLoadSuccess(int dataType, List datas) {
        super.onLoadSuccess(dataType, datas);
        if (datas != null) {
            switch (dataType) {
                // search-all result
                case 15:
                    // Only the first element of the result list is read, and it is just logged.
                    LiveMusicSearchAllBean liveMusicSearchAllBean = (LiveMusicSearchAllBean) datas.get(0);
                    NLog.d(TAG, "onLoadSuccess LiveMusicSearchAllBean content = " + liveMusicSearchAllBean.artists);
                    break;
                // hot search words
                case 13:
                    // Only the first element is read. Its word list replaces the stored one, page
                    // 0 is shown, and both lists become visible.
                    LiveMusicSearchHotBean liveMusicSearchHotBean = (LiveMusicSearchHotBean) datas.get(0);
                    allHotSearchBeans = liveMusicSearchHotBean.search_words;
                    adapter.setDatasAndRefresh(assemblingData(getShowListData(0)));
                    mListView.setVisibility(View.VISIBLE);
                    mHistoryView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Returns one page from allHotSearchBeans, starting at page × 8 and skipping indexes past the
     * end. Page 2 of 20 words gives words 16 to 19.
     */
    private ArrayList<SearchWordBean> getShowListData(int dataType) {
        ArrayList<SearchWordBean> beans = new ArrayList<>();
        if (allHotSearchBeans == null) {
            return beans;
        }
        int startIndex = getStartIndex(dataType);
        for (int i = startIndex; i < startIndex + SHOW_ITEM_NUMBERS; i++) {
            if (i < allHotSearchBeans.size()) {
                beans.add(allHotSearchBeans.get(i));
            }

        }
        return beans;
    }

    private int getStartIndex(int dataType) {
        return SHOW_ITEM_NUMBERS * dataType;
    }

    /**
     * Cuts a page into rows of four. j counts rows. While words remain after the current row (j ×
     * 4 < size), the next four are taken in order. Otherwise the last row takes the rest in
     * reverse, since m counts down. With eight words the rows are 0–3 and then 7, 6, 5, 4. With
     * three words the single row is 2, 1, 0.
     */
    private ArrayList<SearchWordBeanItem> assemblingData(ArrayList<SearchWordBean> datas) {
        ArrayList<SearchWordBeanItem> beans = new ArrayList<>();
        Log.d("data", "data.size =" + datas.size());
        int j = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (i % 4 == 0) {
                j++;
                if ((j * 4) < datas.size()) {
                    SearchWordBeanItem bean = new SearchWordBeanItem();
                    bean.beans.add(datas.get(i));
                    bean.beans.add(datas.get(i + 1));
                    bean.beans.add(datas.get(i + 2));
                    bean.beans.add(datas.get(i + 3));
                    beans.add(bean);
                } else {
                    SearchWordBeanItem bean = new SearchWordBeanItem();
                    // m is the number of words left from this row's start. With six words and j =
                    // 2, m = 6 − 4 = 2.
                    int m = datas.size() - (j - 1) * 4;

                    while (m > 0) {
                        m--;
                        Log.d("data", " i=" + i);
                        bean.beans.add(datas.get(i + m));
                    }
                    Log.d("data", "bean =" + bean.toString() + "bean.beans=" + bean.beans.toString());
                    beans.add(bean);
                }
            }
        }
        return beans;
    }

    @Override
    public void onLoadFail(int dataType, String errorMessage) {
        super.onLoadFail(dataType, errorMessage);
        NLog.d(TAG, "onLoadSuccess onLoadFail = " + errorMessage);
    }

    /**
     * One row of the hot list, holding up to four words.
     */
    class SearchWordBeanItem implements Serializable {
        public ArrayList<SearchWordBean> beans;


        public SearchWordBeanItem() {
            beans = new ArrayList<>();
        }


        @Override
        public String toString() {
            return "SearchWordBeanItem{" +
                    "beans=" + beans +
                    '}';
        }
    }

    /**
     * Row view with four word slots that share one click listener.
     */
    class HotWordItemView extends ABaseAdapter.AbstractItemView<SearchWordBeanItem> {

        private TextView tv_search_hot_1;
        private TextView tv_search_hot_2;
        private TextView tv_search_hot_3;
        private TextView tv_search_hot_4;

        @Override
        public int inflateViewId() {
            return R.layout.item_hot_word_search;
        }

        @Override
        public void bindingView(View convertView) {
            tv_search_hot_1 = (TextView) convertView.findViewById(R.id.tv_search_hot_1);
            tv_search_hot_2 = (TextView) convertView.findViewById(R.id.tv_search_hot_2);
            tv_search_hot_3 = (TextView) convertView.findViewById(R.id.tv_search_hot_3);
            tv_search_hot_4 = (TextView) convertView.findViewById(R.id.tv_search_hot_4);
        }

        /**
         * The tapped slot's tag holds the SearchWordBean set in bindingData. Its word is kept,
         * saved to history and searched.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchWordBean bean = (SearchWordBean) v.getTag();
                NLog.e(TAG, MobConfig.SEARCH_WORD+ bean.word);
                NLog.e(TAG, "onClickListener bean = " + bean);
                keyWord = bean.word;
                addSearchString(getActivity(), keyWord);
                sendRequest(keyWord);

            }
        };

        @Override
        public void bindingData(View convertView, SearchWordBeanItem data) {
            // Only slots with a word are set and shown. The rest are hidden.
            ArrayList<SearchWordBean> beans = data.beans;
            // A null list leaves all four slots as they were.
            if (beans != null) {
                if (beans.size() > 0) {
                    tv_search_hot_1.setVisibility(View.VISIBLE);
                    tv_search_hot_1.setText(beans.get(0).word);
                    tv_search_hot_1.setTag(beans.get(0));
                    tv_search_hot_1.setOnClickListener(onClickListener);

                } else {
                    tv_search_hot_1.setVisibility(View.INVISIBLE);
                }
                if (beans.size() > 1) {
                    tv_search_hot_2.setVisibility(View.VISIBLE);
                    tv_search_hot_2.setText(beans.get(1).word);
                    tv_search_hot_2.setTag(beans.get(1));
                    tv_search_hot_2.setOnClickListener(onClickListener);

                } else {
                    tv_search_hot_2.setVisibility(View.INVISIBLE);
                }
                if (beans.size() > 2) {
                    tv_search_hot_3.setVisibility(View.VISIBLE);
                    tv_search_hot_3.setText(beans.get(2).word);
                    tv_search_hot_3.setTag(beans.get(2));
                    tv_search_hot_3.setOnClickListener(onClickListener);

                } else {
                    tv_search_hot_3.setVisibility(View.INVISIBLE);
                }
                if (beans.size() > 3) {
                    tv_search_hot_4.setVisibility(View.VISIBLE);
                    tv_search_hot_4.setText(beans.get(3).word);
                    tv_search_hot_4.setTag(beans.get(3));
                    tv_search_hot_4.setOnClickListener(onClickListener);

                } else {
                    tv_search_hot_4.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    class HotSearchAdapter extends ABaseAdapter<SearchWordBeanItem> {
        /**
         * Created with no data in initView. Rows arrive when the hot words load.
         */
        public HotSearchAdapter(ArrayList<SearchWordBeanItem> datas, Activity context) {
            super(datas, context);
        }

        @Override
        protected ABaseAdapter.AbstractItemView<SearchWordBeanItem> newItemView() {
            return new HotWordItemView();
        }
    }

    /**
     * Opens the song recognition screen from its icon.
     */
    private View.OnClickListener recognizationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SongRecognizationFragment.launch(getActivity());
        }
    };

    private View.OnClickListener searchKeyWordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onClick(View v) {
        // Only the delete icon is handled. Any other id does nothing.
        switch (v.getId()) {
            case R.id.iv_delete:
                // Clearing the text also makes the watcher hide the icon, and the icon is hidden
                // here as well.
                et_search_content.setText("");
                iv_delete.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    private void sendRequest (String searchKeyWord){
        // The search can run a second after being posted, so it does nothing if the fragment is
        // detached or the activity is gone.
        if(!isAdded() || getActivity() == null) {
            return;
        }
        OnlineSearchResultPageFragment.launch(getActivity(),searchKeyWord, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the hot-word task started in loadData.
        cancelTask(liveMusicSearchHotTask);
    }

}
