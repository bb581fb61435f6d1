package com.dordetia.myflight.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the fragment screens hosted by MainActivity. Each screen names its top bar (a
 * CoreData.TOPBAR_* id) and its bottom bar tab (0 to 3, or any other value to hide the bar);
 * both are applied whenever the screen comes to the front.
 */
public abstract class _AbstractFragment extends Fragment {

    /**
     * The host activity, set when the fragment is attached.
     */
    public Context mContext;

    /**
     * The Shop and Dine list this fragment shows ("Promotion", "Shop", "Dine", "Entertainment").
     */
    public String curFraCategory;

    protected abstract int setTopToolBar();

    protected abstract int setShowBottomBarIndex();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page of a view pager that is not the current page leaves the bars to the current one,
        // and so does a page whose host fragment is no longer shown (replaced, or hidden under
        // another screen). On the first screen the window is not attached yet, so nothing is shown.
        View view = getView();
        if (!isHidden() && getUserVisibleHint() && (view == null || view.isShown()
                || !getActivity().getWindow().getDecorView().isAttachedToWindow())) {
            applyBars();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            applyBars();
        }
    }

    /**
     * True while the host activity is there and not finishing, so a late network callback may
     * still touch the screen.
     */
    public boolean notFinish() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    public void setCurFraCategory(String category) {
        curFraCategory = category;
    }

    private void applyBars() {
        if (getActivity() instanceof _AbstractActivity) {
            _AbstractActivity host = (_AbstractActivity) getActivity();
            host.setTopToolBar(setTopToolBar());
            host.setShowBottomMenu(setShowBottomBarIndex());
        }
    }
}
