/*
 * Shows the final screen of the baggage arrival notice registration and offers one "next" action.
 * onCreate stores the activity, onCreateView inflates the layout, resizes its root container and
 * then attaches the button listener. Tapping next resets the stack to home and then opens the
 * set-up fragment with arguments for a new, first-time registration. The toolbar type and the
 * bottom bar index are supplied through the base fragment's overrides.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

public class BaggageArrivalCompleteFragment extends _AbstractFragment {
    Context mContext;
    View rootView;
    SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils();
    LinearLayout ll_all;
    View view;
    TextView txt_next;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_CLOSE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, before onCreateView, because findView passes mContext to
        // changeViewSize and the click handler casts it to MainActivity.
        mContext = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_complete, container, false);
        findView(rootView);
        setListener();
        return rootView;
    }

    private void findView(View rootView) {
        // ll_all is the container that changeViewSize resizes; view and txt_next are looked up
        // inside the same root.
        ll_all = (LinearLayout)rootView.findViewById(R.id.ll_all);
        view = rootView.findViewById(R.id.view);
        txt_next = (TextView)rootView.findViewById(R.id.txt_next);
        //Resize
        CommonHKIA.changeViewSize(mContext,ll_all);
    }

    private void setListener() {
        txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).replaceHomeFragment();
                // replaceHomeFragment runs first, so the new set-up fragment is added on top of
                // home and not on top of this screen.
                BaggageArrivalNoticeSetUpFragment fragment = new BaggageArrivalNoticeSetUpFragment();
                Bundle args = new Bundle();
                // These values start a new registration: not a modification, no date or flight
                // number, and the first-time flag set.
                args.putBoolean("isModify", false);
                args.putString("strDate", "");
                args.putString("flightNo","");
                args.putBoolean("firstTime",true);
                fragment.setArguments(args);
                ((MainActivity) mContext).addFragment(fragment);
            }
        });
    }


    @Override
    protected int setShowBottomBarIndex() {
        // Selects bottom bar index 3, the same index the edit detail fragment uses.
        return 3;
    }

}
