/*
 * Shows the luggage tags being registered and collects the email address that a verification code
 * is sent to. The serialized register bean and one new tag (code and name) come in through the
 * fragment arguments. The new tag is appended to the bean's tag list, and each tag is drawn as a
 * row that opens a detail dialog when tapped. Tapping the send button checks the email format. If
 * the email matches the stored login email, the code is sent at once; otherwise the member API
 * must first report the address as usable. On success the bean, now holding the email and every
 * tag, is passed as JSON to the verification fragment. The host context is cast to MainActivity
 * throughout, for loading dialogs, the API interface and fragment navigation.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomIOSDialog;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.GsonUtil;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.ToastUtil;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageValidNameResponse;
import com.dordetia.myflight.Utils.object.CheckEmailObject;
import com.dordetia.myflight.Utils.object.LuggageTagRegisterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageArrivalSendEmailFragment extends _AbstractFragment {
    Context mContext;
    LinearLayout ll_all;
    LinearLayout ll_baggage_list;
    CustomEditText edt_email;
    TextView txt_send_code;
    /**
     * True when the email field holds any text; setTxtBg reads it to choose the send button
     * colour.
     */
    boolean isEdtMsg;
    View rootView;
    View.OnClickListener onClickListener;
    View view;
    /**
     * True only when the parsed bean already carried a tag list; it decides whether the new tag is
     * appended to that list or a fresh bean is built.
     */
    boolean isExist;
    /**
     * Carries the tag list and, after a valid send tap, the trimmed email. It is serialized into
     * the request's tag_info field and into the next fragment's arguments.
     */
    LuggageTagRegisterBean mBean;
    String tag_Code, tag_Name;
    LuggageTagRegisterBean.TagAndRemarkEntity tagBean;
    /**
     * Backing list, used only when a fresh bean has to be created.
     */
    List<LuggageTagRegisterBean.TagAndRemarkEntity> tagBeans = new ArrayList<>();
    boolean isRepetition = false;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_BACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here and later cast to MainActivity, so this fragment only works
        // when hosted by that activity.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, it is detached from its old parent and returned again.
        // Argument parsing, the tag append and listener setup run only on the first inflation, so
        // the same tag is never appended twice.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_send_email, container, false);
            // The arguments must hold "Bean" JSON, "tag_Code" and "tag_Name"; null arguments would
            // throw here.
            String jsbBean = getArguments().getString("Bean");
            mBean = GsonUtil.jsonToBean(jsbBean, LuggageTagRegisterBean.class);
            tag_Code = getArguments().getString("tag_Code");
            tag_Name = getArguments().getString("tag_Name");
            // TagAndRemarkEntity is an inner class, so an outer bean instance is created only to
            // construct it.
            tagBean = new LuggageTagRegisterBean().new TagAndRemarkEntity();
            tagBean.setTag_name(tag_Name);
            tagBean.setTag_code(tag_Code);
            // Example: a bean holding two tags ends with three, and the new one is last. A null
            // bean, or a bean without a tag list, is replaced by a new bean holding only this tag,
            // so fields of the parsed bean are not carried over in that case.
            if (mBean != null) {
                if (mBean.getTagAndRemark() != null) {
                    isExist = true;
                } else {
                    isExist = false;
                }
            } else {
                isExist = false;
            }
            if (isExist) {
                mBean.getTagAndRemark().add(tagBean);
            } else {
                mBean = new LuggageTagRegisterBean();
                tagBeans.add(tagBean);
                mBean.setTagAndRemark(tagBeans);
            }
            // Order matters: findView builds the rows from mBean, so mBean must be settled first,
            // and init needs the views bound by findView.
            findView(rootView);
            init();
            setListener();
        }
        return rootView;
    }

    private void findView(View v) {
        view = v.findViewById(R.id.view);
        ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
        ll_baggage_list = (LinearLayout) v.findViewById(R.id.ll_baggage_list);
        edt_email = (CustomEditText) v.findViewById(R.id.edt_email);
        txt_send_code = (TextView) v.findViewById(R.id.txt_send_code);
        addBaggageList(ll_baggage_list, mBean.getTagAndRemark());
        CommonHKIA.changeViewSize(mContext, ll_all);
    }

    private void init() {
        // Sets the initial button colour from whatever the field holds before setListener can
        // prefill it.
        isEdtMsg = StringUtils.isBlank(edt_email.getText().toString()) ? false : true;
        setTxtBg();
    }

    private void setListener() {
        edt_email.setFilters(new InputFilter[]{CommonHKIA.EMOJI_FILTER});
        edt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String emailStr = editable.toString();
                // Any non-empty text counts as present, so typing a single character switches the
                // button to its ready colour.
                isEdtMsg = TextUtils.isEmpty(emailStr) ? false : true;
                setTxtBg();
            }
        });
        txt_send_code.setOnClickListener(v -> {

            // Blank input returns silently, with no dialog.
            if (StringUtils.isBlank(edt_email.getText().toString().toString())) {
                return;
            }

            // The format check runs on the untrimmed text, while the trimmed text is what gets
            // stored in the bean.
            if (verifyEmail()) {
                mBean.setEmail(edt_email.getText().toString().trim());
                // When the typed email equals the stored login email, the availability check is
                // skipped and the code is sent directly; any other address goes through
                // checkIsEmail first.
                if (StringUtils.isEquals(SharedPreferencesUtils.getLoginEmail(mContext), (mBean.getEmail()))) {
                    sendCode();
                } else {
                    checkIsEmail(mBean.getEmail());
                }

            } else {
                // A malformed address only shows an alert whose OK button cancels it.
                CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_dialog_email_invalid), mContext.getString(R.string.ok), "", false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        }, null, true);
            }
        });

        // Prefill happens only with a non-empty access token and when getBaggageListDataIsHave is
        // false. A missing or malformed login email leaves the field editable and opens the
        // keyboard. A valid one is filled in and locked, so a later tap matches the login email
        // and skips the availability check. setText also fires afterTextChanged, which updates the
        // button colour.
        if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
            if (!SharedPreferencesUtils.getBaggageListDataIsHave(mContext)) {
                String loginEmail = SharedPreferencesUtils.getLoginEmail(mContext);
                if (TextUtils.isEmpty(loginEmail) || !StringUtils.isEmail(loginEmail)) {
                    editTextable(edt_email, true);
                } else {
                    edt_email.setText(loginEmail);
                    editTextable(edt_email, false);
                }
            }
        }
    }

    /**
     * 当邮箱不存在时，EditText可以编辑状态
     */
    private void editTextable(EditText edt, boolean status) {
        // false locks the field (not focusable, not focusable in touch mode, not clickable); true
        // restores all three and asks for the soft keyboard.
        if (status != true) {
            edt.setFocusable(false);
            edt.setFocusableInTouchMode(false);
            edt.setClickable(false);
        } else {
            edt.setFocusable(true);
            edt.setFocusableInTouchMode(true);
            edt.setClickable(true);
            // 获取焦点
            CommonHKIA.showSoftInputFromWindow(mContext, edt_email);
        }
    }

    /**
     * 判断邮箱是否存在
     */
    private void checkIsEmail(String email) {
        // Any exception from the cast or from showing the loader is only printed, so the request
        // still goes out.
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);

        // The email is lowercased for this check only; sendCode later sends mBean's email exactly
        // as it was trimmed.
        map.put("email", email.toLowerCase());
        map.put("lang", language);
        // A POST to the member API domain carrying the email and the parking-language code.
        String api_email = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/isEmailAvailable";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<CheckEmailObject> data = apiInterface.POST_CheckEmail(api_email, map);
        data.enqueue(new Callback<CheckEmailObject>() {
            @Override
            public void onResponse(Call<CheckEmailObject> call, Response<CheckEmailObject> response) {
                ((MainActivity) mContext).closeLoadingDialog();
                if (response != null) {
                    CheckEmailObject emailObject = response.body();
                    // Status code 0 leads to sendCode. Code 100014 shows a fixed localized
                    // message. Any other code with a server message shows that message, and
                    // everything else, including a null body, shows the generic connection-failure
                    // text.
                    if (emailObject != null && emailObject.getStatus().getCode() == 0) {
                        sendCode();
                    } else if (emailObject != null && emailObject.getStatus().getCode() == 100014) {
                        showCenterNewOneBtnDialog(getString(R.string.registration_email_registered), getString(R.string.ok), true, null);
                    } else if (emailObject != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }

            }

            @Override
            public void onFailure(Call<CheckEmailObject> call, Throwable t) {
                ((MainActivity) mContext).closeLoadingDialog();
                // A transport failure closes the loader and shows the generic connection-failure
                // text.
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Closes the activity's current dialog, then builds a single-button dialog 280dp wide that
     * cannot be cancelled by an outside touch. With a null customListener the button just
     * dismisses the dialog; a custom listener has to dismiss it itself. isBold sets the message to
     * bold 17dip.
     */
    public void showCenterNewOneBtnDialog(String msg, String okBtn, boolean isBold, View.OnClickListener customListener) {
        ((MainActivity) mContext).closeDialog();
        final Dialog dialog = new Dialog(mContext, R.style.customIOSDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.no_align_one_buttondialog, null);
        CustomTextView tvMsg = (CustomTextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        CustomTextView tvOk = (CustomTextView) view.findViewById(R.id.tv_ok);
        tvOk.setText(okBtn);
        View.OnClickListener listener;
        if (customListener == null) {
            listener = view1 -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            };
        } else {
            listener = customListener;
        }
        tvOk.setOnClickListener(listener);

        if (isBold) {
            tvMsg.setTypeface(null, Typeface.BOLD);
            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 280dp is converted to pixels for the current screen density before being set as the
        // window width.
        int width = LayoutUtils.getDpAsPixel(getContext(), 280);
        lp.width = width;
        dialogWindow.setAttributes(lp);
        // Exceptions from show() are printed and otherwise ignored, so a failed show leaves no
        // dialog and does not crash.
        try {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送验证码邮件
     */
    private void sendCode() {
        // A loader failure is printed and ignored, as it is in checkIsEmail.
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //调用发送邮件请求
        String uri = Environment.DOMAIN_API_CMS() + "api/baggage/sendVerificationCode";
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("email", mBean.getEmail());
        // The token and device_id fields both receive the same stored user value, and token_type
        // is sent as a fixed string.
        parmMap.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        parmMap.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
        // tag_info is the JSON of the whole tag list, including the tag appended in onCreateView.
        parmMap.put("tag_info", GsonUtil.objectToJson(mBean.getTagAndRemark()));
        parmMap.put("token_type", "baidu");
        parmMap.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));

        // The installation id, member id and access token are read from CoreData statics at the
        // moment of sending.
        parmMap.put("new_device_id", CoreData.INSTALLATION_ID);
        parmMap.put("member_id", CoreData.ACCESS_MagentoId);
        parmMap.put("access_token", CoreData.ACCESS_TOKEN);

        // The request goes through the activity's own apiInterface, not the ApiClient instance
        // used in checkIsEmail.
        Call<BaggageValidNameResponse> data = ((MainActivity) mContext).apiInterface.GET_BAGGAGE_SENDCODE(uri, parmMap);
        data.enqueue(new Callback<BaggageValidNameResponse>() {
            @Override
            public void onResponse(Call<BaggageValidNameResponse> call, Response<BaggageValidNameResponse> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null body shows the generic failure dialog and stops before the status checks.
                BaggageValidNameResponse data = response.body();
                if (data == null) {
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    return;
                }
                // Status 0 opens the verification fragment with the bean (email plus tags) and
                // Type "First".
                if (data.getStatus() == 0) {
                    // 跳到验证验证码页面
                    BaggageArrivalVerificationFragment newInstance = new BaggageArrivalVerificationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Bean", GsonUtil.objectToJson(mBean));
                    bundle.putString("Type", "First");
                    newInstance.setArguments(bundle);
                    ((MainActivity) mContext).addFragment(newInstance);

                } else if (data.getStatus() == 628) {
                    if (data.getResult().getTags().getIs_used().size() > 0) {
                        String codeNumber = "";
                        // Codes are joined with commas and the trailing comma is cut off. Example:
                        // ["A1","B2"] becomes "A1,B2," in the loop, then "A1,B2". A single code is
                        // used as it is.
                        if (data.getResult().getTags().getIs_used().size() == 1) {
                            codeNumber = data.getResult().getTags().getIs_used().get(0).getTag_code();
                        } else {
                            for (int i = 0; i < data.getResult().getTags().getIs_used().size(); i++) {
                                codeNumber = codeNumber + data.getResult().getTags().getIs_used().get(i).getTag_code() + ",";
                            }
                            codeNumber = codeNumber.substring(0, codeNumber.length() - 1);
                        }
                        // The joined codes fill the placeholder of the localized format string.
                        CommonHKIA.showAlertDialog(mContext,
                                String.format(getString(R.string.baggage_verification_register), codeNumber),
                                getString(R.string.ok), "", false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, false);
                    }
                    if (data.getResult().getTags().getIs_lost().size() > 0) {
                        String codeNumber = "";
                        if (data.getResult().getTags().getIs_lost().size() == 1) {
                            codeNumber = data.getResult().getTags().getIs_lost().get(0).getTag_code();
                        } else {
                            for (int i = 0; i < data.getResult().getTags().getIs_lost().size(); i++) {
                                codeNumber = codeNumber + data.getResult().getTags().getIs_lost().get(i).getTag_code() + ",";
                            }
                            codeNumber = codeNumber.substring(0, codeNumber.length() - 1);
                        }

                        // Here the codes are placed between two localized string parts instead of
                        // going through a format string.
                        CommonHKIA.showAlertDialog(mContext,
                                getString(R.string.baggage_email_original1)+codeNumber+getString(R.string.baggage_email_original2),
                                getString(R.string.ok), "", false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, false);
                    }


                } else {

                    // Any other status is handed to the shared error-code helper along with the
                    // result message, which requires getResult() to be non-null.
                    CommonHKIA.returnMsgForErrorCode(mContext,
                            data.getStatus(), data.getResult().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaggageValidNameResponse> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A transport failure closes the loader and shows a fixed toast text.
                ToastUtil.showLongMsg(mContext, "sendEmail请求失败", false);
            }
        });
    }


    /**
     * Only the colour changes; the button stays clickable, and blank or invalid input is handled
     * by the click handler.
     */
    private void setTxtBg() {
        if (!isEdtMsg) {
            txt_send_code.setBackgroundColor(mContext
                    .getResources().getColor(R.color.baggage_email_send_code_not_data));
        } else {
            txt_send_code.setBackgroundColor(mContext
                    .getResources().getColor(R.color.baggage_found_done));
        }
    }

    /**
     * Checks the format through StringUtils.isEmail on the raw field text.
     */
    private boolean verifyEmail() {
        return StringUtils.isEmail(edt_email.getText().toString());
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Index of the bottom-bar item shown as selected while this fragment is visible.
        return 3;
    }


    /**
     * Rebuilds the rows from scratch. Each row's view tag stores "name---code", and the shared
     * click listener splits on "---" to recover both. Example: a tag "Blue---AB12" gives name
     * "Blue" and code "AB12".
     */
    private void addBaggageList(LinearLayout baggage_list, List<LuggageTagRegisterBean.TagAndRemarkEntity> mList) {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txtName[] = view.getTag().toString().split("---");
                clickDialogIos(mContext, txtName[0], txtName[1]);
            }
        };
        baggage_list.removeAllViews();
        // The default text sizes are read once from the first inflated row, then scaled by
        // returnTextSize and applied to every row.
        float fontSize = 0.0f;
        float fontSizeName = 0.0f;
        for (int i = 0; i < mList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_baggage_arrival_add_list, null);
            LinearLayout ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            IconFontTextView if_txt_icon = (IconFontTextView) view.findViewById(R.id.if_txt_icon);
            TextView txt_status = (TextView) view.findViewById(R.id.txt_status);
            txt_status.setVisibility(View.GONE);
            TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
            if (fontSize == 0.0f) {
                fontSize = if_txt_icon.getTextSize();
            }
            if (fontSizeName == 0.0f) {
                fontSizeName = txt_name.getTextSize();
            }
            txt_name.setText(mList.get(i).getTag_name());
            // The helper returns two strings, an icon type and a colour. The type picks the old or
            // new baggage icon, and the colour must be parseable by Color.parseColor.
            String[] color = CommonHKIA.returnBaggageIconAndColor(mContext, mList.get(i).getTag_code());
            if_txt_icon.setText(color[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD) ?
                    mContext.getString(R.string.icon_smart_baggage_old) :
                    mContext.getString(R.string.icon_smart_baggage_new));
            if_txt_icon.setTextColor(Color.parseColor(color[1]));
            if_txt_icon.setTextSize(CommonHKIA.returnTextSize(mContext, fontSize));
            txt_name.setTextSize(CommonHKIA.returnTextSize(mContext, fontSizeName));
            view.setTag(mList.get(i).getTag_name() + "---" + mList.get(i).getTag_code());
            view.setOnClickListener(onClickListener);
            baggage_list.addView(view);
            ViewGroup.LayoutParams layoutParams = ll_all.getLayoutParams();
            // The row width comes from the screen width. Example: a 1080px screen with
            // BAGGAGE_BIND_FLIGHT_COUNT 3 gives 1080 / 2.5 = 432px.
            layoutParams.width = (int) ((double) WindowManagerUtil.getScreenWidth(mContext) / ((CoreData.BAGGAGE_BIND_FLIGHT_COUNT) - 0.5));
        }
    }

    /**
     * Shows a detail dialog for one tag, with its icon and colour chosen as in the list, its name,
     * and its code after a localized label. The views are looked up after show(), and the close
     * area dismisses the dialog.
     */
    public void clickDialogIos(Context ctx, String name, String code) {
        CustomIOSDialog dialog = new CustomIOSDialog(ctx, R.style.customIOSDialog,
                R.layout.dialog_baggage_arrival_notice_tag);
        dialog.show();
        LinearLayout ll_close = (LinearLayout) dialog.findViewById(R.id.ll_close);
        IconFontTextView if_txt_icon = (IconFontTextView) dialog.findViewById(R.id.if_txt_icon);
        TextView txt_name = (TextView) dialog.findViewById(R.id.txt_name);
        TextView txt_id = (TextView) dialog.findViewById(R.id.txt_id);
        String[] color = CommonHKIA.returnBaggageIconAndColor(ctx, code);
        if_txt_icon.setText(color[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD) ?
                ctx.getString(R.string.icon_smart_baggage_old) :
                ctx.getString(R.string.icon_smart_baggage_new));
        if_txt_icon.setTextColor(Color.parseColor(color[1]));
        txt_name.setText(name);
        txt_id.setText(getString(R.string.baggage_found_tagId) + code);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }
}
