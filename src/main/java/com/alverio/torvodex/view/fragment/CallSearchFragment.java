/*
 * Shows the call-search screen, inflating its layout without attaching it to the container, and
 * adds no behaviour beyond the shared base class.
 */
package com.alverio.torvodex.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alverio.torvodex.R;

public class CallSearchFragment extends CallBaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_search, container, false);
    }
}
