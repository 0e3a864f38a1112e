package com.pelrelin.app.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.pelrelin.app.MainActivity;

public class BaseFragment extends Fragment {

    protected MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }
}
