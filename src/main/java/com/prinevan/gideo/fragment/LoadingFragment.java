/*
 * Inflates the fragment_loading layout and returns it; it keeps no other state and has no behavior
 * of its own.
 */
package com.prinevan.gideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinevan.gideo.R;

public class LoadingFragment extends Fragment {

    private View contextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_loading, container, false);


        return contextView;

    }

}
