/*
 * Shows the text description held by the hosting CollectDetailActivity, plus an empty layout that
 * mirrors that activity's load status. When the activity is created, the fragment either shows the
 * description the activity already has or asks the activity to load it. The activity's data then
 * reaches the view through updateCollectDetailDescription and updateStatus. A tap on the empty
 * layout retries the load when a network is present. The host must be a CollectDetailActivity,
 * because getActivity is cast to it.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.CollectDetailActivity;
import com.cyrero.music5.util.SystemUtility;
import com.cyrero.music5.widget.EmptyLayoutV2;

/**
 * CollectDetailDescriptionFragement show a  collect detail description
 */
public class CollectDetailDescriptionFragement extends Fragment implements View.OnClickListener{

    private TextView descriptionTV;
    private EmptyLayoutV2 emptyLayoutV2;

    public CollectDetailDescriptionFragement() {
    }

    public static CollectDetailDescriptionFragement newInstance() {
        CollectDetailDescriptionFragement collectDetailDescriptionFragement = new CollectDetailDescriptionFragement();
        return collectDetailDescriptionFragement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The empty layout also serves as the retry button handled in onClick.
        final View rootView = inflater.inflate(R.layout.fragment_singer_detail, container, false);
        descriptionTV = (TextView) rootView.findViewById(R.id.description);
        emptyLayoutV2= (EmptyLayoutV2) rootView.findViewById(R.id.empty_view_container);
        emptyLayoutV2.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null description means nothing has been loaded yet, so a load is started instead of
        // text being shown.
        CollectDetailActivity collectDetailActivity = (CollectDetailActivity) getActivity();
        String description = collectDetailActivity.getDescription();
        if (description == null) {
            collectDetailActivity.loadCollectDetailData();
        } else {
            updateCollectDetailDescription(description);
        }
    }

    /**
     * update Collect Detail Description
     */
    public void updateCollectDetailDescription(final String description) {
        // Null input is ignored, and text is set only while attached, since descriptionTV exists
        // only after onCreateView.
        if(description!=null){
            if( isAdded()&&description!=null ){
                descriptionTV.setText(description);
            }
        }
    }

    /**
     * update the empty layout from the activity's load status
     */
    public void updateStatus() {
        // Runs only while attached and reads the status code from the activity: 3 shows the
        // network error, 2 hides the layout, 1 shows loading.
        if (isAdded()) {
            CollectDetailActivity collectDetailActivity = (CollectDetailActivity) getActivity();
            if (collectDetailActivity != null) {
                int loadStatus = collectDetailActivity.getLoadCollectDetailStatus();
                // Any other load status leaves the empty layout as it is.
                if (loadStatus == 3) {
                    emptyLayoutV2.setErrorType(EmptyLayoutV2.NETWORK_ERROR);
                } else if (loadStatus == 2) {
                    emptyLayoutV2.setErrorType(EmptyLayoutV2.HIDE_LAYOUT);
                } else if (loadStatus == 1) {
                    emptyLayoutV2.setErrorType(EmptyLayoutV2.NETWORK_LOADING);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (isAdded()) {
            int id = view.getId();
            switch (id) {
                case R.id.empty_view_container:
                    // With no network only a toast appears and no load starts; otherwise the load
                    // is restarted and updateStatus runs at once, so the layout reflects the
                    // status the activity reports right after the restart.
                    if(SystemUtility.getNetworkType() == SystemUtility.NetWorkType.none){
                        Toast.makeText(view.getContext(), R.string.network_error_prompt, Toast.LENGTH_SHORT).show();
                    } else {
                        CollectDetailActivity collectDetailActivity = (CollectDetailActivity) getActivity();
                        if (collectDetailActivity != null) {
                            collectDetailActivity.loadCollectDetailData();
                            updateStatus();
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
