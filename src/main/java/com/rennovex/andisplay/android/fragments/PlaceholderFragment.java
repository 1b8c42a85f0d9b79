/*
 * Empty fragment with a public no-argument constructor, which the framework needs to re-create
 * fragments.
 */
package com.rennovex.andisplay.android.fragments;

import android.support.v4.app.Fragment;

/**
 * A placeholder fragment.
 */
public class PlaceholderFragment extends Fragment {

    public PlaceholderFragment() {
    }

    public void throwUnsupported(){
        throw null;
    }
}
