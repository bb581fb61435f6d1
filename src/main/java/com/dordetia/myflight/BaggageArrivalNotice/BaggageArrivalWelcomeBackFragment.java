/*
 * Lets a returning user enter an email address to receive a verification code for baggage arrival
 * notices, then opens the verification screen. A text watcher keeps `isEdtMsg` in step with the
 * field, and `setTxtBg` colours the send button from that flag. Tapping send ignores blank input
 * and shows an alert for a malformed address. If the trimmed address equals the stored login
 * email, the code is requested at once. Otherwise the address goes to `checkIsEmail`, whose server
 * reply decides whether `sendCode` runs; `updateEmail` may also fire alongside it. Every server
 * call is asynchronous and reaches the activity through `mContext` cast to `MainActivity`.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageValidNameResponse;
import com.dordetia.myflight.Utils.object.CheckEmailObject;
import com.dordetia.myflight.Utils.object.HttpResult;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageArrivalWelcomeBackFragment extends _AbstractFragment {

    Context mContext;
    View V;
    LinearLayout ll_all;
    CustomEditText edt_email;
    TextView txt_send_code;
    /**
     * True while the email field has text; `setTxtBg` reads this flag to pick the send button
     * colour.
     */
    boolean isEdtMsg;


    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_BACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        V = inflater.inflate(
                R.layout.fragment_baggage_arrival_notice_relink, container, false);

        findView(V);
        // `init` has to follow `findView`, because it reads `edt_email` and colours
        // `txt_send_code`.
        init();
        setListener();
        return V;
    }

    private void findView(View v)
    {
        ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
        edt_email = (CustomEditText) v.findViewById(R.id.edt_email);
        txt_send_code = (TextView) v.findViewById(R.id.txt_send_code);

        CommonHKIA.changeViewSize(mContext,ll_all);
        CommonHKIA.showSoftInputFromWindow(mContext,edt_email);
    }

    private void init()
    {

        // Sets the button colour for whatever text the field holds when the view is created,
        // before the watcher sees any edits.
        if (StringUtils.isBlank( edt_email.getText().toString() ))
        {
            isEdtMsg = false;
        }else
        {
            isEdtMsg = true;
        }
        setTxtBg();
    }

    private void setListener()
    {

        // Replaces any existing input filters on the field with only the emoji filter.
        edt_email.setFilters(new InputFilter[] {CommonHKIA.EMOJI_FILTER});
        edt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty string clears the flag here, so whitespace-only text still gives
                // the active colour.
                if (!TextUtils.isEmpty(s.toString())) {
                    isEdtMsg = true;
                } else {
                    isEdtMsg = false;
                }

                setTxtBg();
            }
        });

        txt_send_code.setOnClickListener(v -> {
            // Blank input makes the tap do nothing, whatever colour the button currently shows.
            if (StringUtils.isBlank( edt_email.getText().toString() ))
            {
                return;
            }

            if(!verifyEmail() ){
                CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_dialog_email_invalid), mContext.getString(R.string.ok), "", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null, true);
            }else {
                // The stored login email is compared with the trimmed input. A match skips the
                // availability check and requests the code straight away.
                Boolean sameEmail = StringUtils.isEquals(SharedPreferencesUtils.getLoginEmail(mContext), edt_email.getText().toString().trim());
                if(sameEmail){
                    sendCode();
                }else{
                    // `checkIsEmail` returns before the server replies. `updateEmail` may
                    // therefore be sent no matter what that reply is. It is sent only when an
                    // access token is held and no login email is stored.
                    checkIsEmail(edt_email.getText().toString().trim());
                    if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                        Boolean checkBaiduUser = StringUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(mContext));
                        if(checkBaiduUser){
                            updateEmail();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the trimmed email, language, push token and installation id to the member API with the
     * access token. Success and failure callbacks are both empty, so the outcome never reaches the
     * user.
     */
    private void updateEmail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("lang", LocaleManger.getSparkingLanguage( this.mContext ));
        map.put("push_token", SharedPreferencesUtils.getBaiduUser( this.mContext));
        map.put("device_id", CoreData.INSTALLATION_ID);
        map.put("email", edt_email.getText().toString().trim() );
        String domainString_update = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/updateEmail";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult> call = apiInterface.POST_SYNC_OR_CLEAN_Token(domainString_update, CoreData.ACCESS_TOKEN, map);

        call.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {

            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable e) {
            }
        });
    }

    private void setTxtBg()
    {
        if (!isEdtMsg)
        {
            txt_send_code.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_back_done_no_data));
        }else
        {
            txt_send_code.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_back_done));
        }
    }

    /**
     * Asks the member API whether the lower-cased email is available, with a loading dialog shown
     * while the request runs. A status code of 0 leads to `sendCode`. A code of 100014 shows the
     * already-registered message. Any other code shows the server's message if it has one, or a
     * connection-failure text if not.
     */
    private void checkIsEmail(String email) {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<String, String>();
        String lang = LocaleManger.getSparkingLanguage(this.mContext);
        map.put("email", email.toLowerCase() );
        map.put("lang", lang);
        String domainString = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/isEmailAvailable";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<CheckEmailObject> call = apiInterface.POST_CheckEmail(domainString, map);
        call.enqueue(new Callback<CheckEmailObject>() {
                         @Override
                         public void onResponse(Call<CheckEmailObject> call, Response<CheckEmailObject> response) {
                             ((MainActivity) mContext).closeLoadingDialog();
                             // Returns if the fragment is no longer attached, because `getString`
                             // and the dialog need an attached fragment.
                             if (getActivity() == null) return;
                             if (response != null) {//有結果

                                 if (response.body() != null && response.body().getStatus().getCode() == 0) {
                                     sendCode();
                                 } else if (response.body() != null && response.body().getStatus().getCode() == 100014) {
                                     showCenterNewOneBtnDialog(getString(R.string.registration_email_registered), getString(R.string.ok), true, null);

                                 }else if(response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())){
                                     showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                                 }else {
                                     showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                                 }
                             }
                         }

                         @Override
                         public void onFailure(Call<CheckEmailObject> call, Throwable t) {
                             ((MainActivity) mContext).closeLoadingDialog();
                             if (getActivity() == null) return;
                             showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                         }
                     }
        );
    }

    /**
     * Builds a one-button dialog that is 280dp wide and cannot be cancelled by touching outside
     * it. Any dialog the activity is showing is closed first. When `enter` is null, the button
     * just dismisses the dialog. With `bold` set, the message is drawn bold at 17dip.
     */
    public void showCenterNewOneBtnDialog(String msg, String OK, boolean bold, final View.OnClickListener enter) {
        ((MainActivity) mContext).closeDialog();

        final Dialog noAlignDialog;

        noAlignDialog = new Dialog(mContext, R.style.customIOSDialog);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mView = inflater.inflate(R.layout.no_align_one_buttondialog, null);

        CustomTextView tv_msg = (CustomTextView) mView.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);

        CustomTextView tv_ok = (CustomTextView) mView.findViewById(R.id.tv_ok);
        tv_ok.setText(OK);

        tv_ok.setOnClickListener(null == enter ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != noAlignDialog) {
                    noAlignDialog.dismiss();
                }
            }
        } : enter);

        if (bold) {
            tv_msg.setTypeface(null, Typeface.BOLD);//msg粗體
            tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }

        noAlignDialog.setContentView(mView);
        noAlignDialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = noAlignDialog.getWindow();

        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = LayoutUtils.getDpAsPixel(getContext(), 280);

        dialogWindow.setAttributes(lp);
        // A failure to show the dialog, such as when the window is no longer valid, is printed
        // instead of crashing.
        try {
            if (noAlignDialog.isShowing()) {
                noAlignDialog.dismiss();
            }
            noAlignDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCode() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requests a verification code from the CMS API. The email is sent exactly as typed, not
        // trimmed. The stored push user value fills both `device_id` and `token`, and `member_id`
        // is added only when a stored id exists.
        String domainString = Environment.DOMAIN_API_CMS() + "api/baggage/sendVerificationCode";
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", edt_email.getText().toString());
        map.put("device_id", SharedPreferencesUtils.getBaiduUser( mContext ));
        map.put("token", SharedPreferencesUtils.getBaiduUser( mContext ));
        map.put("token_type", "baidu");
        map.put("have_register", "true");
        map.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        map.put("new_device_id", CoreData.INSTALLATION_ID);

        if( !TextUtils.isEmpty( SharedPreferencesUtils.getMagentoId( mContext ) ) ) {
            map.put("member_id", SharedPreferencesUtils.getMagentoId( mContext ));
        }

        map.put("access_token", CoreData.ACCESS_TOKEN);


        ((MainActivity) mContext).apiInterface.GET_BAGGAGE_SENDCODE(domainString, map).enqueue(new Callback<BaggageValidNameResponse>() {
            @Override
            public void onResponse(Call<BaggageValidNameResponse> call, Response<BaggageValidNameResponse> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A detached fragment ignores the reply, because the steps below need the activity
                // and string resources.
                if (getActivity() == null) return;
                BaggageValidNameResponse baggageResponse = response.body();
                // A missing body, for example from an HTTP error, falls back to the generic
                // connection-failure dialog.
                if (baggageResponse == null) {
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    return;
                }

                // Status 0 opens the verification screen with the email as typed and the type
                // "Transfer". Any other status goes to `returnMsgForErrorCode` with the result's
                // message.
                if (baggageResponse.getStatus() == 0) {
                    BaggageArrivalVerificationFragment fragment = new BaggageArrivalVerificationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Email", edt_email.getText().toString());
                    bundle.putString("Type", "Transfer");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).addFragment(fragment);
                } else {
                    CommonHKIA.returnMsgForErrorCode(mContext, baggageResponse.getStatus(), baggageResponse.getResult().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaggageValidNameResponse> call, Throwable t) {
                // On a network failure only the loading dialog is closed; no message is shown.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private boolean verifyEmail() {
        // Checks the raw field text without trimming, so surrounding spaces are left for
        // `StringUtils.isEmail` to judge.
        return StringUtils.isEmail(edt_email.getText().toString());

    }

}
