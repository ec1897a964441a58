/*
 * Keeps a back stack of DQFgm fragments shown in one frame layout: push adds the new fragment and
 * detaches the current one, and pop removes the top and reattaches the one below. mSubFgms holds
 * the stack from the root upward, mCurIndex indexes its top, and each fragment added gets this
 * object as its mNavigationView.
 */
package com.welvitra.common.DQView;

import android.app.Activity;
import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class DQNavigationView {
    public DQFgm mRootFgm;
    public DQFgm mPreFgm;
    public DQFgm mCurFgm;
    public int mCurIndex;
    public int mFrameLayoutID;
    public List<DQFgm> mSubFgms;

    public DQNavigationView(DQFgm rootFgm,int frameLayoutID){
        mRootFgm = rootFgm;
        mPreFgm = null;
        mCurFgm = mRootFgm;
        mCurIndex = 0;
        mFrameLayoutID = frameLayoutID;
        mSubFgms = new ArrayList<>();
        mSubFgms.add(mCurFgm);
        mCurFgm.mNavigationView = this;
    }

    public void push(DQFgm fgm,Activity act){
        FragmentTransaction ft = act.getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(mFrameLayoutID,fgm);
        ft.detach(mCurFgm);
        ft.commit();

        mCurIndex += 1;
        mPreFgm = mCurFgm;
        mCurFgm = fgm;
        mSubFgms.add(mCurFgm);
        mCurFgm.mNavigationView = this;
    }

    public void pop(Activity act){
        // The root fragment at index 0 is never popped.
        if (mCurIndex==0){return;}

        FragmentTransaction ft = act.getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.attach(mPreFgm);
        ft.remove(mCurFgm);
        ft.commit();

        mSubFgms.remove(mCurFgm);
        mCurIndex -= 1;
        mCurFgm = mPreFgm;
        if (mCurIndex==0){
            mPreFgm = null;
        }else{
            // Popping B from [root, A, B] leaves mCurIndex at 1 with A current, and
            // mSubFgms.get(0), the root, becomes the previous fragment.
            mPreFgm = mSubFgms.get(mCurIndex-1);
        }
    }
}
