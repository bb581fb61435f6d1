/*
 * Shows a full-screen popup listing shop, dine or entertainment categories in a RecyclerView
 * through ShopDineCategoriesSearchAdapterV2. The adapter is seeded with the saved category search
 * history for the given type code. The constructor does all the setup in order: it measures the
 * screen, inflates the layout, picks the history list, binds the adapter and sets the title. The
 * back button closes the popup only when the adapter's search history is non-empty, and then calls
 * the callback with code 2 first.
 */
package com.dordetia.myflight.ShopDine.popu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Search.ShopDineCategoriesSearchAdapterV2;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;

public class CategoriesPopupView extends PopupWindow {

    private View mContentView;

    private int mWidth;

    private int mHeight;

    public PopupViewCallBack mPopupViewCallBack = null;

    private CustomTextView tv_title;

    CustomTextView hint;

    private String oldStr;
    private ListView mListView;
    private int shopDineType;
    public ArrayList<BrandsObject.CategoriesCategory> arrayList = new ArrayList<>();
    RecyclerView shopdinesearchListView;

    LinearLayoutManager linearLayoutManager;

    public ShopDineCategoriesSearchAdapterV2 mShopDineCategoriesSearchAdapter;

    /**
     * shopDineType selects which stored history the adapter starts from: 1 is shop, 2 is dine and
     * 3 is entertainment. The same value is passed on to the adapter.
     */
    public CategoriesPopupView(Context context, PopupViewCallBack callBack, String title, ArrayList<BrandsObject.CategoriesCategory> lists, int shopDineType) {
        super(context);

        arrayList = lists;
        this.shopDineType = shopDineType;
        // This must run before setWidth and setHeight, which read the mWidth and mHeight fields it
        // fills.
        calWidthAndHeight(context);
        mPopupViewCallBack = callBack;
        this.setWidth(mWidth);
        this.setHeight(mHeight);
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_view, null);
        tv_title = (CustomTextView) mContentView.findViewById(R.id.tv_title);
        shopdinesearchListView = (RecyclerView) mContentView.findViewById(R.id.lv_shop_dine_search);
        hint = (CustomTextView) mContentView.findViewById(R.id.tv_view_shop_dine_search_hint);
        hint.setText(R.string.txt_select_categories);
        // This stays null for any type code other than 1, 2 or 3, and the adapter then receives
        // null as its history.
        ArrayList<Integer> list = null;
        // 1 = shop, 2 = dine, 3 = entertainment
        switch (shopDineType) {
            case 1 :
                list = SharedPreferencesUtils.getShopCategoriesSearchHistory(context);
                break;
            case 2 :
                list = SharedPreferencesUtils.getDineCategoriesSearchHistory(context);
                break;
            case 3 :
                list = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(context);
                break;
        }
        mShopDineCategoriesSearchAdapter = new ShopDineCategoriesSearchAdapterV2(context, arrayList, list, shopDineType, LocaleManger.getCurrentLanguage(context, 0));

        linearLayoutManager = new LinearLayoutManager(context);
        shopdinesearchListView.setLayoutManager(linearLayoutManager);
        shopdinesearchListView.setAdapter(mShopDineCategoriesSearchAdapter);
        tv_title.setText(title);

        mContentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the adapter reports an empty search history, back does nothing and the
                // popup stays open. Otherwise the owner is told with code 2 before the window is
                // dismissed.
                if (mShopDineCategoriesSearchAdapter.getSearchHistory().size() != 0 ) {
                    mPopupViewCallBack.notifyView(2);
                    dismiss();
                }
            }
        });
        this.setContentView(mContentView);

        // A focusable popup takes input focus from the window beneath it, so key events such as
        // back reach the popup.
        this.setFocusable(true);

        this.setTouchable(true); // 设置PopupWindow可触摸
        this.setTouchable(true); // 设置PopupWindow可触摸
    }

    /**
     * Returns true when no area in lists has the given id, and false at the first match. For ids
     * [3, 7], id 7 gives false and id 5 gives true. An empty list gives true.
     */
    public boolean isAreasFlg(ArrayList<BrandsObject.Areas> lists, int id) {
        boolean flg = true;
        for (int i = 0; i < lists.size(); i ++) {
            BrandsObject.Areas info = lists.get(i);
            if (info.id == id)  {
                flg = false;
                break;
            }
        }
        return flg;
    }

    /**
     * Reads the default display's pixel metrics so the popup covers the whole screen.
     */
    private void calWidthAndHeight(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);
        mWidth = outMetrics.widthPixels;
        // 高度为屏幕高度
        mHeight = outMetrics.heightPixels * 5 / 5;
    }
}
