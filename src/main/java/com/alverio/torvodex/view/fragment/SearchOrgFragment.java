/*
 * Shows a search entry view and, on tap, opens SearchOrgActivity with a slide-in transition.
 * onCreateView inflates the layout and keeps its root in parent. onActivityCreated, which the
 * fragment lifecycle runs afterwards, looks up ll_search in that root and attaches the click
 * handler, using BaseFragment's mContext for the intent and the transition.
 */
package com.alverio.torvodex.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.SearchOrgActivity;

public class SearchOrgFragment extends BaseFragment {

    LayoutInflater inflater;
    View parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_search_org, container, false);
        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(mContext);

        parent.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that CommonUtils.isDoubleClick reports as a repeat is dropped, so a quick
                // double tap opens the search screen once.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, SearchOrgActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });
    }


}
