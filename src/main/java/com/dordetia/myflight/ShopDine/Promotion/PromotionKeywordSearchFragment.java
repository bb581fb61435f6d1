/*
 * Hosts a promotion keyword search fed from a JSON list passed in its arguments, and opens a
 * tapped promotion's link in an in-app web view. onCreateView parses the list and wires up the
 * RecyclerView, and filterWord forwards keywords to promotionKeywordSearchAdapter when one is set.
 * Before a link opens, the current keyword is stored in the shared
 * CoreData.FLIGHT_HISTORY_SEARCH_WORD. onResume and onHiddenChanged then write it back into the
 * activity's top bar, filter with it again and clear it, so each stored keyword is restored once.
 */
package com.dordetia.myflight.ShopDine.Promotion;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;

import java.util.ArrayList;

public class PromotionKeywordSearchFragment extends _AbstractFragment {
    View V;

    CustomTextView noResultView;

    RecyclerView promotionListView;
    RecyclerItemClickListener recyclerItemClickListener;
    LinearLayoutManager linearLayoutManager;

    PromotionKeywordSearchAdapter promotionKeywordSearchAdapter;

    /**
     * Parsed from the fragment arguments in onCreateView.
     */
    ArrayList<PromotionListResponseObject> promotionListResponseObject;

    private TabLayout td_fragment__shop_search;

    /**
     * Last keyword passed to filterWord, saved into the shared search word before a link opens.
     */
    String tempKeyword = "";

    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_PROMOTION_KEYWORD_SEARCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so a recreated instance
        // starts again with an empty tempKeyword.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty shared word means a keyword was saved before leaving. It is restored into
        // the top bar and the list, then cleared so it is applied only once.
        if (!CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()) {
            ((MainActivity) getActivity()).et_top_bar.setText(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            filterWord(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
            // Any failure to set the text selection is ignored, because the keyword has already
            // been restored and cleared by this point.
            try {
                ((MainActivity) getActivity()).et_top_bar.CustomSetSelection();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_shop_keyword_search, container, false);
        // The arguments must exist and hold this key as a JSON array of promotion objects; null
        // arguments make getArguments().getString throw.
        promotionListResponseObject = new Gson().fromJson(getArguments().getString("promotionListResponseObject"), new TypeToken<ArrayList<PromotionListResponseObject>>() {
        }.getType());
        findView(V);
        return V;
    }

    public void findView(View V) {
        noResultView = (CustomTextView) V.findViewById(R.id.tv_fragment_keyword_shop);
        promotionListView = (RecyclerView) V.findViewById(R.id.lv_fragment_keyword_shop);
        // Created here but attached to the RecyclerView only in initRecycler.
        linearLayoutManager = new LinearLayoutManager(getActivity());


        td_fragment__shop_search = (TabLayout) V.findViewById(R.id.td_fragment__shop_search);
        initTab();
        initRecycler();
    }

    private void initTab() {
    }

    private void initRecycler() {
        promotionListView.setLayoutManager(linearLayoutManager);
        promotionListView.setAdapter(promotionKeywordSearchAdapter);

        // Taps are caught by a touch listener, and the position is resolved through the adapter's
        // filtered list, so it refers to the rows currently shown.
        recyclerItemClickListener = new RecyclerItemClickListener(getActivity(), promotionListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                getPromotionDetail(promotionKeywordSearchAdapter.getItemFromList(position));
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });
        promotionListView.addOnItemTouchListener(recyclerItemClickListener);
    }

    public void getPromotionDetail(PromotionListResponseObject info) {
        // Saved before any checks, so even when no link is found the keyword stays stored until
        // the next resume or show restores it.
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = tempKeyword;
        // the link is the first double-quoted value in the promotion text
        int start = info.text.indexOf('"');
        // For example, with the text go "abc" now, start is 3 and end is 7, so url is "abc". With
        // no quote, or only one, end stays -1 and nothing opens.
        int end = start < 0 ? -1 : info.text.indexOf('"', start + 1);
        if (end < 0)
            return;
        String url = info.text.substring(start + 1, end);

        CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("wb_url", url);
        bundle.putInt("bottom_bar", -1);
        customWebViewFragment.setArguments(bundle);

        // The activity is null once the fragment is detached; then no web view opens, but the
        // keyword remains saved.
        if (getActivity() != null)
            ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(customWebViewFragment);
    }


    public void filterWord(String w) {
        // The keyword is kept even when there is no adapter, so it can still be saved when a link
        // is opened.
        tempKeyword = w;
        if (promotionKeywordSearchAdapter != null)
            promotionKeywordSearchAdapter.filterList(w);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores only when the fragment becomes visible, not when it is hidden.
        if (!hidden && !CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()) {
            ((MainActivity) getActivity()).et_top_bar.setText(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            filterWord(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
        }
    }

    /**
     * haveContent is a boxed Boolean, so null throws NullPointerException on unboxing.
     * noResultView is set in findView, so this works only after onCreateView.
     */
    public void updateLayout(Boolean haveContent) {
        if (haveContent)
            noResultView.setVisibility(View.GONE);
        else
            noResultView.setVisibility(View.VISIBLE);
    }
}
