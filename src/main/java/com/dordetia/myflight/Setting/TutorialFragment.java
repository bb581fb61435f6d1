/*
 * Shows a ten-page tutorial in a ViewPager, using images picked for the current language, and
 * advances the page on its own. onCreateView reads the "fromTNC" argument, finds the pager and
 * resolves the ten drawable ids that feed the adapter. Each onResume creates a main-thread Handler
 * and starts a background thread that sends message 1 every 8 seconds, and the handler moves one
 * page forward. onPause interrupts that thread, and onDestroy clears pending messages and drops
 * the handler. swipeRight and swipeLeft let a caller move the pager relative to a given page.
 */
package com.dordetia.myflight.Setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;

public class TutorialFragment extends _AbstractFragment {

    View rootView;
    Context context;

    ViewPager vp;
    int[] images;
    Handler handler;
    Thread thread;
    boolean isFromTNC = false;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HIDE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A Handler built without a Looper binds to the thread that runs onResume, the main
        // thread, so the page change in handleMessage runs on the UI thread even though the timer
        // thread sends the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    int currPage;
                    currPage = vp.getCurrentItem();
                    // The index wraps so the tour loops. With 10 images, page 9 becomes -1 and the
                    // next page is 0, while page 3 moves to 4.
                    currPage = (currPage == images.length - 1) ? -1 : currPage;
                    LogUtils.debug("TutorialFragment", "handler work curr page is: " + currPage);
                    vp.setCurrentItem(currPage+1, true);
                }
            }
        };

        // advances the tutorial page every 8 seconds until interrupted
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (handler != null) {
                            // The sleep is inside the try, so interrupting the thread during the
                            // sleep throws InterruptedException and ends run.
                            sleep(8000);
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tutorial, parent, false);
        context = parent.getContext();

        try {
            // getArguments() can be null, and the catch then leaves isFromTNC false.
            isFromTNC = getArguments().getBoolean("fromTNC", false);
        } catch (Exception e) {
            LogUtils.debug("FullWebviewFragment","Error: " + e.toString());
        }

        findView();
        setView();
        return rootView;
    }

    public void findView() {
        vp = (ViewPager) rootView.findViewById(R.id.vp_tutorial);
    }

    public void setView() {

        String locale = "";

        // Each supported language code maps to a drawable name prefix, and any other code falls
        // back to "en_".
        if (LocaleManger.getCurrentLanguage(context, 0).equals("sc"))
            locale = "zh_cn_";
        else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc"))
            locale = "zh_tw_";
        else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr"))
            locale = "ko_";
        else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp"))
            locale = "jp_";
        else
            locale = "en_";

        images = new int[10];
        String pageNumber;
        for (int i = 0; i < images.length; i++) {
            // Page numbers are padded to two digits. For example, i = 0 gives "01" and i = 9 gives
            // "10", so the English names run from tutorial_en_01 to tutorial_en_10. getIdentifier
            // returns 0 for a name with no drawable.
            pageNumber = i < 9 ? "0" + (i + 1) : String.valueOf((i + 1));

            int id = context.getResources().getIdentifier("tutorial_" + locale
                    +
                        pageNumber
                    ,"drawable" , context.getPackageName());
            images[i] = id;
        }

        TutorialAdapter tutorialAdapter = new TutorialAdapter(getActivity(), context, this, images, isFromTNC);
        vp.setAdapter(tutorialAdapter);
    }


    public void swipeRight(int curr) {
        if(curr < images.length)
            vp.setCurrentItem(curr+1);
    }

    public void swipeLeft(int curr) {
        if(curr < images.length)
            vp.setCurrentItem(curr-1);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Each onResume starts a new thread, so the interrupt here is what stops the one started
        // on the last resume.
        thread.interrupt();
    }

    @Override
    protected int setShowBottomBarIndex() {
        return -1;
    }
}
