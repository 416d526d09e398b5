/*
 * Shows one search row that opens the class search web page in WebPageActivity; the page URL is
 * built from the HTTP module's base URL and passed through CommonUtils.toHttps before opening.
 */
package com.alverio.torvodex.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.torvodex.common.httpmodule.HttpModuleManager;

public class SearchMoosOrClassFragment extends BaseFragment {
    LayoutInflater inflater;
    View parent;
    /**
     * Computed once when the class initializes, so a later change to the configured base URL does
     * not reach it; it is the base URL followed by a fixed path ending in the #/searchclass
     * fragment.
     */
    public final static  String SEARCH_CLASS = HttpModuleManager.getInstance().getConfig().getBaseUrl()+"/Moos/mobile/moosNew/MoosC/index.html#/searchclass";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_search_moos_class, container,
                false);
        return  parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(mContext);
        // Set in onActivityCreated, after onCreateView has stored parent; double taps are ignored
        // before the page opens.
        parent.findViewById(R.id.ll_search_moos_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonUtils.isDoubleClick())return;
                WebPageActivity.startActivity(mContext,CommonUtils.toHttps(SEARCH_CLASS),-1,true,null);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });
    }
}
