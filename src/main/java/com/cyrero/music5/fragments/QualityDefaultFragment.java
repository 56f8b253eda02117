/*
 * Lets the user pick one of three download qualities (auto, standard, high) by tapping a row. The
 * choice is stored as an int 0, 1 or 2 under "quality_download_default" in the default shared
 * preferences. On creation, setDefaultMode reads the stored value and checks the matching box.
 * Each row's click listener then saves the new value and checks only its own box, so exactly one
 * box stays checked after any click.
 */
package com.cyrero.music5.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cyrero.music5.R;

public class QualityDefaultFragment extends Fragment {

    /**
     * These values are what gets stored in preferences, and they are the case labels in
     * setDefaultMode, so changing them changes how saved choices are read.
     */
    private static final int qualityAuto = 0;
    private static final int qualityStandard = 1;
    private static final int qualityHigh = 2;

    private CheckBox autoChoice;
    private CheckBox standardChoice;
    private CheckBox highChoice;

    private LinearLayout autoSelect;
    private LinearLayout standardDefault;
    private LinearLayout highDefault;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_quality_choice, container, false);
        autoChoice = (CheckBox) rootView.findViewById(R.id.auto_choice);
        standardChoice = (CheckBox) rootView.findViewById(R.id.common_choice);
        highChoice = (CheckBox) rootView.findViewById(R.id.high_choice);
        // Called before the preferences field is assigned, which is why setDefaultMode fetches the
        // preferences itself.
        setDefaultMode();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        //auto
        autoSelect = (LinearLayout)rootView.findViewById(R.id.auto_quality);
        autoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen only clears the row's selected state. The
                // box stays checked, so the user can never end up with no choice.
                if (autoChoice.isChecked()) {
                    autoSelect.setSelected(false);
                }else {
                    // The value is saved before the boxes are updated; the three boxes are then
                    // set so that only this one is checked.
                    setDownloadQuality(qualityAuto);
                    autoChoice.setChecked(true);
                    standardChoice.setChecked(false);
                    highChoice.setChecked(false);
                }
            }
        });

        //standard
        standardDefault = (LinearLayout)rootView.findViewById(R.id.standard_quality);
        standardDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (standardChoice.isChecked()) {
                    standardDefault.setSelected(false);
                }else {
                    setDownloadQuality(qualityStandard);
                    autoChoice.setChecked(false);
                    standardChoice.setChecked(true);
                    highChoice.setChecked(false);
                }
            }
        });

        //high
        highDefault = (LinearLayout)rootView.findViewById(R.id.high_quality);
        highDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (highChoice.isChecked()) {
                    highDefault.setSelected(false);
                }else {
                    setDownloadQuality(qualityHigh);
                    autoChoice.setChecked(false);
                    standardChoice.setChecked(false);
                    highChoice.setChecked(true);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setDefaultMode(){

        // When nothing is stored, the default is 0, so auto is checked.
        int defaultValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("quality_download_default", 0);
        switch (defaultValue){
            case qualityAuto:
                autoChoice.setChecked(true);
                standardChoice.setChecked(false);
                highChoice.setChecked(false);
                break;
            case qualityStandard:
                autoChoice.setChecked(false);
                standardChoice.setChecked(true);
                highChoice.setChecked(false);
                break;
            case qualityHigh:
                autoChoice.setChecked(false);
                standardChoice.setChecked(false);
                highChoice.setChecked(true);
                break;
            // A stored value outside 0 to 2 leaves the boxes as the layout inflated them.
            default:
                break;
        }
    }

    public void setDownloadQuality(int qualityMode){
        editor.putInt("quality_download_default", qualityMode);
        // commit writes synchronously on the calling thread, here the UI thread, and this method
        // depends on editor having been created in onCreateView.
        editor.commit();
    }

}
