/*
 * Fragment base that merges two visibility signals, the user-visible hint and show or hide through
 * a transaction, into one pair of onShow and onHide hooks that only log by default. mContext is
 * the host activity taken in onCreate. inverseSelect does nothing here, so subclasses that hold
 * selectable members override it.
 */
package com.alverio.torvodex.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alverio.torvodex.util.LogUtil;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectMember;

public class CallBaseFragment extends Fragment {
    protected Activity mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both signals can reach the same fragment, so onShow or onHide may run twice in a row;
        // this hint may also arrive before onCreate, while mContext is still null.
        if (isVisibleToUser) {  //相当于Fragment的onResume
            onShow();
        } else { //相当于Fragment的onPause
            onHide();
        }
    }
    
    /**
     * fragment被隐藏或者显示回调处理
     **/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }


    protected void onShow() {
        LogUtil.debug("BlueDebug", "onShow: " + this);
    }


    protected void onHide() {
        LogUtil.debug("BlueDebug", "onHide: " + this);
    }
    
     public void inverseSelect(SelectMember user) {
     }
}
