package com.cyrero.music5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrero.music5.R;

/**
 * Covers a screen's content while its data is loading, failed to load or came back empty, and
 * gets out of the way once it is there. The owner listens for taps (setOnClickListener) to load
 * again after an error.
 */
public class EmptyLayoutV2 extends FrameLayout {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final View mProgress;
    private final TextView mText;
    private int mErrorType = HIDE_LAYOUT;

    public EmptyLayoutV2(Context context) {
        this(context, null);
    }

    public EmptyLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this, true);
        mProgress = findViewById(R.id.empty_layout_progress);
        mText = (TextView) findViewById(R.id.empty_layout_text);
        setBackgroundResource(R.color.white);
    }

    /**
     * One of NETWORK_ERROR (1), NETWORK_LOADING (2), NODATA (3) or HIDE_LAYOUT (4).
     */
    public void setErrorType(int type) {
        mErrorType = type;
        switch (type) {
            case NETWORK_ERROR:
                setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mText.setText(R.string.network_error_prompt);
                break;
            case NETWORK_LOADING:
                setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                mText.setText(R.string.loading_);
                break;
            case NODATA:
                setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mText.setText(R.string.empty_no_data);
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    public int getErrorType() {
        return mErrorType;
    }
}
