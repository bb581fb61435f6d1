/*
 * A test screen with three language buttons and an auto-complete field backed by a saved search
 * history. onCreateView inflates the layout, then setView binds the views and loads the history
 * from shared preferences into an adapter, and setListener wires the buttons. setListener must
 * follow setView because it uses the buttons that setView assigns. handleInputSearch keeps the
 * history ordered newest first, and onPause writes the adapter's current items back to
 * preferences. The traditional Chinese button switches the locale and re-attaches the fragment so
 * that its views are rebuilt.
 */
package com.dordetia.myflight.Testing;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SearchView;

import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TestFragment extends _AbstractFragment{

    View rootView;
    Button btn_simp,btn_trad,btn_eng;
    AutoCompleteTextView autoTextView;
    ArrayAdapter<String> history_adapter;
    SearchView searchView;
    public static TestFragment newInstance() {
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so its views and adapter are
        // rebuilt along with the activity.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This needs history_adapter from setView and saves the items in adapter order, which is
        // newest first.
        ArrayList<String> search_history_list = new ArrayList<>();
        for(int i = 0 ; i < history_adapter.getCount();i++){
            search_history_list.add(history_adapter.getItem(i));
        }
        SharedPreferencesUtils.setSearchHistory(getActivity(),search_history_list);
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HIDE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test, container, false);
        setView();
        setListener();
        return rootView;
    }
    public void setView(){
        btn_eng = (Button)rootView.findViewById(R.id.btn_toEng);
        btn_simp = (Button)rootView.findViewById(R.id.btn_toSimp);
        btn_trad = (Button)rootView.findViewById(R.id.btn_toTrad);

        ArrayList<String> search_history_list = SharedPreferencesUtils.getSearchHistory(getActivity());
        history_adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1 ,search_history_list);
        // Each insert or remove in handleInputSearch then refreshes the dropdown immediately.
        history_adapter.setNotifyOnChange(true);
        autoTextView = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_test_searchView);
        autoTextView.setAdapter(history_adapter);
        autoTextView.setThreshold(0);
        autoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click opens the dropdown with the current history without waiting for typed
                // text.
                autoTextView.showDropDown();
            }
        });
        searchView =(SearchView)rootView.findViewById((R.id.fragment_test_expandview));
    }

    public void setListener(){
        btn_eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_simp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testingcallapi();
            }
        });
        btn_trad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the current locale already matches, nothing is updated and the fragment is
                // not rebuilt.
                if(!LocaleManger.checkIsSameLanguage(getActivity(),Locale.TRADITIONAL_CHINESE)){
                    LocaleManger.updateLanguage(getActivity(),Locale.TRADITIONAL_CHINESE,true);
                    refreshFragment();
                }
            }
        });
    }

    public void handleInputSearch(){
        boolean isFoundHistory = false;
        // Empty input is ignored, so the history never gets a blank entry.
        if(!TextUtils.isEmpty(autoTextView.getText().toString())){
            // Move an existing entry to the top, otherwise add it as the newest entry
            for(int i = 0 ; i < history_adapter.getCount() ;i++){
                // Example: with history [b, a, c], input a gives [a, b, c], and input d finds no
                // match and gives [d, b, a, c].
                if(autoTextView.getText().toString().equals(history_adapter.getItem(i))) {
                    history_adapter.remove(autoTextView.getText().toString());
                    history_adapter.insert(autoTextView.getText().toString(), 0);
                    isFoundHistory = true;
                    // Stop after the first match, since the remove and insert have shifted the
                    // indices.
                    break;
                }
            }

            if(!isFoundHistory) {
                history_adapter.insert(autoTextView.getText().toString(), 0);
            }
            autoTextView.setText("");
        }
    }

    public void refreshFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Detaching moves this fragment through onPause and onDestroyView, so the history is saved
        // before attach runs onCreateView, which reloads it and inflates the layout in the new
        // locale.
        ft.detach(this).attach(this).commit();
    }

    public void testingcallapi(){
    }
}
