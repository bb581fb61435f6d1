/*
 * Lets the user give a nickname to a scanned baggage tag, gather more tags through repeated scans,
 * and subscribe them for arrival notices. The confirm button opens a dialog. One path sends the
 * user to the scanner, where setData stores the current tag in mBeans and shows the new code. The
 * other path runs validName, which branches on CoreData.TYPE into the email or verification
 * screens or into memberSubscriptionTag. After a subscription that involves airline tags, the
 * chain is the notification check, then getFlightDetail, then getTagList. A separate chain,
 * handleBookmarkFlight → setMonitoring → BookmarkFlight → reSetAllAirline → bindFlight, reads the
 * flightDetailResponseObject and mTagListBean fields those calls fill. The static flags isEdtMsg
 * and isSecondScan connect the remark watcher to the confirm button and to scan results, and every
 * failure in the flight chain ends in showErrorDialog.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.BaggageArrivalNotice.Adapter.BaggageArrivalRegisterAdapter;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.GsonUtil;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.ToastUtil;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageBindObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageResetObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageValidNameResponse;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageVerificationAndSubscriptionResponse;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.LuggageTagRegisterBean;
import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新增/编辑页面
 */

public class BaggageArrivalAddTagFragment extends _AbstractFragment implements ScannerFragment.ScanTagCodeResultCallback {
    /**
     * Inflated view kept across onCreateView calls, so returning to this fragment reuses the same
     * widgets and keeps the typed remark and the collected tag list.
     */
    View rootView;
    View view;
    LinearLayout ll_all;
    ListView lst_listView;
    BaggageArrivalRegisterAdapter mAdapter;

    /**
     * Registration payload whose tag list is sent as tag_info by memberSubscriptionTag and
     * sendCode, and passed as JSON to the email and verification screens.
     */
    LuggageTagRegisterBean mBean = new LuggageTagRegisterBean();
    /**
     * Tags gathered from earlier scans in this session. The adapter is built on this same list
     * instance, so adding to it and calling notifyDataSetChanged refreshes the list view.
     */
    List<LuggageTagRegisterBean.TagAndRemarkEntity> mBeans = new ArrayList<>();

    Context mContext;
    /**
     * True when the remark field holds non-blank text. Because it is static it is shared by every
     * instance; the watcher sets it and both the confirm click and its dialog handler read it.
     */
    static boolean isEdtMsg = false;
    static boolean isJump;
    /**
     * Static and shared across instances; setData sets it after a scan, and the next
     * afterTextChanged consumes it by clearing the remark.
     */
    static boolean isSecondScan = false; //判断是否是否需要清空注入文字编辑框内容
    static boolean isRepetition = false;

    private CustomEditText edt_remark;
    TextView txt_tag_id;
    TextView txt_confirm;

    /**
     * Entity most recently built by setBeanData; it is replaced on every call and also appended to
     * mBeans.
     */
    LuggageTagRegisterBean.TagAndRemarkEntity tagBean;

    @Override
    protected int setTopToolBar() {
        // Selects the back-style baggage top bar that the base fragment draws for this screen.
        return CoreData.TOPBAR_BAGGAGE_FOUND_BACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as mContext and cast to MainActivity throughout for dialogs
        // and fragment navigation, so this fragment expects to be hosted by MainActivity.
        mContext = getActivity();
    }

