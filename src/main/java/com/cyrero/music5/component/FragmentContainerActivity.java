package com.cyrero.music5.component;

/**
 * The earlier name of FragmentContainerActivityV2: its launch(Activity, Class) shows the fragment
 * in a FragmentContainerActivityV2.
 */
public class FragmentContainerActivity extends FragmentContainerActivityV2 {
}
