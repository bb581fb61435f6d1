/*
 * Builds the home screen's personalised panel, which has a paged grid of shortcut icons with tabs,
 * a paged strip of bookmark and notice cards, and a "more" entry. setup inflates the layout and
 * settles the stored shortcut list, building defaults or patching it from resource arrays and
 * preferences. It then calls setUI to wire both ViewPagers and setListener to attach the
 * more-button click. Later, addCardList takes server bubbles numbered 1 to 16, maps each number to
 * a fixed icon, title and fragment name, saves the result when its JSON differs from the stored
 * list, and rebuilds the shortcut adapter. The list fields, the two adapters and the pagers are
 * state shared by these calls, and the add and update methods do nothing to the screen until setup
 * has created them.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenmeria.arsignagecamerasdk.ARSignageTranslationFragment;
import com.google.gson.Gson;
import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Bookmark.BookmarkFragment;
import com.dordetia.myflight.CarPark.CarParkFragment;
import com.dordetia.myflight.ChatBot.ChatBotFragment;
import com.dordetia.myflight.DepArrProcedure.DepArrMainFragment;
import com.dordetia.myflight.Facilities.FacilitiesFragment;
import com.dordetia.myflight.Home.callback.HomePersonalClickCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Setting.SettingFragment;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.BubbleEntity;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;
import com.dordetia.myflight.Utils.object.HomeCardEntity;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.dordetia.myflight.Wifi.WifiMainFragment;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;

import java.util.ArrayList;
import java.util.List;

public class HomePersonalizeVIew extends FrameLayout {
    BaseItemClickCallback callback;
    BookmarkViewPageAdapter.RemoveNoticeCallback removeNoticeCallback;
    /**
     * Created in setUI; addBaggageData, addFlightCard and addCardList forward to it and skip the
     * call while it is still null.
     */
    BookmarkViewPageAdapter bookmarkViewPageAdapter;
    /**
     * Full shortcut list, including switched-off entries; setup loads and patches it, and
     * setMenuList replaces it with a copy.
     */
    ArrayList<CustomizeMenuObject> customizeMenuObjectsList;
    /**
     * Subset of the full list handed to the shortcut adapter, derived by
     * PersonalizeMenuHelper.getEnabledList.
     */
    ArrayList<CustomizeMenuObject> enabledList;
    List<SmartParkInfoEntity> mSmartParkInfoes;
    private long lastStopTime;
    TabLayout menuViewTabLayout;
    ViewPager menuViewPager;
    ViewPager notifyViewPager;
    /**
     * Adapter for the shortcut pager; it is replaced rather than updated whenever the list
     * changes, and its page count decides in setUI whether tabs are shown.
     */
    ShortcutViewPagerAdapter shortcutViewPager;
    Context mContext;
    /**
     * Invoked through removeNoticeCallback when the bookmark adapter removes a notice; it may be
     * null, which is checked before each call.
     */
    ShowAnimationCallback showAnimationCallback;
    private boolean isInitFinish = false;
    RelativeLayout moreLayout;

    /**
     * Each constructor keeps the context because inflation, resource lookups and the MainActivity
     * cast in toMoreSectionFragment all go through mContext.
     */
    public HomePersonalizeVIew(Context context) {
        super(context);
        mContext = context;
    }

    public HomePersonalizeVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HomePersonalizeVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    /**
     * Must run before the view is usable. It first replaces any children with a fresh inflation,
     * so a second call rebuilds the panel instead of stacking a copy. The order is fixed: the list
     * is settled first, then setUI finds views in the new layout and builds adapters from the
     * list, and only then can setListener use moreLayout.
     */
    public void setup(ShowAnimationCallback showAnimationCallback, @NonNull HomePersonalClickCallback callback) {
        removeAllViews();
        addView(LayoutInflater.from(mContext).inflate(R.layout.view_home_personalize, null));

        // The newer stored list wins when non-empty; only when it is empty does the older list
        // path, with its defaults and patching, run.
        customizeMenuObjectsList = SharedPreferencesUtils.getCustomizeMenuListNew(mContext);
        if(customizeMenuObjectsList.isEmpty()){

            // Icon and title arrays are read in pairs, so index k of an icon array matches index k
            // of its title array. The defaults and patches below index them directly, so each
            // array must be long enough; for example, the coach and ferry pair needs at least four
            // entries for index 3.
            String[] personalizedIcon = getResources().getStringArray(R.array.menu_main_icon_personalized);
            String[] enjoyIcon = getResources().getStringArray(R.array.menu_main_icon_enjoy);
            String[] essentialsIcon = getResources().getStringArray(R.array.menu_main_icon_essentials);
            String[] trasportIcon = getResources().getStringArray(R.array.menu_main_icon_transportation);
            String[] coachFerryIcon = getResources().getStringArray(R.array.more_menu_transport_icon);

            String[] personalizedTitle = getResources().getStringArray(R.array.menu_main_personalized);
            String[] enjoyTitle = getResources().getStringArray(R.array.menu_main_enjoy);
            String[] essentialsTitle = getResources().getStringArray(R.array.menu_main_essentials);
            String[] trasportTitle = getResources().getStringArray(R.array.menu_main_transportation);
            String[] coachFerryTitle = getResources().getStringArray(R.array.menu_transport_item);
            customizeMenuObjectsList = SharedPreferencesUtils.getCustomizeMenuList(mContext);
            // Defaults are rebuilt when nothing older is stored or when the version flag from
            // SharedPreferencesUtils reads true; the flag is then written back as false, so the
            // rebuild happens once.
            if(customizeMenuObjectsList.isEmpty() ||
                    SharedPreferencesUtils.getAppVersionForCustomizeMenuList(mContext)){
                // Fifteen defaults in display order, the first eleven switched on and the last
                // four off. Each fragment name is either a fragment's simple class name or a plain
                // key for an entry without its own class here.
                customizeMenuObjectsList = new ArrayList<>();
                customizeMenuObjectsList.add(new CustomizeMenuObject(personalizedIcon[0],personalizedTitle[0],ARSignageTranslationFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(personalizedIcon[1],personalizedTitle[1],BaggageArrivalFirstUseFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(essentialsIcon[2],essentialsTitle[2],FacilitiesFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(trasportIcon[0],trasportTitle[0],TransportSearchFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(trasportIcon[2],trasportTitle[2],CarParkFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(enjoyIcon[2],enjoyTitle[2],WifiMainFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(personalizedIcon[2],personalizedTitle[2],BookmarkFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(enjoyIcon[0],enjoyTitle[0],ArtCultureFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(coachFerryIcon[1],coachFerryTitle[1],"FerryCoachSearchFragment_Coach", true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(coachFerryIcon[0],coachFerryTitle[0],"FerryCoachSearchFragment_Ferry", true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(essentialsIcon[1],essentialsTitle[1],DepArrMainFragment.class.getSimpleName(), true));
                customizeMenuObjectsList.add(new CustomizeMenuObject(coachFerryIcon[3],coachFerryTitle[3],"useful_info", false));
                customizeMenuObjectsList.add(new CustomizeMenuObject(essentialsIcon[0],essentialsTitle[0],PMPMapFragment.class.getSimpleName(),false));
                customizeMenuObjectsList.add(new CustomizeMenuObject(coachFerryIcon[2],coachFerryTitle[2],"coach_skylimo",false));
                customizeMenuObjectsList.add(new CustomizeMenuObject(personalizedIcon[3],personalizedTitle[3],SettingFragment.class.getSimpleName(), false));


                // Saving the defaults and clearing both flags keeps the next setup from rebuilding
                // them.
                SharedPreferencesUtils.setCustomizeMenuList(mContext, customizeMenuObjectsList);
                SharedPreferencesUtils.setAppVersionForCustomizeMenuList(mContext, false);
                SharedPreferencesUtils.setRecordNewMenuIsAppend(getContext(), false);

            }else{
                // Patches an existing older list in three passes and saves after each change: it
                // drops a MoreSectionFragment entry, makes sure the AR translation entry exists,
                // and drops a chat bot entry.
                boolean isShowARSignageTranslation = false;
                int index = -1;
                for(int i = 0; i < customizeMenuObjectsList.size(); i++){
                    if(customizeMenuObjectsList.get(i).fragmentName.equals(MoreSectionFragment.class.getSimpleName())){
                        index = i;
                        break;
                    }
                }

                // Only the first match is removed because the loop breaks on it; a second
                // duplicate would stay.
                if(index != -1){
                    customizeMenuObjectsList.remove(index);
                    SharedPreferencesUtils.setCustomizeMenuList(mContext, customizeMenuObjectsList);
                }

                for(int i = 0 ; i < customizeMenuObjectsList.size(); i++){
                    if(customizeMenuObjectsList.get(i).fragmentName.equals(ARSignageTranslationFragment.class.getSimpleName())){
                        isShowARSignageTranslation = true;
                        break;
                    }
                }
                if(!isShowARSignageTranslation){
                    // Inserted at the front but switched off, so it shows in the editable list
                    // without appearing on the home grid until enabled. After this the list holds
                    // at least one entry, which the insert at index 1 further down relies on.
                    CustomizeMenuObject object = new CustomizeMenuObject(personalizedIcon[0],personalizedTitle[0],ARSignageTranslationFragment.class.getSimpleName(), false);
                    customizeMenuObjectsList.add(0,object);
                    SharedPreferencesUtils.setCustomizeMenuList(mContext, customizeMenuObjectsList);
                }

                // remove Chat Bot
                int chatBotIndex = -1;
                for(int i = 0 ; i < customizeMenuObjectsList.size(); i++){
                    if(customizeMenuObjectsList.get(i).fragmentName.equals(ChatBotFragment.class.getSimpleName())){
                        chatBotIndex = i;
                        break;
                    }
                }
                if(chatBotIndex != -1){
                    customizeMenuObjectsList.remove(chatBotIndex);
                    SharedPreferencesUtils.setCustomizeMenuList(mContext, customizeMenuObjectsList);
                }
            }

            //Add or remove Baggage Arrival Notice
            if(SharedPreferencesUtils.getBaggageShowOrNot(mContext).equals("0")){
                // A stored value of "0" removes the baggage entry and any other value makes sure
                // it exists. When the loop breaks, i still holds the matching index and is removed
                // directly; with no match, i ends at the list size and isFindBaggage stays false,
                // so nothing is removed.
                boolean isFindBaggage = false;
                int i;
                for (i = 0 ; i < customizeMenuObjectsList.size(); i++) {
                    if (customizeMenuObjectsList.get(i).fragmentName.equals(BaggageArrivalFirstUseFragment.class.getSimpleName())) {
                        isFindBaggage = true;
                        break;
                    }
                }

                if(isFindBaggage){
                    customizeMenuObjectsList.remove(i);
                    SharedPreferencesUtils.setCustomizeMenuList(mContext, customizeMenuObjectsList);
                }
            }else {
                boolean isFindBaggage = false;
                for (int i = 0; i < customizeMenuObjectsList.size(); i++) {
                    if (customizeMenuObjectsList.get(i).fragmentName.equals(BaggageArrivalFirstUseFragment.class.getSimpleName())) {
                        isFindBaggage = true;
                        break;
                    }
                }
                if (!isFindBaggage) {
                    CustomizeMenuObject object = new CustomizeMenuObject(personalizedIcon[1], personalizedTitle[1], BaggageArrivalFirstUseFragment.class.getSimpleName(), true);
                    // Placed at index 1 and switched on. When the AR entry was just inserted at
                    // the front, [AR, Facilities, ...] becomes [AR, Baggage, Facilities, ...].
                    customizeMenuObjectsList.add(1, object);
                    SharedPreferencesUtils.setCustomizeMenuList(mContext, customizeMenuObjectsList);
                }
            }

        }else if(TextUtils.isEmpty(CoreData.ACCESS_MagentoId)){
            // remove Member Coupon
            int i;
            // The labelled block finds the coupon entry when CoreData.ACCESS_MagentoId is empty.
            // break out leaves i at the match, while a finished loop falls through to i = -1. With
            // the coupon at position 4, i stays 4 and that entry is removed; with no coupon, i
            // becomes -1 and the list is left alone. Null entries are skipped.
            out:{
                for(i = 0 ; i < customizeMenuObjectsList.size(); i++){
                    CustomizeMenuObject obj = customizeMenuObjectsList.get(i);
                    if (obj != null && TextUtils.equals(obj.fragmentName, "Coupon")) {
                        break out;
                    }
                }
                i = -1;
            }

            if(i != -1) {
                customizeMenuObjectsList.remove(i);
                SharedPreferencesUtils.setCustomizeMenuList(mContext, customizeMenuObjectsList);
            }
        }

        // Stored before setUI so the remove-notice callback created there can reach it.
        this.showAnimationCallback = showAnimationCallback;
        setUI(callback);
        setListener();
    }

    /**
     * Replaces the list from outside and copies both lists, so later changes to the argument do
     * not reach this view. Before setUI, menuViewPager is null and only the adapter is built; the
     * tab visibility chosen in setUI is not rechecked here.
     */
    public void setMenuList(ArrayList<CustomizeMenuObject> list) {
        customizeMenuObjectsList = new ArrayList<>(list);
        enabledList = new ArrayList<>(PersonalizeMenuHelper.getEnabledList(list));
        shortcutViewPager = new ShortcutViewPagerAdapter(mContext, enabledList);
        if (menuViewPager != null)
            menuViewPager.setAdapter(shortcutViewPager);
    }

    /**
     * Detaches both callbacks before clearing the data so the adapter stops calling back into this
     * view or the host. It does nothing before setUI has created the adapter.
     */
    public void clear() {
        if (bookmarkViewPageAdapter != null) {
            bookmarkViewPageAdapter.removeNoticeCallback = null;
            bookmarkViewPageAdapter.setCallback(null);
            bookmarkViewPageAdapter.clearAllData();
        }
    }

    /**
     * Relies on the layout inflated in setup; without it each findViewById returns null and the
     * first setAdapter throws.
     */
    public void setUI(@NonNull HomePersonalClickCallback callback) {
        moreLayout = (RelativeLayout) findViewById(R.id.rl_home_personalize_more);
        menuViewPager = (ViewPager) findViewById(R.id.gv_home_personalize_menu);
        notifyViewPager = (ViewPager) findViewById(R.id.vp_home_personalize_bookmark);
        menuViewTabLayout = (TabLayout) findViewById(R.id.tl_home_personalize);

        enabledList = PersonalizeMenuHelper.getEnabledList(customizeMenuObjectsList);
        shortcutViewPager = new ShortcutViewPagerAdapter(mContext, enabledList);
        menuViewPager.setAdapter(shortcutViewPager);

        // Bridges the bookmark adapter's removal event to showAnimationCallback. The field is read
        // at call time, so a later change to it is picked up.
        removeNoticeCallback = new BookmarkViewPageAdapter.RemoveNoticeCallback() {
            @Override
            public void removeNotice() {
                if (showAnimationCallback != null)
                    showAnimationCallback.showAnimation();
            }
        };

        bookmarkViewPageAdapter = new BookmarkViewPageAdapter(mContext, removeNoticeCallback);

        bookmarkViewPageAdapter.setCallback(callback);
        notifyViewPager.setAdapter(bookmarkViewPageAdapter);
        // 10dp of horizontal padding with clipping turned off lets neighbouring cards show at the
        // edges, and a 4dp page margin separates them.
        notifyViewPager.setPadding(LayoutUtils.getDpAsPixel(mContext, 10), 0, LayoutUtils.getDpAsPixel(mContext, 10), 0);
        notifyViewPager.setClipToPadding(false);
        notifyViewPager.setPageMargin(LayoutUtils.getDpAsPixel(mContext, 4));

        // A single page of shortcuts needs no tabs, so the tab layout is hidden; otherwise it is
        // tied to the pager with one tab per page. This choice is made once per setUI and is not
        // revisited by setMenuList or updateShortcutData.
        if (shortcutViewPager.getCount() == 1)
            menuViewTabLayout.setVisibility(GONE);
        else
            menuViewTabLayout.setupWithViewPager(menuViewPager);
    }

    /**
     * Needs moreLayout from setUI; called earlier, it throws a NullPointerException.
     */
    public void setListener() {
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toMoreSectionFragment();
            }
        });
    }

    //To MoreSectionFragment
    public void toMoreSectionFragment() {
        // Logs the analytics event before navigating. The cast requires the view's context to be
        // MainActivity; any other context throws ClassCastException.
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_THINK_YOU_MAY_LIKE);
        MoreSectionFragment fragment = new MoreSectionFragment();
        ((MainActivity) mContext).addFragment(fragment);
    }

    /**
     * Implemented by the host to play an animation when a notice card is removed.
     */
    public interface ShowAnimationCallback {
        void showAnimation();
    }

    public void addBaggageData(List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> data) {
        if (bookmarkViewPageAdapter != null)
            bookmarkViewPageAdapter.addBaggage(data);
    }

    public void addFlightCard(HomeCardEntity flightCardEntity) {
        if (bookmarkViewPageAdapter != null)
            bookmarkViewPageAdapter.addFlightCard(flightCardEntity);
    }

    /**
     * Forwards the cards to the bookmark adapter, then rebuilds shortcuts from the server's bubble
     * list. Shortcuts stay unchanged when BUBBLES is null or when setUI has not built the shortcut
     * adapter.
     */
    public void addCardList(HomeCardEntity cardList) {
        if (bookmarkViewPageAdapter != null)
            bookmarkViewPageAdapter.addCardList(cardList);

        if (cardList.getBUBBLES() != null && shortcutViewPager != null) {
            ArrayList<CustomizeMenuObject> list = new ArrayList<>();
            for (BubbleEntity entity : cardList.getBUBBLES()) {
                // Only indices 1 to 16 are recognised and others are dropped. Each kept bubble
                // becomes a bare entry with its idx and an on flag that is true only when
                // isActivate() returns 1.
                if (entity.getIdx() >= 1 && entity.getIdx() <= 16) {
                    CustomizeMenuObject item = new CustomizeMenuObject();
                    item.idx = entity.getIdx();
                    item.isOn = entity.isActivate() == 1;
                    list.add(item);
                }
            }

            ArrayList<CustomizeMenuObject> l = new ArrayList<>();
            String[] personalizedIcon = getResources().getStringArray(R.array.menu_main_icon_personalized);
            String[] enjoyIcon = getResources().getStringArray(R.array.menu_main_icon_enjoy);
            String[] essentialsIcon = getResources().getStringArray(R.array.menu_main_icon_essentials);
            String[] trasportIcon = getResources().getStringArray(R.array.menu_main_icon_transportation);
            String[] coachFerryIcon = getResources().getStringArray(R.array.more_menu_transport_icon);

            String[] personalizedTitle = getResources().getStringArray(R.array.menu_main_personalized);
            String[] enjoyTitle = getResources().getStringArray(R.array.menu_main_enjoy);
            String[] essentialsTitle = getResources().getStringArray(R.array.menu_main_essentials);
            String[] trasportTitle = getResources().getStringArray(R.array.menu_main_transportation);
            String[] coachFerryTitle = getResources().getStringArray(R.array.menu_transport_item);

            // Each index maps to one fixed icon, title and fragment name. Indices 2 to 16 match
            // the fifteen defaults in setup in the same order, and 1 is the coupon shortcut built
            // from string resources. For example, a bubble with idx 6 and activate 1 becomes the
            // car park entry, switched on.
            for (CustomizeMenuObject object : list) {
                switch (object.idx) {
                    case 1:
                        object.title = getResources().getString(R.string.coupon_shortcut);
                        object.icon = getResources().getString(R.string.icon_coupon);
                        object.fragmentName = "Coupon";
                        break;
                    case 2:
                        object.icon = personalizedIcon[0];
                        object.title = personalizedTitle[0];
                        object.fragmentName = ARSignageTranslationFragment.class.getSimpleName();
                        break;
                    case 3:
                        object.icon = personalizedIcon[1];
                        object.title = personalizedTitle[1];
                        object.fragmentName = BaggageArrivalFirstUseFragment.class.getSimpleName();
                        break;
                    case 4:
                        object.icon = essentialsIcon[2];
                        object.title = essentialsTitle[2];
                        object.fragmentName = FacilitiesFragment.class.getSimpleName();
                        break;
                    case 5:
                        object.icon = trasportIcon[0];
                        object.title = trasportTitle[0];
                        object.fragmentName = TransportSearchFragment.class.getSimpleName();
                        break;
                    case 6:
                        object.icon = trasportIcon[2];
                        object.title = trasportTitle[2];
                        object.fragmentName = CarParkFragment.class.getSimpleName();
                        break;
                    case 7:
                        object.icon = enjoyIcon[2];
                        object.title = enjoyTitle[2];
                        object.fragmentName = WifiMainFragment.class.getSimpleName();
                        break;
                    case 8:
                        object.icon = personalizedIcon[2];
                        object.title = personalizedTitle[2];
                        object.fragmentName = BookmarkFragment.class.getSimpleName();
                        break;
                    case 9:
                        object.icon = enjoyIcon[0];
                        object.title = enjoyTitle[0];
                        object.fragmentName = ArtCultureFragment.class.getSimpleName();
                        break;
                    case 10:
                        object.icon = coachFerryIcon[1];
                        object.title = coachFerryTitle[1];
                        object.fragmentName = "FerryCoachSearchFragment_Coach";
                        break;
                    case 11:
                        object.icon = coachFerryIcon[0];
                        object.title = coachFerryTitle[0];
                        object.fragmentName = "FerryCoachSearchFragment_Ferry";
                        break;
                    case 12:
                        object.icon = essentialsIcon[1];
                        object.title = essentialsTitle[1];
                        object.fragmentName = DepArrMainFragment.class.getSimpleName();
                        break;
                    case 13:
                        object.icon = coachFerryIcon[3];
                        object.title = coachFerryTitle[3];
                        object.fragmentName = "useful_info";
                        break;
                    case 14:
                        object.icon = essentialsIcon[0];
                        object.title = essentialsTitle[0];
                        object.fragmentName = PMPMapFragment.class.getSimpleName();
                        break;
                    case 15:
                        object.icon = coachFerryIcon[2];
                        object.title = coachFerryTitle[2];
                        object.fragmentName = "coach_skylimo";
                        break;
                    case 16:
                        object.icon = personalizedIcon[3];
                        object.title = personalizedTitle[3];
                        object.fragmentName = SettingFragment.class.getSimpleName();
                        break;
                }
                // l receives the switched-on entries in the order the server sent them and is what
                // the grid shows; list keeps every recognised entry and is what gets stored.
                if (object.idx == 1 && !TextUtils.isEmpty(CoreData.ACCESS_TOKEN) && object.isOn) {
                    l.add(object);
                } else if (object.isOn) {
                    l.add(object);
                }
            }


            // Change detection compares JSON text: the stored newer list and the freshly built
            // list are each serialised with Gson. Only a difference saves list and rebuilds the
            // grid, so repeated identical bubbles cause no adapter churn.
            ArrayList<CustomizeMenuObject> shortcuts = SharedPreferencesUtils.getCustomizeMenuListNew(mContext);
            String shortcutString = "";
            if (shortcuts != null) {
                Gson gson = new Gson();
                shortcutString = gson.toJson(shortcuts);
            }
            Gson gson = new Gson();
            String listString = gson.toJson(list);

            if (!TextUtils.equals(listString, shortcutString)) {
                SharedPreferencesUtils.setCustomizeMenuListNew(mContext, list);
                updateShortcutData(l);
            }
        }
    }

    /**
     * Builds a new adapter from data, or from an empty list when data is null, and sets it on the
     * pager once setUI has run. The local enabledList shadows the field, so the field and
     * customizeMenuObjectsList keep their earlier contents, and the tab layout is not updated.
     */
    public void updateShortcutData(ArrayList<CustomizeMenuObject> data) {
        ArrayList<CustomizeMenuObject> enabledList = new ArrayList<>();
        if (data != null)
            enabledList = data;
        shortcutViewPager = new ShortcutViewPagerAdapter(mContext, enabledList);
        if (menuViewPager != null)
            menuViewPager.setAdapter(shortcutViewPager);
    }

}