    /**
     * Email passed in by the caller; only the "Second" branch of validName copies it into mBean
     * before sendCode.
     */
    String email;
    /**
     * Code of the tag now shown; it starts as the "tag_code" argument and is shown in txt_tag_id
     * by init.
     */
    String tag_code = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and state are built only on the first call. Later calls return the cached view, so
        // init does not run again and the remark and list survive a back navigation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_found, null);
            // getArguments() must be non-null here; each missing key falls back to an empty string
            // so the later text and equals calls get a value.
            tag_code = (getArguments().getString("tag_code")) != null ? getArguments().getString("tag_code") : "";
            SharedPreferencesUtils.setBaggageScanDataEdit(mContext, tag_code);
            email = (getArguments().getString("email")) != null ? getArguments().getString("email") : "";
            // CoreData.TYPE is global static state. validName branches on "First" versus "Second",
            // and toScanBaggageFragment forwards it to the scanner.
            CoreData.TYPE = (getArguments().getString("type")) != null ? getArguments().getString("type") : "";
            findView(rootView);
            init();
            setListener();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        // Runs on every call, including reuse, so the keyboard opens for the remark field each
        // time the screen appears.
        CommonHKIA.showSoftInputFromWindow(mContext, edt_remark);
        return rootView;
    }

    private void init() {
        // Shows the initial tag code and starts with an empty remark. isEdtMsg is reset so the
        // confirm button begins in its inactive colour.
        txt_tag_id.setText(tag_code);
        edt_remark.setText("");
        isEdtMsg = false;
        setTxtBg();
    }


    private void setListener() {
        BaggageArrivalAddTagFragment fragment = this;
        // The fragment is kept in a local variable so the nested dialog lambdas can call its
        // private methods.
        txt_confirm.setOnClickListener(v -> {
            // Clicks are ignored until a non-blank remark exists; setTxtBg only changes the colour
            // and does not disable the view.
            if (!isEdtMsg) {
                return;
            }
            // Opens a two-button dialog. The first handler checks the nickname only locally and
            // goes on to scan another tag; the second checks it locally and then on the server
            // through validName.
            CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_dialog_got_another), getString(R.string.baggage_found_dialog_left), getString(R.string.baggage_found_dialog_right), true, ((dialog, which) -> {
                dialog.cancel();
                // The remark is read again here because it may have changed while the dialog was
                // open.
                if (!isEdtMsg) {
                    return;
                }
                //效验内容是否重复   type0:编号，1：名称
                if (!fragment.tagNameAndCodeIsExist(edt_remark.getText().toString(), 1)) {
                    // Reached only when no earlier tag in mBeans has this name. For example, with
                    // mBeans holding "Red" and the remark "Blue", the scanner opens; with the
                    // remark "Red", the repeat-name dialog is shown.
                    toScanBaggageFragment();
                } else {
                    CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_scan_nikename_repeat), mContext.getString(R.string.ok), "", false, ((dialog1, which1) -> {
                        dialog1.cancel();
                    }), null, true);
                }
            }), (dialog, which) -> {
                // The name is compared only with mBeans. A clash with names already on the server
                // is left to validName.
                dialog.cancel();
                //效验内容是否重复   type0:编号，1：名称
                if (!fragment.tagNameAndCodeIsExist(edt_remark.getText().toString(), 1)) {
                    validName();
                } else {
                    // A local name clash is reported through the shared error-code helper with an
                    // empty message, so the helper supplies the text for this code.
                    CommonHKIA.returnMsgForErrorCode(mContext, 603, "");
                }
            }, true);
        });

        // Emoji input is filtered out before the watcher is attached, so the watcher sees only
        // filtered text.
        edt_remark.setFilters(new InputFilter[]{CommonHKIA.EMOJI_FILTER});
        edt_remark.addTextChangedListener(mInputTextWatcher);
    }

    private void findView(View rootView) {
        view = rootView.findViewById(R.id.view);
        ll_all = rootView.findViewById(R.id.ll_all);
        lst_listView = rootView.findViewById(R.id.lst_listView);
        // The adapter wraps mBeans directly, so setBeanData's add needs only notifyDataSetChanged
        // to show up.
        mAdapter = new BaggageArrivalRegisterAdapter(mContext, mBeans, "Found");
        edt_remark = rootView.findViewById(R.id.edt_remark);
        txt_tag_id = rootView.findViewById(R.id.txt_tag_id);
        txt_confirm = rootView.findViewById(R.id.txt_confirm);

        lst_listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The list sits inside another layout, so its height is recomputed from its rows; setData
        // repeats this after each new tag.
        CommonHKIA.setListViewHeightBasedOnChildren(lst_listView);
        CommonHKIA.changeViewSize(mContext, ll_all);

    }

    /**
     * 备注输入监听
     */
    private TextWatcher mInputTextWatcher = new TextWatcher() {
        // Holds the full text captured in onTextChanged, so afterTextChanged can compare the
        // truncated value with it.
        private String temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Also fires for the programmatic setText calls below, so temp always reflects the
            // latest content, including "".
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The flag is cleared before setText because setText triggers this watcher again. The
            // nested call sees the flag false and does not loop. It sets temp to "", so the outer
            // call skips truncation, and isEdtMsg becomes false.
            if (isSecondScan) {
                isSecondScan = false;
                edt_remark.setText("");
            }

            // This runs after any clear, so it reflects the field's actual content, and the button
            // colour follows it.
            isEdtMsg = !StringUtils.isBlank(edt_remark.getText().toString());
            setTxtBg();

            if (!TextUtils.isEmpty(temp)) {
                // The remark is capped by getLimitSubstring with a limit of 14. When the result
                // differs from temp, it is written back and the caret moves to the end. The
                // re-entered watcher then finds str equal to temp and stops.
                String str = CommonHKIA.getLimitSubstring(temp, 14);
                if (!TextUtils.isEmpty(str) && !str.equals(temp)) {
                    edt_remark.setText(str);
                    edt_remark.setSelection(str.length());
                }
            }
        }
    };

    /**
     * 发送按钮状态设置
     */
    private void setTxtBg() {
        // Changes only the background colour; whether a click does anything is decided by isEdtMsg
        // in the click listener.
        if (!isEdtMsg) {
            txt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_found_done_not_data));
        } else {
            txt_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.baggage_found_done));
        }
    }

    /**
     * 客户存在该 nickname，返回错误提示
     * 校验昵称能否使用
     */
    private void validName() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new nickname is first in the list, followed by every name already in mBean, so the
        // server checks the whole set at once.
        List<String> strings = new ArrayList<>();
        strings.add(edt_remark.getText().toString());
        // mBean may not have a tag list yet, for example before any scan, and then only the new
        // name is sent.
        if (mBean != null && mBean.getTagAndRemark() != null) {
            for (int i = 0; i < mBean.getTagAndRemark().size(); i++) {
                strings.add(mBean.getTagAndRemark().get(i).getTag_name());
            }
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/validName";
        Map<String, String> params = new HashMap<>();
        // The names are sent as one JSON-array string in a single request parameter.
        params.put("tag_names", String.valueOf(GsonUtil.stringArrayToJsonArray(strings)));
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        Call<BaggageValidNameResponse> call = ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_SCAN_VALIDNAME(url, params);
        call.enqueue(new Callback<BaggageValidNameResponse>() {
            @Override
            public void onResponse(Call<BaggageValidNameResponse> call, Response<BaggageValidNameResponse> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaggageValidNameResponse baggageValidNameResponse = response.body();
                // An empty body ends the flow silently; the loading dialog has already been closed
                // above.
                if (baggageValidNameResponse == null) {
                    return;
                }
                // Status 0 means the names were accepted. Any other status is shown through
                // returnMsgForErrorCode with the server message.
                if (baggageValidNameResponse.getStatus() == 0) {
                    Bundle bundle = new Bundle();

                    // For a CoreData.TYPE other than "First" or "Second", a successful check leads
                    // nowhere.
                    if (CoreData.TYPE.equals("First")) {
                        //判断是否已经输入邮箱认证成功
                        if (SharedPreferencesUtils.isEmailComfirmed(mContext)) {
                            // In the "First" flow with a confirmed email, the shown tag and remark
                            // join mBean's list and are subscribed right away.
                            LuggageTagRegisterBean.TagAndRemarkEntity tagBean = new LuggageTagRegisterBean().new TagAndRemarkEntity();
                            tagBean.setTag_code(txt_tag_id.getText().toString());
                            tagBean.setTag_name(edt_remark.getText().toString());

                            if (mBean.getTagAndRemark() == null) {
                                List<LuggageTagRegisterBean.TagAndRemarkEntity> tagBeans = new ArrayList<>();
                                tagBeans.add(tagBean);
                                mBean.setTagAndRemark(tagBeans);
                            } else {
                                // contains relies on TagAndRemarkEntity's equality to avoid adding
                                // the same entry twice.
                                if (!mBean.getTagAndRemark().contains(tagBean)) {
                                    mBean.getTagAndRemark().add(tagBean);
                                }
                            }
                            memberSubscriptionTag();
                        } else {
                            // Without a confirmed email, the current tag is not yet in mBean. It
                            // goes to the email screen as separate tag_Code and tag_Name arguments
                            // next to the serialized bean.
                            BaggageArrivalSendEmailFragment fragment = new BaggageArrivalSendEmailFragment();
                            bundle.putString("Bean", GsonUtil.objectToJson(mBean));
                            bundle.putString("tag_Code", txt_tag_id.getText().toString());
                            bundle.putString("tag_Name", edt_remark.getText().toString());
                            fragment.setArguments(bundle);
                            ((MainActivity) mContext).addFragment(fragment);
                        }
                    } else if (CoreData.TYPE.equals("Second")) {
                        // The "Second" flow always adds the current tag to mBean and sets its
                        // email first, because sendCode reads both from mBean.
                        mBean.setEmail(email);
                        LuggageTagRegisterBean.TagAndRemarkEntity tagBean = new LuggageTagRegisterBean().new TagAndRemarkEntity();
                        tagBean.setTag_code(txt_tag_id.getText().toString());
                        tagBean.setTag_name(edt_remark.getText().toString());

                        if (mBean.getTagAndRemark() == null) {
                            List<LuggageTagRegisterBean.TagAndRemarkEntity> tagBeans = new ArrayList<>();
                            tagBeans.add(tagBean);
                            mBean.setTagAndRemark(tagBeans);
                        } else {
                            if (!mBean.getTagAndRemark().contains(tagBean)) {
                                mBean.getTagAndRemark().add(tagBean);
                            }
                        }
                        //查询用户是否已经邮箱认证
                        if (SharedPreferencesUtils.isEmailComfirmed(mContext)) {
                            // Skips the verification-code step when the stored state says the
                            // email is already confirmed.
                            memberSubscriptionTag();
                        } else {
                            sendCode();
                        }
                    }
                } else {
                    // Relies on getResult() being present for non-zero statuses so its message can
                    // be shown.
                    CommonHKIA.returnMsgForErrorCode(mContext, baggageValidNameResponse.getStatus(), baggageValidNameResponse.getResult().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaggageValidNameResponse> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 订阅tag
     */
    private void memberSubscriptionTag() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subscribes every tag in mBean's list for the logged-in member and device, sending tokens
        // and identifiers with the request.
        String url = Environment.DOMAIN_API_CMS() + "/api/baggage/memberSubscriptionTag";
        Map<String, String> params = new HashMap<>();
        params.put("member_id", CoreData.ACCESS_MagentoId);
        params.put("member_email", SharedPreferencesUtils.getLoginEmail(mContext));
        // tag_info is the JSON of the complete collected list, not only the latest tag.
        params.put("tag_info", GsonUtil.objectToJson(mBean.getTagAndRemark()));
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
        Call<BaggageVerificationAndSubscriptionResponse> call = ApiClient.getClient().create(ApiInterface.class).POST_MEMBER_SUBSCRIPTION_TAG(url, params);
        call.enqueue(new Callback<BaggageVerificationAndSubscriptionResponse>() {
            @Override
            public void onResponse(Call<BaggageVerificationAndSubscriptionResponse> call, Response<BaggageVerificationAndSubscriptionResponse> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaggageVerificationAndSubscriptionResponse memberSubscriptionTagResponse = response.body();
                // On success the next screen depends on locally stored list flags that getTagList
                // writes.
                if (memberSubscriptionTagResponse != null && memberSubscriptionTagResponse.getStatus() == 0) {
                    // With existing tags, airline tags first require the notification check before
                    // the flight-binding steps; without airline tags the user goes straight to the
                    // list.
                    if (SharedPreferencesUtils.getBaggageListDataIsHave(mContext)) {
                        if (SharedPreferencesUtils.getBaggageListDataIsAirline(mContext)) {
                            //有航空标签
                            checkNotificationPermissions();
                        } else {
                            jumpToBaggageList();
                        }
                    } else {
                        ((MainActivity) mContext).removeAllFragment();
                        // When no tag list was stored before, the back stack is rebuilt as Home
                        // with the completion screen on top rather than the list screen.
                        HomeFragment homeFragment = new HomeFragment();
                        ((MainActivity) mContext).addBaseFragment(homeFragment);
                        BaggageArrivalCompleteFragment baggageListFragment = new BaggageArrivalCompleteFragment();
                        ((MainActivity) mContext).addFragment(baggageListFragment);
                    }
                } else if (memberSubscriptionTagResponse != null && memberSubscriptionTagResponse.getResult() != null) {
                    // A null body, or a failure status without a result, closes the loading dialog
                    // and shows nothing.
                    CommonHKIA.returnMsgForErrorCode(mContext, memberSubscriptionTagResponse.getStatus(), memberSubscriptionTagResponse.getResult().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaggageVerificationAndSubscriptionResponse> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/sendVerificationCode";
        Map<String, String> params = new HashMap<>();
        // Sends the code to mBean's email. validName's "Second" branch sets this before calling
        // here.
        params.put("email", mBean.getEmail());
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("tag_info", GsonUtil.objectToJson(mBean.getTagAndRemark()));
        params.put("token_type", "baidu");
        params.put("have_register", "true");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);
        params.put("access_token", CoreData.ACCESS_TOKEN);
        Call<BaggageValidNameResponse> call = ((MainActivity) mContext).apiInterface.GET_BAGGAGE_SENDCODE(url, params);
        call.enqueue(new Callback<BaggageValidNameResponse>() {
            @Override
            public void onResponse(Call<BaggageValidNameResponse> call, Response<BaggageValidNameResponse> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaggageValidNameResponse baggageValidNameResponse = response.body();
                if (baggageValidNameResponse == null) {
                    return;
                }
                // Status 0 opens the verification screen with the serialized bean and type
                // "Second", so that screen continues the same registration.
                if (baggageValidNameResponse.getStatus() == 0) {
                    BaggageArrivalVerificationFragment verificationFragment = new BaggageArrivalVerificationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Bean", GsonUtil.objectToJson(mBean));
                    bundle.putString("Type", "Second");
                    verificationFragment.setArguments(bundle);
                    ((MainActivity) mContext).addFragment(verificationFragment);
                } else if (baggageValidNameResponse.getStatus() == 628) {
                    // For status 628 the result lists tags in is_used and is_lost, and each
                    // non-empty group gets its own dialog, so two dialogs can appear.
                    if (baggageValidNameResponse.getResult().getTags().getIs_used().size() > 0) {
                        String tagCodes = "";
                        if (baggageValidNameResponse.getResult().getTags().getIs_used().size() == 1) {
                            tagCodes = baggageValidNameResponse.getResult().getTags().getIs_used().get(0).getTag_code();
                        } else {
                            for (int i = 0; i < baggageValidNameResponse.getResult().getTags().getIs_used().size(); i++) {
                                tagCodes = tagCodes + baggageValidNameResponse.getResult().getTags().getIs_used().get(i).getTag_code() + ",";
                            }
                            // Joins several codes with commas and then drops the trailing one. For
                            // example, A1 and B2 build "A1,B2," and end as "A1,B2". A single code
                            // skips the loop and has no comma.
                            tagCodes = tagCodes.substring(0, tagCodes.length() - 1);
                        }

                        CommonHKIA.showAlertDialog(mContext, String.format(getString(R.string.baggage_verification_register), tagCodes),
                                getString(R.string.ok), "", false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, false);
                    }

                    // Same joining as above, for the is_lost group, with the codes placed between
                    // two message fragments.
                    if (baggageValidNameResponse.getResult().getTags().getIs_lost().size() > 0) {
                        String tagCodes = "";
                        if (baggageValidNameResponse.getResult().getTags().getIs_lost().size() == 1) {
                            tagCodes = baggageValidNameResponse.getResult().getTags().getIs_lost().get(0).getTag_code();
                        } else {
                            for (int i = 0; i < baggageValidNameResponse.getResult().getTags().getIs_lost().size(); i++) {
                                tagCodes = tagCodes + baggageValidNameResponse.getResult().getTags().getIs_lost().get(i).getTag_code() + ",";
                            }
                            tagCodes = tagCodes.substring(0, tagCodes.length() - 1);
                        }

                        CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_email_original1) + tagCodes + getString(R.string.baggage_email_original2),
                                getString(R.string.ok), "", false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, false);
                    }
                } else {
                    CommonHKIA.returnMsgForErrorCode(mContext, baggageValidNameResponse.getStatus(), baggageValidNameResponse.getResult().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaggageValidNameResponse> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A network failure closes the loading dialog and shows a long toast.
                ToastUtil.showLongMsg(mContext, "sendCode请求失败", false);
            }
        });
    }

    /**
     * With isLoading false, stores the tag now on screen (txt_tag_id plus remark) in mBeans and
     * persists the list. With true, it only returns mBean.
     */
    private LuggageTagRegisterBean setBeanData(boolean isLoading) {
        if (!isLoading) {
            LogUtils.debug("添加列表：","Tag_Name---" + edt_remark.getText().toString() + "\nTag_Code---" + txt_tag_id.getText().toString());
            // A new inner entity is created through a fresh outer bean because TagAndRemarkEntity
            // is a non-static inner class.
            tagBean = new LuggageTagRegisterBean().new TagAndRemarkEntity();
            tagBean.setTag_name(edt_remark.getText().toString());
            tagBean.setTag_code(txt_tag_id.getText().toString());
            // The same entity is added even if its code or name is already in mBeans; setData does
            // no duplicate check.
            mBeans.add(tagBean);
            SharedPreferencesUtils.setBaggageScanDataList(mContext, mBeans);
            // mBean now points at mBeans itself, so later additions to mBeans show up in mBean's
            // list.
            mBean.setTagAndRemark(mBeans);
        }
        return mBean;
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Index of the bottom-bar tab that the base fragment highlights while this screen is
        // visible.
        return 3;
    }

    public void toScanBaggageFragment() {
        Bundle bundle = new Bundle();
        // verificationType passes the current CoreData.TYPE to the scanner alongside the "Baggage"
        // scan type.
        bundle.putString("type", "Baggage");
        bundle.putString("verificationType", CoreData.TYPE);

        ScannerFragment scannerFragment = new ScannerFragment();
        scannerFragment.setArguments(bundle);
        // This fragment is set as the scanner's target with request code 1; the
        // ScanTagCodeResultCallback it implements receives the result.
        scannerFragment.setTargetFragment(this, 1);
        ((MainActivity) mContext).addFragment(scannerFragment);
    }

    @Override
    public void onScannerHaveResult(String resultValue) {
        // Removes the scanner from the top of the stack before handling the result, so this screen
        // is visible again.
        if (mContext != null) {
            ((MainActivity) mContext).removeTopFragment();
        }

        // A blank scan leaves the current tag and the remark as they are.
        if (StringUtils.isBlank(resultValue)) {
            return;
        }

        // setData first stores the tag now on screen and then shows the new code.
        setData(resultValue);
    }

    private void setData(String resultValue) {
        LogUtils.debug("扫描结果：", resultValue);
        LogUtils.debug("txt_tag_id：", txt_tag_id.getText().toString());
        //不判断是否重复，扫描到的单号是否一致直接添加列表，且把其当前输入框内的备注名存储到SP
        LogUtils.debug("扫描结果判断：", "不重复！");

        // Order matters: the tag now on screen, with its remark, is saved before txt_tag_id is
        // overwritten. For example, code X with remark "Red" and a scan of Y adds {Red, X}, and Y
        // is then shown.
        setBeanData(false);
        mAdapter.notifyDataSetChanged();
        CommonHKIA.setListViewHeightBasedOnChildren(lst_listView);

        // The remark field is not touched here. It keeps the old text until the next change, which
        // the watcher turns into a clear.
        txt_tag_id.setText(resultValue);
        // The newly shown code is also stored in preferences, matching what onCreateView does for
        // the initial code.
        SharedPreferencesUtils.setBaggageScanDataEdit(mContext, resultValue);

        //当重新赋值txt_tag_id文本框内容，还需进行一步判断，这个是第二次扫描操作给txt_tag_id重新赋值，是不应该备注名也复用的
        isSecondScan = true;
        LogUtils.debug("扫描结果设置：","Tag_Code---" + txt_tag_id.getText().toString());

    }

    /**
     * 用来判断标签编号或名称是否已经存在
     */
    private boolean tagNameAndCodeIsExist(String resultValue, int type) {
        // A local variable that hides the static field of the same name; only the return value
        // carries the result.
        boolean isRepetition = false;
        if (type == 0) {    //type0:编号存在判断
            for (int i = 0; i < mBeans.size(); i++) {
                if (resultValue.equals(mBeans.get(i).getTag_code())) {
                    isRepetition = true;
                    break;
                }
            }
            // For codes, the tag now on screen also counts as existing, even when mBeans is empty.
            if (resultValue.equals(txt_tag_id.getText().toString())) {
                isRepetition = true;
            }
        } else if (type == 1) {   //type1:名称存在判断
            // For names, only earlier tags in mBeans are checked, not the current remark. Any type
            // other than 0 or 1 returns false.
            for (int i = 0; i < mBeans.size(); i++) {
                if (resultValue.equals(mBeans.get(i).getTag_name())) {
                    isRepetition = true;
                    break;
                }
            }
        }
        return isRepetition;
    }

    /**
     * Filled by getFlightDetail. canBookmarkFlight, setMonitoring, BookmarkFlight and bindFlight
     * all dereference it, so it must be loaded before they run.
     */
    FlightDetailResponseObject flightDetailResponseObject;
    /**
     * Filled by getTagList. bindFlight reads its tag_info and needs that response to have arrived.
     */
    BaggageSetupObject mTagListBean;

    private void checkNotificationPermissions() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        // With notifications enabled the flight-binding chain starts at once; otherwise the user
        // is sent toward system settings first.
        boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (isEnabled) {
            getFlightDetail();
        } else {
            showNotificationPermissionsGoToSetting();
        }
    }

    private void jumpToBaggageList() {
        ((MainActivity) mContext).removeAllFragment();
        // Every fragment is removed and Home becomes the base, so back from the list leads to Home
        // and not to this screen.
        HomeFragment homeFragment = new HomeFragment();
        ((MainActivity) mContext).addBaseFragment(homeFragment);
        BaggageArrivalListFragment baggageListFragment = new BaggageArrivalListFragment();
        ((MainActivity) mContext).addFragment(baggageListFragment);
    }

    /**
     * 获取标签列表，设置是否含有航空标签
     */
    private void getTagList() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
        }

        // Loads the user's tag groups to refresh the stored flags and then opens the bind-tag
        // screen for the loaded flight.
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);
        Call<BaggageSetupObject> call = ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(url, params);
        call.enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                try {
                    // The body is stored in the field because bindFlight reads it later.
                    mTagListBean = response.body();
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }
                if (mTagListBean != null) {
                    if (mTagListBean.getStatus() == 0) {

                        // Example: 0 airline tags and 2 other tags store isAirline false and
                        // isHave true; 0 and 0 store both as false.
                        int airline = 0;
                        int other = 0;
                        if (mTagListBean.getResult().getTag_info() != null) {
                            airline = mTagListBean.getResult().getTag_info().getAirline().size();
                            other = mTagListBean.getResult().getTag_info().getOther().size();

                            if (airline > 0) {
                                SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, true);
                            } else {
                                SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, false);
                            }
                            if (airline > 0 || other > 0) {
                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext, true);
                            } else {
                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                            }
                        } else {
                            showErrorDialog();
                        }

                        // 跳转界面
                        ((MainActivity) mContext).addFragment(BaggageArrivalBindTagFragment.newInstance(flightDetailResponseObject, "alert", true, null, true));
                    } else {
                        ((MainActivity) mContext).closeLoadingDialog();
                        // A non-zero status closes the loading dialog explicitly before showing
                        // the error, which also closes it.
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                showErrorDialog();
            }
        });
    }

    /**
     * 重置所有航空标签
     */
    private void reSetAllAirline() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/resetAllTag";
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        // member_id is sent only for a logged-in member; the same rule applies in bindFlight.
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }
        Call<BaggageResetObject> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_GET_RESETALL(url, params);
        call.enqueue(new Callback<BaggageResetObject>() {
            @Override
            public void onResponse(Call<BaggageResetObject> call, Response<BaggageResetObject> response) {
                BaggageResetObject baggageResetObject = null;
                try {
                    baggageResetObject = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                }
                if (baggageResetObject != null) {
                    if (baggageResetObject.getStatus() == 0) {
                        // Binding runs only after the reset succeeds, so the airline tags are
                        // cleared before they are bound to the flight.
                        bindFlight();
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<BaggageResetObject> call, Throwable t) {
                showErrorDialog();
            }
        });
    }

    /**
     * 航班绑定
     */
    private void bindFlight() {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/bindFlight";
        List<String> tagCodes = new ArrayList<>();
        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> otherEntityList = new ArrayList<>();
        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> airlineEntityList = new ArrayList<>();
        // Reads mTagListBean's groups; getTagList must have stored a successful response before
        // this runs.
        otherEntityList.addAll(mTagListBean.getResult().getTag_info().getOther());
        airlineEntityList.addAll(mTagListBean.getResult().getTag_info().getAirline());

        // cnt is all "other" tags plus the list of the first airline entry only. Later airline
        // entries are not counted.
        int cnt = 0;
        if (otherEntityList.size() > 0) {
            cnt += otherEntityList.size();
        }
        if (airlineEntityList.size() > 0) {
            if (airlineEntityList.get(0).getList().size() > 0) {
                cnt += airlineEntityList.get(0).getList().size();
            }
        }
        // Other codes come first, then airline codes. For example, others [O1,O2] and airline list
        // [A1] give cnt 3 and tagCodes [O1,O2,A1]; i 2 maps to airline index 2-2=0.
        for (int i = 0; i < cnt; i++) {
            if (i < otherEntityList.size()) {
                tagCodes.add(otherEntityList.get(i).getTag_code());
            } else {
                tagCodes.add(airlineEntityList.get(0).getList().get(i - otherEntityList.size()).getTag_code());
            }
        }

        Map<String, String> params = new HashMap<>();
        // Flight number, record id, date and scheduled time come from the stored flight detail;
        // the date is converted to the format this API expects.
        params.put("flight_no", flightDetailResponseObject.data.mainFlightNum);
        params.put("flight_id", flightDetailResponseObject.data.scheduledInfo.recordId);
        params.put("tags_code", GsonUtil.stringArrayToJsonArray(tagCodes).toString());
        params.put("scheduled_date", DateUtils.convertFlightDetailDateToBaggage(flightDetailResponseObject.data.date, mContext));
        params.put("scheduled_time", flightDetailResponseObject.data.scheduledInfo.time);
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }
        // The extra "close" argument goes to the bind call's declaration in ApiInterface.
        Call<BaggageBindObject> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_BIND_FLIGHT(url, "close", params);
        call.enqueue(new Callback<BaggageBindObject>() {
            @Override
            public void onResponse(Call<BaggageBindObject> call, Response<BaggageBindObject> response) {
                BaggageBindObject baggageBindObject = null;
                try {
                    baggageBindObject = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                }
                if (baggageBindObject != null) {
                    if (baggageBindObject.getStatus() == 0) {
                        // A successful bind ends the chain on the baggage list screen.
                        jumpToBaggageList();
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<BaggageBindObject> call, Throwable t) {
                showErrorDialog();
            }
        });
    }

    public void handleBookmarkFlight() {
        // 0 starts monitoring. 3, 2 and any other value each show a message and stop.
        int i = canBookmarkFlight();
        String msg;
        if (i == 0) {
            setMonitoring();
        } else {
            if (i == 3) {
                msg = mContext.getString(R.string.flight_take_off);
            } else if (i == 2) {
                msg = mContext.getString(R.string.flight_laned);
            } else {
                // Covers 1 (cancelled) and any other non-zero value.
                msg = mContext.getString(R.string.flight_cancelled);
            }
            try {
                ((MainActivity) mContext).closeLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            CommonHKIA.showAlertDialog(mContext, msg, mContext.getString(R.string.confrim), "", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }, null, true);
        }
    }

    public int canBookmarkFlight() {
        // The checks run in order, and cancellation wins: a flight flagged "true" returns 1
        // whatever its other status.
        boolean cancel = Boolean.parseBoolean(flightDetailResponseObject.data.cancel);
        if (cancel) {
            return 1;
        } else {
            // With a baggage status code present, only a code containing "W" returns 2; any other
            // code returns 0 without the departed check.
            if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null) {
                boolean laned = flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W");
                if (laned) {
                    return 2;
                }
            } else {
                // The departed check runs only when there is no baggage status code. It compares
                // the status with two localized strings, so the result depends on the app
                // language.
                if (flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_departed))
                        || flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_dep))) {
                    return 3;
                }
            }

        }
        return 0;
    }

    public boolean setMonitoring() {
        PMPMapSDK.isEnableMonitoring(flightDetailResponseObject.data.scheduledInfo.recordId);
        // The handler is created on the calling thread, so the error dialog is shown there even
        // though the monitoring call runs on a background thread.
        final Handler flighthandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    showErrorDialog();
                }
            }


        };
        new Thread() {
            public void run() {
                // Converts the flight date from day-abbreviated month-year in English to
                // year-month-day. If parsing fails, strDate stays "" and is still passed on.
                DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String strDate = "";
                try {
                    strDate = df2.format(df.parse(flightDetailResponseObject.data.date));
                    LogUtils.debug("FlightDetailView","strDate 2: "+ strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The direction is "A" when the arrival flag parses as true and "D" otherwise. The
                // push token is the FCM token, or the value from getBaiduUser when that token is
                // blank.
                boolean result = PMPMapSDK.setEnableMonitoring(true,
                        flightDetailResponseObject.data.gId,
                        flightDetailResponseObject.data.scheduledInfo.recordId,
                        flightDetailResponseObject.data.mainFlightNum,
                        flightDetailResponseObject.data.mainFlightNum,
                        strDate,
                        flightDetailResponseObject.data.scheduledInfo.time,
                        Boolean.parseBoolean(flightDetailResponseObject.data.arrival) ? "A" : "D",
                        "0",
                        StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(mContext)) ? SharedPreferencesUtils.getBaiduUser(mContext) : SharedPreferencesUtils.getFcmToken(mContext),
                        "Android",
                        CoreData.INSTALLATION_ID,
                        CoreData.ACCESS_MagentoId);
                // Failure reaches the UI only through message 1. On success BookmarkFlight is
                // called directly on this background thread.
                if (!result) {
                    flighthandler.sendEmptyMessage(1);
                } else {
                    BookmarkFlight();
                }

            }
        }.start();
        // Always returns false. The outcome of monitoring is known only inside the thread.
        return false;
    }

    public void BookmarkFlight() {
        // The push-registration request is started first and runs alongside the bookmark request,
        // and each shows the error dialog on its own failure.
        RegLatestNotice();
        SubscriptFlightObject subscriptFlightObject;

        subscriptFlightObject = new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(mContext),
                flightDetailResponseObject.data.gId,
                flightDetailResponseObject.data.localId,
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The request object is encrypted and sent as one text/plain body of the form
        // "params=<encrypted>".
        String encryptedparams = EncryptionUtils.encryptFlightBookmark(subscriptFlightObject);
        String result = "params=" + encryptedparams;
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), result);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/subscriptFlight";
        Call<ResponseBody> responseBodyCall = ((MainActivity) mContext).apiInterface.BOOKMARK_FLIGHT(url, body);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // The reply is a JSON array. Only a first element equal to "1" counts as
                        // success; an empty array or any other value shows the error dialog.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        if (jsonArray == null) {
                            showErrorDialog();
                        } else if (jsonArray.length() == 0) {
                            showErrorDialog();
                        } else if (jsonArray.get(0).toString().equals("1")) {
                            // On success the flight is saved locally and the airline reset starts,
                            // which leads on to bindFlight.
                            FlightBookmarkDB.Bookmark(flightDetailResponseObject, mContext);
                            reSetAllAirline();
                        } else {
                            showErrorDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showErrorDialog();
            }
        });

    }

    public void RegLatestNotice() {
        // Builds the push-settings payload from device and user identifiers, the OS release and
        // the app language.
        PushSettingObject pushSettingObject = new PushSettingObject(SharedPreferencesUtils.getBaiduUserId(mContext),
                SharedPreferencesUtils.getBaiduUser(mContext),
                CoreData.BAIDU_DT,
                Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(mContext, 1),
                SharedPreferencesUtils.getFcmToken(mContext),
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);
        String encryptedparams = EncryptionUtils.encryptPushSetting(pushSettingObject);
        String result = "params=" + encryptedparams;
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), result);
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/regFlightNotification";
        Call<ResponseBody> responseBodyCall = ((MainActivity) mContext).apiInterface.REG_LATEST_FLIGHT_NOTICE(url, body);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        if (jsonArray == null) {
                            showErrorDialog();
                        } else if (jsonArray.length() == 0) {
                            showErrorDialog();
                        } else if (jsonArray.get(0).toString().equals("1")) {
                            // On success, receiving the latest push is enabled both in preferences
                            // and in the map SDK.
                            SharedPreferencesUtils.setAllowReceiveLatestPush(mContext, true);
                            PMPMapSDK.setEnableNotification(true);
                        } else {
                            showErrorDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showErrorDialog();
            }
        });
    }

    private void showErrorDialog() {
        // Closes any loading dialog before showing the binding-failed message; confirming it
        // always ends on the baggage list.
        try {
            ((MainActivity) mContext).closeLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_setup_bind_failed), mContext.getString(R.string.confrim), "", false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpToBaggageList();
                dialog.cancel();
            }
        }, null, false);
    }

    public void getFlightDetail() {
        // Returns early when the fragment has no context, since every step below uses it.
        if (mContext == null)
            return;

        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
        }
        // The flight number and id come from preferences, not from this screen's arguments.
        FlightDetailRequestObject flightDetailRequestObject = new FlightDetailRequestObject(SharedPreferencesUtils.getBaggageListDataFlightNo(mContext), LocaleManger.getCurrentLanguage(mContext, 1), SharedPreferencesUtils.getBaggageListDataFlightId(mContext));

        String encryptedparams = EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);
        String result = "params=" + encryptedparams;
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), result);

        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";

        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(url, body);

        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {

                try {
                    if (response.body() != null) {

                        flightDetailResponseObject = response.body();
                        // Only result code "100" goes on. A baggage status containing "W" shows
                        // the landed message and returns to the list; any other status loads the
                        // tag list.
                        if (flightDetailResponseObject.result.resultCode.equals("100")) {
                            // A missing baggageStatusCode goes on to getTagList. A null elsewhere
                            // in this chain throws into the catch below and ends in showErrorDialog.
                            if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null
                                    && flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")) {
                                try {
                                    ((MainActivity) mContext).closeLoadingDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.flight_laned), mContext.getString(R.string.confrim), "", false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        jumpToBaggageList();
                                        dialog.cancel();
                                    }
                                }, null, false);
                            } else {
                                getTagList();
                            }
                        } else {
                            showErrorDialog();
                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                showErrorDialog();
            }
        });

    }

    private void showNotificationPermissionsGoToSetting() {
        BaggageArrivalAddTagFragment fragment = this;
        // The first handler abandons the flow for the list. The second opens app settings and then
        // shows a dialog that rechecks the permission.
        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_dialog_notification), mContext.getString(R.string.cancel), mContext.getString(R.string.scanner_to_setting), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                jumpToBaggageList();
            }
        }, (dialog, which) -> {
            dialog.cancel();
            fragment.goToSetting();
            // The recheck dialog is shown right after starting settings, so it is waiting when the
            // user comes back.
            fragment.showNotificationPermissionsAlreadyTurn();

        }, false);
    }

    private void goToSetting() {
        Intent localIntent = new Intent();
        // Opens the system details page for this app's package, where notifications can be turned
        // on.
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(localIntent);
    }

    private void showNotificationPermissionsAlreadyTurn() {
        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_dialog_notification_turn), getString(R.string.baggage_dialog_notification_turn_yes), "", false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Confirming rechecks the setting. If it is enabled the flow goes on to
                // getFlightDetail; if not, the settings prompt appears again, and this can repeat
                // until the user cancels.
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
                boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
                if (isEnabled) {
                    getFlightDetail();
                } else {
                    showNotificationPermissionsGoToSetting();
                }
            }
        }, null, false);
    }
}
