/*
 * Edits one registered baggage tag. The tag id, name, code and email come from the arguments, and
 * the name can be changed in a text field. Three actions call the CMS baggage API: update name,
 * report lost and unregister. Report and unregister first show a yes/no dialog, and its positive
 * listener sends the request; a success result passes the server's remaining tag count to
 * jumpFragment, which decides where to go next. isRepeat is shared by the text watcher, setTxtBg
 * and the update button. It tracks whether the field still holds the original name, and update
 * does nothing while it does. Each request shows the loading dialog before it is sent and closes
 * it in both the response and the failure callback.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageLostObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageUnregisterObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageUpdateTagNameObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageArrivalEditDetailFragment extends _AbstractFragment {
    Context mContext;
    View rootView;
    /**
     * True while the field equals tempName. It starts true so the update button is inactive until
     * the user changes the name.
     */
    boolean isRepeat = true;
    LinearLayout ll_all;
    View view;
    CustomEditText edt_name;
    TextView txt_tag_id, txt_update, txt_report, txt_unregister;
    IconFontTextView txt_icon;
    /**
     * tempName keeps the name received in the arguments, so edits can be compared with it.
     */
    String tagName,tagId,tagCode,email,tempName;
    /**
     * Positive button of the report-lost dialog: it sends tag_code with the Baidu user token, the
     * language, the installation id and the member id to api/baggage/lost.
     */
    DialogInterface.OnClickListener lostPositiveOnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // The MainActivity cast and dialog call are wrapped, so any exception is printed and
            // the request is still sent.
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = Environment.DOMAIN_API_CMS() + "api/baggage/lost";
            Map<String, String> map = new HashMap<String, String>();
            map.put("tag_code", tagCode);
            map.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
            map.put("token_type", "baidu");
            map.put("lang", LocaleManger.getCurrentLanguage(mContext,0));
            map.put("new_device_id", CoreData.INSTALLATION_ID);
            map.put("member_id", CoreData.ACCESS_MagentoId);
            // Retrofit's enqueue runs the call in the background and delivers onResponse or
            // onFailure on the Android main thread.
            Call<BaggageLostObject> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_DETAIL_LOST(url,map);
            call.enqueue(new Callback<BaggageLostObject>() {
                @Override
                public void onResponse(Call<BaggageLostObject> call, Response<BaggageLostObject> response) {
                    BaggageLostObject result = null;
                    // The loading dialog is closed before the body is read. If closing throws,
                    // result stays null and nothing else happens.
                    try {
                        ((MainActivity) mContext).closeLoadingDialog();
                        result = response.body();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Only status 0 moves on. Other statuses and a null body are ignored without a
                    // message, unlike the update call, which shows an error text.
                    if (result != null){
                        if (result.getStatus() == 0){
                            // The remaining tag count chooses between popping back to the list and
                            // restarting at the first-use screen.
                            jumpFragment(result.getResult().getTag_list_count());
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaggageLostObject> call, Throwable t) {
                    try {
                        ((MainActivity) mContext).closeLoadingDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    DialogInterface.OnClickListener lostNegativeOnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();

        }
    };
    /**
     * Positive button of the unregister dialog: it sends the same fields as report-lost plus
     * email, and device_id is filled with the same getBaiduUser value as token.
     */
    DialogInterface.OnClickListener unregisterPositiveOnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = Environment.DOMAIN_API_CMS() + "api/baggage/unregister";
            Map<String, String> map = new HashMap<String, String>();
            map.put("email", email);
            map.put("tag_code", tagCode);
            map.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
            map.put("token_type", "baidu");
            map.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
            map.put("lang",LocaleManger.getCurrentLanguage(mContext,0));
            map.put("new_device_id", CoreData.INSTALLATION_ID);
            // member_id is sent even when it is empty; the update call only adds it when it is not
            // empty.
            map.put("member_id", CoreData.ACCESS_MagentoId);
            Call<BaggageUnregisterObject> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_DETAIL_UNREGISTER(url,map);
            call.enqueue(new Callback<BaggageUnregisterObject>() {
                @Override
                public void onResponse(Call<BaggageUnregisterObject> call, Response<BaggageUnregisterObject> response) {
                    BaggageUnregisterObject result = null;
                    try {
                        ((MainActivity) mContext).closeLoadingDialog();
                        result = response.body();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (result != null){
                        if (result.getStatus() == 0){
                            jumpFragment(result.getResult().getTag_list_count());
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaggageUnregisterObject> call, Throwable t) {
                    try {
                        ((MainActivity) mContext).closeLoadingDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    DialogInterface.OnClickListener unregisterNegativeOnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_BACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_detail, container, false);
        // All four keys must be present, or none of the fields is set. In that case tagName stays
        // null and init's tagName.length() throws NullPointerException.
        if (getArguments() != null
                && getArguments().get("tagId") != null
                && getArguments().get("tagName") != null
                && getArguments().get("tagCode") != null
                && getArguments().get("email") != null) {
            tagId = getArguments().getString("tagId");
            tagName = getArguments().getString("tagName");
            tagCode = getArguments().getString("tagCode");
            email = getArguments().getString("email");
        }
        // The original name is kept before any text is set, so the watcher can compare against it.
        tempName = tagName;
        // findView, then init, then setListener: init sets the starting text before the watcher is
        // attached, so that text does not fire afterTextChanged and isRepeat stays true.
        findView(rootView);
        init();
        setListener();
        return rootView;
    }

    private void findView(View rootView) {
        view = rootView.findViewById(R.id.view);
        ll_all = (LinearLayout)rootView.findViewById(R.id.ll_all);
        edt_name = (CustomEditText)rootView.findViewById(R.id.edt_name);
        txt_icon = (IconFontTextView)rootView.findViewById(R.id.txt_icon);
        txt_tag_id = (TextView)rootView.findViewById(R.id.txt_tag_id);
        txt_update = (TextView)rootView.findViewById(R.id.txt_update);
        txt_report = (TextView)rootView.findViewById(R.id.txt_report);
        txt_unregister = (TextView)rootView.findViewById(R.id.txt_unregister);
        //Resize
        CommonHKIA.changeViewSize(mContext,ll_all);
        // Opens the soft keyboard on the name field as soon as the screen is built.
        CommonHKIA.showSoftInputFromWindow(mContext, edt_name);
    }

    private void init() {
        txt_tag_id.setText(tagCode);
        edt_name.setText(tagName);
        // Puts the cursor after the last character of the starting name.
        edt_name.setSelection(tagName.length());
        // isRepeat is still true here, so the update button gets the no-change colour.
        setTxtBg();
    }

    private void setListener() {
        edt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves every IME action to the default handling.
                return false;
            }
        });
        // setFilters replaces any filters already on the field, so only the emoji filter applies;
        // the 14-character limit is enforced by the watcher instead.
        edt_name.setFilters(new InputFilter[]{CommonHKIA.EMOJI_FILTER});
        edt_name.addTextChangedListener(mInputTextWatcher);
        txt_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Report and unregister send nothing directly; the request only goes out from the
                // dialog's positive listener.
                CommonHKIA.showAlertDialog(mContext, getResources().getString(R.string.baggage_detail_lost_msg), getString(R.string.yes), mContext.getResources().getString(R.string.no), true, lostPositiveOnClick, lostNegativeOnClick, true);
            }
        });
        txt_unregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonHKIA.showAlertDialog(mContext, getResources().getString(R.string.baggage_detail_unregister_msg), getString(R.string.yes), mContext.getResources().getString(R.string.no), true, unregisterPositiveOnClick, unregisterNegativeOnClick, true);
            }
        });
        txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tap is ignored while the text equals the original name, so an unchanged name
                // never reaches the server.
                if(isRepeat){
                    return;
                }
                try {
                    ((MainActivity) mContext).showLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = Environment.DOMAIN_API_CMS() + "api/baggage/updateTag";
                Map<String, String> map = new HashMap<String, String>();
                // The update is keyed by tagId, while lost and unregister use tagCode; the name is
                // the field's current text, already cut to the length limit.
                map.put("id", tagId);
                map.put("name", edt_name.getText().toString());
                map.put("lang", LocaleManger.getCurrentLanguage(mContext,0));
                map.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
                map.put("token_type", "baidu");
                map.put("new_device_id", CoreData.INSTALLATION_ID);
                if(!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
                    map.put("member_id", CoreData.ACCESS_MagentoId);
                }
                Call<BaggageUpdateTagNameObject> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_DETAIL_UPDATE(url, map);
                call.enqueue(new Callback<BaggageUpdateTagNameObject>() {
                    @Override
                    public void onResponse(Call<BaggageUpdateTagNameObject> call, Response<BaggageUpdateTagNameObject> response) {
                        BaggageUpdateTagNameObject result = null;
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                            result = response.body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            // Success pops this screen. Any other status is turned into a user
                            // message by returnMsgForErrorCode with an empty extra text.
                            if (result.getStatus() == 0) {
                                ((MainActivity) mContext).removeTopFragment();
                            } else {
                                CommonHKIA.returnMsgForErrorCode(mContext, result.getStatus(), "");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaggageUpdateTagNameObject> call, Throwable t) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        txt_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    /**
     * Shows the baggage_popup image in a dialog; tapping the image or outside the dialog closes
     * it.
     */
    void showDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.dialog_image);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.img_view);
        imageView.setImageBitmap(CommonHKIA.readBitMap(mContext, R.drawable.baggage_popup));
        dialog.setCanceledOnTouchOutside(true);
        final Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;//新位置X坐标
        lp.y = 40;//新位置Y坐标
        dialog.onWindowAttributesChanged(lp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * onTextChanged saves the new text in temp, and afterTextChanged uses it to apply the length
     * limit. The watcher belongs to this fragment and sees isRepeat and edt_name directly.
     */
    private TextWatcher mInputTextWatcher = new TextWatcher() {
        private String temp;
        private int editStart;
        private int editEnd;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // isRepeat is recomputed on every change, so typing back the original name disables
            // update again.
            if (!s.toString().equals(tempName)) {
                isRepeat = false;
            } else {
                isRepeat = true;
            }
            //最多输入14个
            setTxtBg();
            if (!TextUtils.isEmpty(temp)) {
                // If the cut text differs from temp, setText replaces it and fires this watcher
                // again. That second pass recomputes isRepeat for the shortened text, and the loop
                // ends once the cut text equals the field's text.
                String sunStr = CommonHKIA.getLimitSubstring(temp, 14);
                if (!TextUtils.isEmpty(sunStr) && !sunStr.equals(temp)) {
                    edt_name.setText(sunStr);
                    edt_name.setSelection(sunStr.length());
                }
            }
        }
    };

    /**
     * A count of 0 means no tags are left: both saved baggage flags are cleared, two fragments are
     * popped (this screen and the one below it) and the first-use fragment is pushed. Any other
     * count only pops this screen.
     */
    private void jumpFragment(int size) {
        if(size == 0){
            SharedPreferencesUtils.setBaggageListDataIsHave(mContext,false);
            SharedPreferencesUtils.setBaggageListDataIsAirline(mContext,false);
            ((MainActivity) mContext).removeTopFragment();
            ((MainActivity) mContext).removeTopFragment();
            ((MainActivity) mContext).addFragment(new BaggageArrivalFirstUseFragment());
        }else {
            ((MainActivity) mContext).removeTopFragment();
        }
    }

    /**
     * The button colour follows isRepeat: the update colour when the name has changed, the no-data
     * colour when it has not.
     */
    private void setTxtBg(){
        if(!isRepeat){
            txt_update.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_detail_update));
        }else {
            txt_update.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_detail_update_no_data));
        }
    }
}
