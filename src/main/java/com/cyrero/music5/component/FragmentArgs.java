package com.cyrero.music5.component;

import android.os.Bundle;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The arguments of a fragment started by class name (FragmentContainerActivityV2.launch): they
 * travel in an Intent and become the fragment's arguments Bundle (transToBundle).
 */
public class FragmentArgs implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Serializable> mValues = new LinkedHashMap<String, Serializable>();

    public void add(String key, Serializable value) {
        mValues.put(key, value);
    }

    public static Bundle transToBundle(FragmentArgs args) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Serializable> entry : args.mValues.entrySet()) {
            if (entry.getValue() instanceof String) {
                bundle.putString(entry.getKey(), (String) entry.getValue());
            } else {
                bundle.putSerializable(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
