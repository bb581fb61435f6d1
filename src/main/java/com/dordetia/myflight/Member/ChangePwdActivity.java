/*
 * Lets a signed-in user change their password. A watcher on each of the three fields restyles the
 * confirm button according to whether all of them are filled. A throttled click runs the checks in
 * checkDataCorrect, and only if every check passes does postChangePwd send the old and new
 * passwords with the access token through Retrofit. The reply decides which dialog appears:
 * success, session expiry, the server's own message or a generic connection failure. On success,
 * confirming the dialog sets result code 21760 and closes the screen.
 */
package com.dordetia.myflight.Member;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.PatternUtil;
import com.dordetia.myflight.Utils.object.ChangePwdObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePwdActivity extends _AbstractActivity {
    public static final int Change_Pwd_REQ_CODE = 0x150;
    private Context mContext;

    private AppCompatButton btn_confirm;
    private CustomEditText edt_past_password;
    private CustomEditText edt_new_password;
    private CustomEditText edt_confirm_new_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        new HeaderWrapper(this, getString(R.string.registration_change_pwd), HeaderWrapper.SHOW_BACK_TITLE);

        // init fills the view fields that initTextChange and initClicker dereference, so it has to
        // run first, and all three depend on setContentView above.
        init();
        initTextChange();
        initClicker();
        initNotificationBar();
    }

    private void init() {
        mContext = this;

        edt_past_password = findViewById(R.id.edt_past_password);
        edt_new_password = findViewById(R.id.edt_new_password);
        edt_confirm_new_password = findViewById(R.id.edt_confirm_new_password);
        btn_confirm = findViewById(R.id.btn_confirm);
    }

    /**
     * Attaches one watcher per field. Each ignores the before and during events and re-evaluates
     * all three fields after every edit, so the button style follows the state of the whole form.
     */
    private void initTextChange() {
        edt_past_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDataIsEmpty();
            }
        });

        edt_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDataIsEmpty();
            }
        });

        edt_confirm_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDataIsEmpty();
            }
        });
    }

    private void initClicker() {
        // throttleFirst lets only the first click in any 200 ms window through, so a quick double
        // tap runs the checks and the request once.
        RxView.clicks(btn_confirm).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                checkDataCorrect();
            }
        });
    }

    /**
     * Stops at the first failure, which gets its own dialog. The order is: old password empty, old
     * password format, new empty, new format, confirmation empty, confirmation format, then new
     * and confirmation equal. For example, a valid old password with a new one that fails
     * PatternUtil.isPassword shows the format message and sends nothing.
     */
    private void checkDataCorrect() {
        if (TextUtils.isEmpty(edt_past_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_enter_old_pwd), getString(R.string.ok), true, null);
            return;
        }

        if (!PatternUtil.isPassword(edt_past_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_pwd_format_nocorrect), getString(R.string.ok), true, null);
            return;
        }

        if (TextUtils.isEmpty(edt_new_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_enter_new_pwd), getString(R.string.ok), true, null);
            return;
        }

        if (!PatternUtil.isPassword(edt_new_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_pwd_format_nocorrect), getString(R.string.ok), true, null);
            return;
        }

        if (TextUtils.isEmpty(edt_confirm_new_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_enter_new_confimr_pwd), getString(R.string.ok), true, null);
            return;
        }

        if (!PatternUtil.isPassword(edt_confirm_new_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_pwd_format_nocorrect), getString(R.string.ok), true, null);
            return;
        }

        // Compared only after every field has passed the format check, so a mismatch message never
        // hides a format problem.
        if (!edt_new_password.getText().toString().equals(edt_confirm_new_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_not_match_new_pwd), getString(R.string.ok), true, null);
            return;
        }

        postChangePwd();
    }

    /**
     * Only the background changes: the button stays clickable, and an empty field is caught again
     * by checkDataCorrect on click. With all three fields filled the enabled drawable is used,
     * otherwise the disabled one.
     */
    private void checkDataIsEmpty() {
        boolean isDisable = false;

        if (TextUtils.isEmpty(edt_past_password.getText().toString()) || TextUtils.isEmpty(edt_new_password.getText().toString()) || TextUtils.isEmpty(edt_confirm_new_password.getText().toString())) {
            isDisable = true;
        } else {
            isDisable = false;
        }

        btn_confirm.setBackgroundDrawable(isDisable == false ? getResources().getDrawable(R.drawable.payment_method_enable) : getResources().getDrawable(R.drawable.payment_method_unenable));
    }

    private void postChangePwd() {
        // The loading dialog opened here is closed at the start of both onResponse and onFailure.
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        // Sends the current and new password with the app's language code; the confirmation field
        // is not sent, because its equality was checked before this call.
        String lang = LocaleManger.getSparkingLanguage(mContext);
        params.put("currentPassword", edt_past_password.getText().toString());
        params.put("newPassword", edt_new_password.getText().toString());
        params.put("lang", lang);

        String requestUrl = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/changePassword";

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        // The access token goes with the request, and a reply whose status code equals
        // CoreData.TOKEN_EXPIRE_CODE is routed to the session-expiry handling below.
        Call<ChangePwdObject> call = service.POST_ChangePassword(requestUrl, CoreData.ACCESS_TOKEN, params);
        call.enqueue(new Callback<ChangePwdObject>() {
            @Override
            public void onResponse(Call<ChangePwdObject> call, Response<ChangePwdObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    // Status code 0 means success; the dialog's button sets result 21760 for the
                    // calling screen and finishes this one.
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        showCenterNewOneBtnDialog(getString(R.string.registration_change_pwd_success), getString(R.string.ok), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setResult(21760);
                                finish();
                            }
                        });
                    } else if((response.body() != null) && (response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE)){
                        handlerAccessTokenExpire(ChangePwdActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                    } else {
                        // Any other status shows the server's message when it has one and the
                        // generic connection-failure text otherwise; a null body, such as an HTTP
                        // error reply, also ends up on the generic text.
                        if ((response.body() != null) && (!(TextUtils.isEmpty(response.body().getStatus().getMessage())))) {
                            showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                        } else {
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangePwdObject> call, Throwable t) {
                closeLoadingDialog();
                // Network errors and replies that cannot be converted land here and show the same
                // generic message.
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }
}
