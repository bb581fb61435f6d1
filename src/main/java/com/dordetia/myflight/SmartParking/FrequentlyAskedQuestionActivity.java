/*
 * Shows the smart-parking frequently asked questions, fetched from the CMS API. onCreate sets the
 * layout, builds the header with a title and a close icon, and shows a loading dialog. It then
 * prepares a vertical RecyclerView before calling getFAQ, whose callback sets the adapter on that
 * RecyclerView. getFAQ builds the request URL with the current language and enqueues it through
 * Retrofit. On a response it merges the booking, parking and payment question lists, in that
 * order, into one list for FrequentlyAskedAdapter. Both callbacks close the loading dialog, and a
 * failure also shows a one-button connection-error dialog.
 */
package com.dordetia.myflight.SmartParking;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.adapter.FrequentlyAskedAdapter;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.SmartParkFaq;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * func : Frequently Asked Question
 */

public class FrequentlyAskedQuestionActivity extends _AbstractActivity{

    RecyclerView recyclerView;
    FrequentlyAskedAdapter adapter;
    HeaderWrapper wrapper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frequently_asked_questions);

        // HeaderWrapper has to be built after setContentView because it looks up the header views
        // in the inflated layout. SHOW_TITLE_CLOSE hides the back icon, so the close icon is the
        // header's way out of this screen.
        wrapper = new HeaderWrapper(
                this,
                R.string.smart_parking_frequently_asked_questions,
                HeaderWrapper.SHOW_TITLE_CLOSE
        );

        // The dialog stays up until onResponse or onFailure of the FAQ request closes it.
        showLoadingDialog();

        recyclerView = findViewById(R.id.recyclerview_frequently_asked_questions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        getFAQ();

        initNotificationBar();
    }

    private void getFAQ() {
        // For example, if the current language is "en", this gives "?lang=en", which is appended
        // after the faq path below.
        String lang = "?" + "lang=" + LocaleManger.getCurrentLanguage(this,0);
        String FAQURL = Environment.DOMAIN_API_CMS() + "api/content/faq" + lang;
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // The request runs asynchronously, so onCreate returns before the list is filled.
        apiInterface.SMART_PARK_FAQ(FAQURL).enqueue(new Callback<SmartParkFaq>() {
            @Override
            public void onResponse(Call<SmartParkFaq> call, Response<SmartParkFaq> response) {
                closeLoadingDialog();
                // If the body, result or list is null, the loading dialog is still closed, but no
                // adapter is set and no error is shown.
                if (null != response && null != response.body() && null != response.body().getResult() && null != response.body().getResult().getList()) {
                    // A raw List lets the three category lists be combined into one. The order is
                    // booking, parking, payment, and any null category is skipped.
                    List list = new ArrayList<>();
                    if (null != response.body().getResult().getList().getBooking()) {
                        list.addAll(response.body().getResult().getList().getBooking());
                    }
                    if (null != response.body().getResult().getList().getParking()) {
                        list.addAll(response.body().getResult().getList().getParking());
                    }
                    if (null != response.body().getResult().getList().getPayment()) {
                        list.addAll(response.body().getResult().getList().getPayment());
                    }
                    // A new adapter is created for each response, using the item layout and the
                    // merged list.
                    adapter = new FrequentlyAskedAdapter(FrequentlyAskedQuestionActivity.this, R.layout.frequently_asked_question_item, list);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<SmartParkFaq> call, Throwable t) {
                closeLoadingDialog();
                t.printStackTrace();
                // This dialog passes no click listener for its OK button.
                showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),getString(R.string.ok),null,false);
            }
        });
    }
}
