/*
 * Runs the screen where a user types the four-character code sent to their email to register
 * baggage tags for arrival notices, and sends it as soon as four characters are entered. The
 * arguments put the flow type into the shared CoreData.TYPE and supply the email and the tag list.
 * A tag passed in tag_Code and tag_Name is added to that list before the view is built. A Timer
 * ticks once a second and posts to a main-thread Handler, which runs the resend countdown and
 * locks the resend link until it ends. Depending on the server reply and stored flags, the screen
 * either rebuilds the fragment stack onto Home, or starts chained requests for flight detail, tag
 * list, bookmarking, tag reset and flight binding, where failures show a dialog that leads to the
 * baggage list.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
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
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageToNewDeviceObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageValidNameResponse;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageVerificationAndSubscriptionResponse;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.LuggageTagRegisterBean;
import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every method casts mContext to MainActivity, so this fragment has to be hosted by that activity.
 * Server calls run through Retrofit enqueue, so their callbacks arrive later on the main thread,
 * possibly after the user has left the screen.
 */
public class BaggageArrivalVerificationFragment extends _AbstractFragment {
    /**
     * Message what codes that the countdown TimerTask posts to handler. START carries the
     * remaining seconds in obj, while END carries nothing and unlocks the resend link.
     */
    final int COUNTDOWN_START = 1;
    final int COUNTDOWN_END = 2;
    final int reSendSeconds = 30; //重发倒计时
    /**
     * afterTextChanged trims text longer than this, but the submit check there compares against a
     * literal 4, so the two values have to change together.
     */
    final int MAXNUMBER = 4; //最大长度
    View rootView;
    Context mContext;
    LinearLayout ll_all;
    CustomEditText edt_verification_code;
    TextView txt_resend , txt_tips;
    /**
     * Created lazily by countDown. It is set back to null when the countdown ends, after a
     * successful verification and in onDestroy. Because a cancelled java.util.Timer cannot
     * schedule again, the null checks let the next countDown build a fresh Timer.
     */
    Timer mTimer;
    /**
     * Seconds left in the countdown. Only the TimerTask reads and decrements it. Each tick copies
     * the current value into the message, so the handler never reads this field directly.
     */
    int temp;
    /**
     * Tick interval in milliseconds passed to Timer.schedule as the period, so with reSendSeconds
     * at 30 the countdown lasts about 30 seconds.
     */
    int reSendPeriod = 1000; //重发
    /**
     * False while the countdown runs and true after COUNTDOWN_END. The resend click listener does
     * nothing while it is false. It starts false, so no resend is possible before the first
     * countdown finishes.
     */
    boolean isReSend;
    boolean isEdtMsg;
    /**
     * Set in onCreateView: true only when a bean exists and already has a tag list that the passed
     * tag can be appended to.
     */
    boolean isExist;
    boolean isTrimming; //删除多余内容时不提交

    //Tag Name And Code
    String tag_Code,tag_Name;//从二维码传过来的参数
    String email;

    /**
     * Holds the CharSequence handed to beforeTextChanged. afterTextChanged checks its length
     * against MAXNUMBER to decide whether to trim.
     */
    CharSequence tempCS; //限制最大长度
    /**
     * The cursor range read after each change. It locates the character to delete when the text is
     * too long and restores the cursor afterwards.
     */
    int selectionStart;
    int selectionEnd;

    /**
     * Starts from the Bean argument, or from an empty bean. Its tag list becomes tag_info in the
     * verify and resend requests, and its email is used whenever the email argument is blank.
     */
    LuggageTagRegisterBean mBean;//上个页面传过来值
    /**
     * The single tag entry built from tag_Code and tag_Name, only when both are non-blank.
     */
    LuggageTagRegisterBean.TagAndRemarkEntity tagBean;
    /**
     * Used as the tag list of a freshly created bean when the incoming bean has no list to append
     * to.
     */
    List<LuggageTagRegisterBean.TagAndRemarkEntity> tagBeans = new ArrayList<>();//当获取的tag_Code不存在时新建集合处理

    /**
     * Set by getFlightDetail. bindFlight, canBookmarkFlight, setMonitoring and BookmarkFlight all
     * read fields from it, so they depend on an earlier successful flight detail reply.
     */
    FlightDetailResponseObject flightDetailResponseObject;
    /**
     * Replaced by the getTagList response body. bindFlight reads its tag_info groups, so the tag
     * list must be loaded before binding.
     */
    BaggageSetupObject mTagListBean = new BaggageSetupObject();

    /**
     * Tells the base fragment which top bar to show: the baggage bar with back and close.
     */
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_BACK_CLOSE;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 4;
    }

    Handler updateContentHandler;

    Runnable updateContentRunnable;

    public BaggageArrivalVerificationFragment() {
    }

    /**
     * Created on the thread that builds the fragment, which is the main thread, so messages from
     * the Timer thread reach the views safely here. The isAdded checks skip updates once the
     * fragment is detached, because getString needs an attached fragment.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_START: //进行计时
                    isReSend = false;
                    if (isAdded()){
                        // Example: with obj 12 the label shows the resend text followed by 12 and
                        // the seconds suffix in brackets, drawn in the waiting colour.
                        txt_resend.setText(mContext.getResources().getString(R.string.baggage_verification_resend) + "(" + msg.obj + getString(R.string.baggage_verification_sec) + ")");
                        txt_resend.setTextColor(mContext.getResources().getColor(R.color.baggage_verification_code_wait));
                    }
                    break;
                case COUNTDOWN_END:  //结束计时
                    isReSend = true;
                    if (isAdded()){
                        txt_resend.setText(mContext.getResources().getString(R.string.baggage_verification_resend));
                        txt_resend.setTextColor(mContext.getResources().getColor(R.color.baggage_tag_register_bar_blue));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Caches the host activity as mContext. Later calls such as findView, the Handler and every
     * request rely on this having run before onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_verification, container, false);
        // Writes the flow type into the static CoreData.TYPE. setListener compares it with
        // Transfer and sendCode compares it with First, so the Type argument is expected to be
        // present.
        CoreData.TYPE = getArguments().getString("Type");//判断类型
        // Without a serialized bean an empty one is created. Otherwise the JSON string in the Bean
        // argument is parsed into a LuggageTagRegisterBean.
        if (getArguments().getString("Bean") == null){
            mBean = new LuggageTagRegisterBean();
        }
        else if (getArguments().getString("Bean") != null){
            mBean = GsonUtil.jsonToBean(getArguments().getString("Bean") , LuggageTagRegisterBean.class);
        }
        // The email is kept only when the argument is present. Elsewhere a blank email falls back
        // to mBean.getEmail().
        if (getArguments().getString("Email") != null){
            email = getArguments().getString("Email");
        }
        tag_Code = getArguments().getString("tag_Code");
        tag_Name = getArguments().getString("tag_Name");

        // Only when both tag arguments are non-blank is one new entry built and merged into the
        // bean's tag list. Otherwise the bean is left as it arrived.
        if (!StringUtils.isBlank(tag_Code) && !StringUtils.isBlank(tag_Name)){ //二维码新增tag
            // TagAndRemarkEntity is a non-static inner class, so building it needs an outer
            // LuggageTagRegisterBean instance, hence the outer.new syntax.
            tagBean = new LuggageTagRegisterBean().new TagAndRemarkEntity();
            tagBean.setTag_name(tag_Name);
            tagBean.setTag_code(tag_Code);
            if (mBean != null){
                if (mBean.getTagAndRemark() != null){
                    isExist = true;
                }
                else{
                    isExist = false;
                }
            }
            else{
                isExist = false;
            }
            // Example: a bean that arrived with two tags ends up with three. A bean with a null
            // list is replaced by a new bean whose list holds just this tag, so the other fields
            // of the old bean are not carried over.
            if (isExist){
                mBean.getTagAndRemark().add(tagBean); //新增tag值
            }
            else{
                mBean = new LuggageTagRegisterBean();
                tagBeans.add(tagBean); //新增tag值
                mBean.setTagAndRemark(tagBeans);
            }
        }

        // Order matters here. findView binds the views that init and setListener read, and
        // countDown's handler writes to txt_resend, so the views must exist first. The countdown
        // starts as soon as the screen opens.
        findView(rootView);
        init();
        setListener();
        countDown();

        SharedPreferencesUtils.setBaggageSetupSelect(mContext, new ArrayList<>());//登录后清空setup选中
        return rootView;
    }

    /**
     * Records whether the field already holds text when the screen opens, using the same flag that
     * the watcher later updates.
     */
    private void init(){
        if (StringUtils.isBlank(edt_verification_code.getText().toString())){
            isEdtMsg = false;
        }
        else{
            isEdtMsg = true;
        }
    }

    private void setListener(){
        // The shared emoji filter is applied before the watcher is added, so filtered characters
        // never reach the length and submit checks.
        edt_verification_code.setFilters(new InputFilter[]{CommonHKIA.EMOJI_FILTER});
        edt_verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The CharSequence is kept so afterTextChanged can compare its length with
                // MAXNUMBER.
                tempCS = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = edt_verification_code.getSelectionStart();// 光标开始位置
                selectionEnd = edt_verification_code.getSelectionEnd();// 光标结束位置
                // The flag is true only for exactly four characters, and both empty and partial
                // input clear it.
                if (!TextUtils.isEmpty(s.toString()) && edt_verification_code.getText().length() == 4 ){
                    isEdtMsg = true;
                }
                else{
                    isEdtMsg = false;
                }
                // When the text is longer than MAXNUMBER, the character before the cursor through
                // the end of the selection is deleted and the cursor is put back. isTrimming is
                // raised during this rewrite because setText calls this watcher again.
                if (tempCS.length() > MAXNUMBER) {
                    isTrimming = true;
                    s.delete(selectionStart - 1, selectionEnd);//超出范围删除多余内容
                    int tempSelection = selectionStart;//定位光标位置
                    edt_verification_code.setText(s);
                    edt_verification_code.setSelection(tempSelection);
                    isTrimming = false;
                }
                // Reaching 4 characters submits the code without a button press. This runs on
                // every change that leaves the length at 4. The nested calls made while the
                // trimming step above rewrites the text are skipped, so it is submitted once.
                if (s.length() == 4 && !isTrimming){
                    // The keyboard is closed before any dialog or request so it does not cover the
                    // confirmation or result dialogs.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_verification_code.getWindowToken(), 0); //强制隐藏键盘
                    // In the Transfer flow a confirmation dialog comes first: Yes sends the code
                    // through tagToNewDevice, and No removes this fragment through the activity.
                    // Every other type calls verificationAndSubscription at once.
                    if (CoreData.TYPE.equals("Transfer")){
                        CommonHKIA.showAlertDialog(mContext , getString(R.string.baggage_back_dialog) , getString(R.string.yes) ,  getString(R.string.no) , true , (dialog, which) -> {
                            dialog.cancel();
                            tagToNewDevice();
                        } , (dialog, which) -> {
                            dialog.cancel();
                            ((MainActivity) mContext).removeTopFragment();
                        } , false);
                    }
                    else{
                        verificationAndSubscription();
                    }
                }
            }
        });
        // Taps during the countdown are ignored. After it ends, each tap asks for a new code. A
        // successful send restarts the countdown, whose first tick sets isReSend back to false.
        txt_resend.setOnClickListener(view -> {
            if (isReSend){
                sendCode();
            }
        });
    }

    /**
     * Sends the typed code, push tokens and install id to the tagToNewDevice endpoint. On status 0
     * it may update the email link and then rebuilds the stack onto Home and the baggage list.
     * Other statuses show dialogs and leave the user on this screen.
     */
    final void tagToNewDevice(){
        // The cast to MainActivity happens inside try, so any exception while showing the loading
        // dialog is only logged and the request is still sent. The same pattern wraps every show
        // and close call below.
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/tagToNewDevice";
        Map<String,String> map = new HashMap<>();
        // The email argument wins. A blank one falls back to the email inside the bean.
        map.put("email" , StringUtils.isBlank(email) ? mBean.getEmail() : email);
        map.put("token" , SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("token_gcm" , SharedPreferencesUtils.getFcmToken(mContext));
        map.put("token_type" , "baidu");
        // device_id sends the same stored value as token.
        map.put("device_id"   , SharedPreferencesUtils.getBaiduUser(mContext) );
        map.put("lang" , LocaleManger.getCurrentLanguage(mContext , 0));
        map.put("new_device_id" , CoreData.INSTALLATION_ID);
        map.put("member_id" ,CoreData.ACCESS_MagentoId);
        map.put("verification_code" , edt_verification_code.getText().toString().trim());
        // member_email is added only when a login email is stored.
        if (!StringUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(mContext))){
            map.put("member_email" , SharedPreferencesUtils.getLoginEmail(mContext));
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BaggageToNewDeviceObject> result1 = apiInterface.BAGGAGE_BAGGAGE_TAGTONEWDEVICE(url , map);
        result1.enqueue(new Callback<BaggageToNewDeviceObject>() {
            @Override
            public void onResponse(Call<BaggageToNewDeviceObject> call, Response<BaggageToNewDeviceObject> response) {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                BaggageToNewDeviceObject baggageToNewDeviceObject = response.body();
                // With a null body, which Retrofit returns for a non-2xx reply, the method just
                // returns, after the loading dialog has already been closed.
                if (baggageToNewDeviceObject == null){
                    return;
                }
                // On status 0, updateEmail runs when no login email is stored, or when one is
                // stored but not confirmed, so only a confirmed login email skips it.
                if (baggageToNewDeviceObject.getStatus() == 0){
                    //登录成功
                    if (StringUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(mContext))){
                        updateEmail(); //更新邮箱关联
                    }
                    else if (!StringUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(mContext)) && (!SharedPreferencesUtils.isEmailComfirmed(mContext)) ){
                        updateEmail(); //更新邮箱关联
                    }
                    ((MainActivity) mContext).removeAllFragment();
                    // The stack is cleared and rebuilt with Home as the base fragment and the
                    // baggage list added above it.
                    HomeFragment homeFragment = new HomeFragment();
                    ((MainActivity) mContext).addBaseFragment(homeFragment);
                    ((MainActivity) mContext).addFragment(new BaggageArrivalListFragment());
                }
                else if (baggageToNewDeviceObject.getStatus() == 301){
                    // The invalid-code dialog's OK clears the field and reopens the keyboard. A
                    // new four-character entry then sends the code again.
                    CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_verification_invalid_code), mContext.getString(R.string.ok), "", false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    edt_verification_code.setText("");
                                    CommonHKIA.showSoftInputFromWindow(mContext, edt_verification_code);
                                }
                            }, null, false);
                }
                else if (baggageToNewDeviceObject.getStatus() == 704){
                    ((MainActivity) getActivity()).showCenterNewOneBtnDialog(getString(R.string.registration_email_registered) ,
                            getString(R.string.ok) , true , null);
                } else {
                    // Any other status shows the message from the server's result object, so that
                    // object is read without a null check.
                    CommonHKIA.showAlertDialog(mContext, baggageToNewDeviceObject.getResult().getMsg(), mContext.getString(R.string.ok), "", false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }, null, true);
                }
            }

            @Override
            public void onFailure(Call<BaggageToNewDeviceObject> call, Throwable t) {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Network or parsing failure: the loading dialog is closed and a fixed toast text
                // is shown, and the user stays on this screen.
                ToastUtil.showLongMsg(mContext , "tagToNewDevice请求失败" , false);
            }
        });
    }

    /**
     * Fire and forget: both callbacks are empty, so neither success nor failure changes anything
     * here. It uses the member API domain and passes CoreData.ACCESS_TOKEN as a separate argument
     * next to the form fields.
     */
    private void updateEmail(){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("lang", LocaleManger.getSparkingLanguage(mContext));
        parameters.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        parameters.put("device_id", CoreData.INSTALLATION_ID);
        parameters.put("email", StringUtils.isBlank(email) ? mBean.getEmail() : email);
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/updateEmail";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult> httpResultCall  = apiInterface.POST_SYNC_OR_CLEAN_Token(url , CoreData.ACCESS_TOKEN , parameters);
        httpResultCall.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {

            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {

            }
        });

    }

    /**
     * Sends the code along with the bean's tags to subscribe them. On status 0 it stops the
     * countdown and routes the user by stored flags. Status 301 and other replies with a message
     * show dialogs, while 628 lists the rejected tag codes.
     */
    final void verificationAndSubscription(){
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/verificationAndSubscription";
        Map<String,String> map = new HashMap<>();
        map.put("verification_code" , edt_verification_code.getText().toString().trim());
        map.put("email" , StringUtils.isBlank(email) ? mBean.getEmail() : email);
        map.put("device_id" ,SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("token" ,SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("token_gcm" ,SharedPreferencesUtils.getFcmToken(mContext));
        map.put("token_type" , "baidu");
        // tag_info is the JSON of the bean's tag list, including any tag added in onCreateView.
        map.put("tag_info" , GsonUtil.objectToJson(mBean.getTagAndRemark()));
        map.put("lang" , LocaleManger.getCurrentLanguage(mContext , 0));
        map.put("new_device_id" , CoreData.INSTALLATION_ID);
        map.put("member_id" ,CoreData.ACCESS_MagentoId);
        // Here member_email is gated on a stored access token. tagToNewDevice gates it on the
        // login email itself.
        if (!StringUtils.isEmpty(SharedPreferencesUtils.getAccessToken(mContext))){
            map.put("member_email" , SharedPreferencesUtils.getLoginEmail(mContext));
        }
        // This uses the activity's shared apiInterface rather than building one from ApiClient.
        Call<BaggageVerificationAndSubscriptionResponse> result = ((MainActivity)mContext).apiInterface.GET_BAGGAGE_VERIFICATIONANDSUBSCRIPTION(url , map);
        result.enqueue(new Callback<BaggageVerificationAndSubscriptionResponse>() {
            @Override
            public void onResponse(Call<BaggageVerificationAndSubscriptionResponse> call, Response<BaggageVerificationAndSubscriptionResponse> response) {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                BaggageVerificationAndSubscriptionResponse baggageVerificationAndSubscriptionResponse = response.body();
                // A null body only closes the loading dialog, and nothing else happens.
                if (baggageVerificationAndSubscriptionResponse != null){
                    // Routing on status 0 uses stored flags that getTagList also writes. With
                    // airline tags the user passes the notification check into getFlightDetail,
                    // other tags go to the baggage list, and no tags gives Home plus the
                    // completion screen.
                    if (baggageVerificationAndSubscriptionResponse.getStatus() == 0){
                        //auto login
                        if (StringUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(mContext))){
                            updateEmail(); //更新邮箱关联
                        }
                        else if (!StringUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(mContext)) && (!SharedPreferencesUtils.isEmailComfirmed(mContext)) ){
                            updateEmail(); //更新邮箱关联
                        }
                        //取消定时器
                        if (mTimer != null) {
                            // The countdown stops here so that no more ticks reach the handler
                            // after the stack has been replaced.
                            mTimer.cancel();
                            mTimer = null;
                        }
                        //返回Baggage界面
                        //判断是否有标签
                        if (SharedPreferencesUtils.getBaggageListDataIsHave(mContext)){
                            //判断是否是航空公司标签
                            if (SharedPreferencesUtils.getBaggageListDataIsAirline(mContext)){
                                checkNotificationPermissions();
                            }
                            else{
                                jumpToBaggageList();
                            }
                        }
                        else{
                            //跳转到Home界面
                            //去掉Transport，Pinned Place，Setting，DL而添加Home
                            ((MainActivity) mContext).removeAllFragment();
                            HomeFragment homeFragment = new HomeFragment();
                            ((MainActivity) mContext).addBaseFragment(homeFragment);
                            BaggageArrivalCompleteFragment baggageArrivalCompleteFragment = new BaggageArrivalCompleteFragment();
                            ((MainActivity) mContext).addFragment(baggageArrivalCompleteFragment);
                        }
                    }
                    else if (baggageVerificationAndSubscriptionResponse.getStatus() == 301){
                        // Same handling as in tagToNewDevice: OK clears the field and reopens the
                        // keyboard for a new code.
                        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_verification_invalid_code), mContext.getString(R.string.ok), "", false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        edt_verification_code.setText("");
                                        CommonHKIA.showSoftInputFromWindow(mContext, edt_verification_code);
                                    }
                                }, null, false);
                    }
                    else if (baggageVerificationAndSubscriptionResponse.getStatus() == 628){
                        // This status can carry tags in is_used and in is_lost. Each non-empty
                        // list opens its own dialog, so both dialogs can appear together.
                        if (baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_used().size() > 0){
                            //tag代码，多个tag','拼接
                            String showTagCode = "";
                            // A single code is shown as it is. For codes A1 and B2 the loop builds
                            // A1,B2, and the substring drops the trailing comma to leave A1,B2.
                            if (baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_used().size() == 1){
                                showTagCode = baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_used().get(0).getTag_code();
                            }
                            else{
                                for (int i = 0; i < baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_used().size(); i++) {
                                    showTagCode = showTagCode + baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_used().get(i).getTag_code() + ",";
                                }
                                showTagCode = showTagCode.substring(0 , showTagCode.length() - 1);
                            }

                            // The joined codes are put into the register string through
                            // String.format. The dialog only dismisses, and the field keeps its
                            // text.
                            CommonHKIA.showAlertDialog(mContext, String.format(getString(R.string.baggage_verification_register) , showTagCode), getString(R.string.ok), "", false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, false);
                        }
                        if (baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_lost().size() > 0){
                            //tag代码，多个tag','拼接
                            String showTagCode2 = "";
                            if (baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_lost().size() == 1){
                                showTagCode2 = baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_lost().get(0).getTag_code();
                            }
                            else{
                                for (int i = 0; i < baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_lost().size(); i++) {
                                    showTagCode2 = showTagCode2 + baggageVerificationAndSubscriptionResponse.getResult().getTags().getIs_lost().get(i).getTag_code() + ",";
                                }
                                showTagCode2 = showTagCode2.substring(0 , showTagCode2.length() - 1);
                            }
                            // The lost-tag message is the joined codes placed between two resource
                            // strings, not a format template.
                            CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_email_original1) + showTagCode2 + getString(R.string.baggage_email_original2), getString(R.string.ok), "", false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, false);
                        }
                    }else if(!StringUtils.isBlank(baggageVerificationAndSubscriptionResponse.getResult().getMsg())){
                        // Other statuses show the server message only when it is non-blank. A
                        // blank message leaves the screen as it is, with the code still in the
                        // field.
                        CommonHKIA.showAlertDialog(mContext, baggageVerificationAndSubscriptionResponse.getResult().getMsg(), getString(R.string.ok), "", false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaggageVerificationAndSubscriptionResponse> call, Throwable t) {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // The failure toast shows a fixed text. The Throwable is also printed, and the
                // field keeps the typed code.
                ToastUtil.showLongMsg(mContext , "verification请求失败" , false);
                t.printStackTrace();
            }
        });
    }

    /**
     * Asks the server to email a new code for the same email and tags. Status 0 restarts the
     * countdown. A 628 reply lists rejected tag codes as in verification, and any other status
     * goes through the shared error-code helper.
     */
    private void sendCode(){
        try {
            ((MainActivity)mContext).showLoadingDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/sendVerificationCode";
        Map<String,String> map = new HashMap<>();
        map.put("email" , StringUtils.isBlank(email) ? mBean.getEmail() : email);
        map.put("token" ,SharedPreferencesUtils.getBaiduUser(mContext));
        map.put("device_id"   , SharedPreferencesUtils.getBaiduUser(mContext) );
        map.put("new_device_id" ,CoreData.INSTALLATION_ID);
        map.put("member_id" ,CoreData.ACCESS_MagentoId);
        map.put("access_token" , CoreData.ACCESS_TOKEN);

        // An empty or missing tag list is passed to the serializer as null instead of as an empty
        // list.
        List<LuggageTagRegisterBean.TagAndRemarkEntity> data = new ArrayList<>();

        if (mBean.getTagAndRemark() == null || mBean.getTagAndRemark().size() == 0) {
            data = null;
        }
        else {
            data.addAll(mBean.getTagAndRemark());
        }
        map.put("tag_info" , GsonUtil.objectToJson(data));

        map.put("token_type" , "baidu");
        // have_register is false only in the First flow, and every other type sends true.
        map.put("have_register" , CoreData.TYPE.equals("First") ? "false" : "true");
        map.put("lang" , LocaleManger.getCurrentLanguage(mContext , 0));
        Call<BaggageValidNameResponse> result = ((MainActivity)mContext).apiInterface.GET_BAGGAGE_SENDCODE(url , map);
        result.enqueue(new Callback<BaggageValidNameResponse>() {
            @Override
            public void onResponse(Call<BaggageValidNameResponse> call, Response<BaggageValidNameResponse> response) {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                BaggageValidNameResponse baggageValidNameResponse = response.body();
                if (baggageValidNameResponse == null){
                    return;
                }

                // countDown finds mTimer null after the previous countdown ended and therefore
                // schedules on a new Timer.
                if (baggageValidNameResponse.getStatus() == 0){
                    countDown();
                }
                else if (baggageValidNameResponse.getStatus() == 628){
                    if (baggageValidNameResponse.getResult().getTags().getIs_used().size() > 0){
                        //tag代码，多个tag','拼接
                        String showTagCode = "";
                        if (baggageValidNameResponse.getResult().getTags().getIs_used().size() == 1){
                            showTagCode = baggageValidNameResponse.getResult().getTags().getIs_used().get(0).getTag_code();
                        }
                        else{
                            for (int i = 0; i < baggageValidNameResponse.getResult().getTags().getIs_used().size(); i++) {
                                showTagCode = showTagCode + baggageValidNameResponse.getResult().getTags().getIs_used().get(i).getTag_code() + ",";
                            }
                            showTagCode = showTagCode.substring(0 , showTagCode.length() - 1);
                        }
                        CommonHKIA.showAlertDialog(mContext, String.format(getString(R.string.baggage_verification_register) , showTagCode), getString(R.string.ok), "", false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, false);
                    }
                    if (baggageValidNameResponse.getResult().getTags().getIs_lost().size() > 0){
                        //tag代码，多个tag','拼接
                        String showTagCode2 = "";
                        if (baggageValidNameResponse.getResult().getTags().getIs_lost().size() == 1){
                            showTagCode2 = baggageValidNameResponse.getResult().getTags().getIs_lost().get(0).getTag_code();
                        }
                        else{
                            for (int i = 0; i < baggageValidNameResponse.getResult().getTags().getIs_lost().size(); i++) {
                                showTagCode2 = showTagCode2 + baggageValidNameResponse.getResult().getTags().getIs_lost().get(i).getTag_code() + ",";
                            }
                            showTagCode2 = showTagCode2.substring(0 , showTagCode2.length() - 1);
                        }
                        CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_email_original1) + showTagCode2 + getString(R.string.baggage_email_original2), getString(R.string.ok), "", false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, false);
                    }
                }
                else {
                    // Status codes other than 0 and 628 are turned into a message by the shared
                    // helper together with the server's text.
                    CommonHKIA.returnMsgForErrorCode(mContext, baggageValidNameResponse.getStatus(), baggageValidNameResponse.getResult().getMsg());
                }
            }
            @Override
            public void onFailure(Call<BaggageValidNameResponse> call, Throwable t) {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                ToastUtil.showLongMsg(mContext , "reSend请求失败" , false);
            }
        });
    }

    /**
     * Binds the views, fills the tip with the active email and opens the keyboard at once, so the
     * user can type without tapping the field.
     */
    private void findView(View rootView){
        ll_all = (LinearLayout) rootView.findViewById(R.id.ll_all);
        edt_verification_code = (CustomEditText) rootView.findViewById(R.id.edt_verification_code);//验证码输入框
        txt_resend = (TextView) rootView.findViewById(R.id.txt_resend);//重新发送验证码
        txt_tips = (TextView) rootView.findViewById(R.id.txt_tips);

        // The tip is a format string with the email put in. The same email is passed to
        // changeSearchContentStyle as the text to style, with 1 as its mode argument.
        String showTitle = String.format(mContext.getString(R.string.baggage_verification_tips) , StringUtils.isBlank(email) ? mBean.getEmail() : email);
        txt_tips.setText(CommonHKIA.changeSearchContentStyle(showTitle , StringUtils.isBlank(email) ? mBean.getEmail() : email, 1));
        CommonHKIA.changeViewSize(mContext , ll_all);

        //是否弹出键盘
        CommonHKIA.showSoftInputFromWindow(mContext , edt_verification_code);
    }

    /**
     * Schedules a task with no first delay that repeats every reSendPeriod ms. With 30 seconds,
     * ticks post 30, 29 down to 1 during the first 29 seconds. The tick at about 30 s finds temp
     * at 0, cancels the Timer and posts COUNTDOWN_END, which enables resend.
     */
    private void countDown(){
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // temp is reset to the full count on every call, so each resend starts again from 30.
        temp = this.reSendSeconds;
        mTimer.schedule( new TimerTask() {
            public void run(){
                if( temp > 0 ){
                    Message message = handler.obtainMessage();
                    message.what = COUNTDOWN_START;
                    message.obj = temp;
                    handler.sendMessage(message);
                }else{
                    // The task cancels its own Timer and clears the field, so the next countDown
                    // builds a new one.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    handler.sendEmptyMessage(COUNTDOWN_END);
                }
                // temp still drops to -1 after the last tick, but the Timer is already cancelled,
                // so the task does not run again.
                temp--;
            }
        } , 0 , reSendPeriod); //每秒执行一次，单位为毫秒
    }

    /**
     * Cancels the Timer so that its thread stops posting countdown messages once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Loads detail for the flight stored with the baggage list data. A flight whose baggage status
     * contains W leads back to the list through the landed message, and every other flight goes on
     * to getTagList. Bad replies and exceptions show the error dialog.
     */
    public void getFlightDetail(){
        // Returns early when onCreate has not stored a context yet, because every step below needs
        // it.
        if (mContext == null) {
            return;
        }
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            // If showing the loading dialog fails, the error dialog is shown too, but the request
            // below is still sent.
            showErrorDialog();
        }
        String params = "";
        // Flight number, language and flight id come from stored baggage list data. The request
        // object is encrypted and sent as a text/plain body of the form params= followed by the
        // encrypted string.
        params = EncryptionUtils.encryptFlightDetail(new FlightDetailRequestObject(SharedPreferencesUtils.getBaggageListDataFlightNo(mContext), LocaleManger.getCurrentLanguage(mContext, 1), SharedPreferencesUtils.getBaggageListDataFlightId(mContext)));
        String FlightDetailURL = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "params=" + params);
        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(FlightDetailURL, body);
        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                try {
                    if (response.body() != null) {
                        flightDetailResponseObject = response.body();
                        // resultCode 100 is the only value that continues, and any other shows the
                        // error dialog.
                        if (flightDetailResponseObject.result.resultCode.equals("100")) {
                            // The loading dialog is closed only on this branch. Confirming the
                            // dialog goes straight to the baggage list without any binding.
                            if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null && flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")){
                                try {
                                    ((MainActivity) mContext).closeLoadingDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //Landing Flight
                                CommonHKIA.showAlertDialog(mContext , mContext.getString(R.string.flight_laned) , mContext.getString(R.string.confrim) , "" , false , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        jumpToBaggageList();
                                        dialog.cancel();
                                    }
                                } , null ,  false);
                            }
                            else{
                                getTagList();
                            }
                        } else{
                            showErrorDialog();
                        }
                    }
                    else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                    // Any exception while reading the nested reply fields, such as a
                    // NullPointerException from a missing data or statusAndLocation, ends in the
                    // error dialog.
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

    /**
     * Fetches this device's tags, stores the airline and have-tags flags, and then opens the
     * bind-tag screen with the flight detail. It depends on flightDetailResponseObject already
     * being set.
     */
    private void getTagList(){
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
        }

        String URL = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id" ,CoreData.ACCESS_MagentoId);
        Call<BaggageSetupObject> serviceResponseCall = ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(URL, params);
        serviceResponseCall.enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                try {
                    // The whole body replaces mTagListBean, so a null body also clears any earlier
                    // list.
                    mTagListBean = response.body();
                }
                catch (Exception e){
                    showErrorDialog();
                    e.printStackTrace();
                }
                if (mTagListBean != null){
                    // On status 0 with tag_info present, both flags are stored and then the
                    // bind-tag screen is opened with the fetched flight detail and the fixed
                    // arguments shown. A missing tag_info shows the error dialog and returns
                    // before that.
                    if (mTagListBean.getStatus() == 0){
                        if (mTagListBean.getResult().getTag_info() != null){
                            // IsAirline is set when any airline group exists, and IsHave when
                            // either group is non-empty. Example: 0 airline and 2 other tags give
                            // IsAirline false and IsHave true.
                            int airLineTagSize = mTagListBean.getResult().getTag_info().getAirline().size();
                            int otherTagSize = mTagListBean.getResult().getTag_info().getOther().size();
                            //存储数据用于更新列表展示
                            if (airLineTagSize > 0){
                                SharedPreferencesUtils.setBaggageListDataIsAirline(mContext , true);
                            }
                            else{
                                SharedPreferencesUtils.setBaggageListDataIsAirline(mContext , false);
                            }
                            if (airLineTagSize <= 0 && otherTagSize <= 0){
                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext , false);
                            }
                            else{
                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext , true);
                            }
                        } else{
                            showErrorDialog();
                            return;
                        }
                        ((MainActivity)mContext).addFragment(BaggageArrivalBindTagFragment.newInstance(flightDetailResponseObject , "alert" , true , null, true));
                    }
                    else{
                        ((MainActivity) mContext).closeLoadingDialog();
                        showErrorDialog();
                    }
                }
                else{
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
     * Resets every tag for this device on the server and then calls bindFlight on status 0. Null
     * bodies, other statuses and failures show the error dialog. member_id is sent only when it is
     * non-empty.
     */
    private void reSetAllAirline(){
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String URL = Environment.DOMAIN_API_CMS() + "api/baggage/resetAllTag";
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }
        Call<BaggageResetObject> result = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_GET_RESETALL(URL, params);
        result.enqueue(new Callback<BaggageResetObject>() {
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
                        bindFlight();
                    }else{
                        showErrorDialog();
                    }
                }
                else{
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
     * Binds the flight from flightDetailResponseObject to tag codes taken from mTagListBean, then
     * goes to the baggage list on status 0. Both objects must already be loaded by getFlightDetail
     * and getTagList.
     */
    private void bindFlight(){
        try{
            ((MainActivity) mContext).showLoadingDialog();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        String URL = Environment.DOMAIN_API_CMS() + "api/baggage/bindFlight";
        List<String> tag_codes = new ArrayList<>();
        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> otherBeens = new ArrayList<>();
        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> airlineBeens = new ArrayList<>();
        otherBeens.addAll(mTagListBean.getResult().getTag_info().getOther());
        airlineBeens.addAll(mTagListBean.getResult().getTag_info().getAirline());
        // size is the count of other tags plus the tags of the first airline group only. Example:
        // 2 other tags and a first airline with 3 tags give size 5. Indexes 0 and 1 take other
        // codes, and 2 to 4 take airline list items 0 to 2.
        int size = 0;
        if (otherBeens.size() > 0) {
            size = size + otherBeens.size();
        }
        if (airlineBeens.size() > 0) {
            if (airlineBeens.get(0).getList().size() > 0) {
                size = size + airlineBeens.get(0).getList().size();
            }
        }
        //只默认选中第一个航空公司
        for (int j = 0; j < size; j++) {
            if (j < otherBeens.size()) {
                tag_codes.add(otherBeens.get(j).getTag_code());
            } else {
                tag_codes.add(airlineBeens.get(0).getList().get(j - otherBeens.size()).getTag_code());
            }
        }
        Map<String, String> params = new HashMap<>();
        // Flight number, record id and scheduled time come straight from the flight detail. The
        // date goes through DateUtils, and the tag codes are sent as a JSON array string.
        params.put("flight_no", flightDetailResponseObject.data.mainFlightNum);
        params.put("flight_id", flightDetailResponseObject.data.scheduledInfo.recordId);
        params.put("tags_code", GsonUtil.stringArrayToJsonArray(tag_codes).toString());
        params.put("scheduled_date", DateUtils.convertFlightDetailDateToBaggage(flightDetailResponseObject.data.date, mContext));
        params.put("scheduled_time", flightDetailResponseObject.data.scheduledInfo.time);
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }
        // The extra close argument is passed to the API method next to the URL. Any outcome other
        // than status 0 shows the error dialog.
        Call<BaggageBindObject> result = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_BIND_FLIGHT(URL, "close", params);
        result.enqueue(new Callback<BaggageBindObject>() {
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

    /**
     * Starts monitoring only when canBookmarkFlight returns 0. Results 1 to 3 choose the
     * cancelled, landed or departed message, which is shown after the loading dialog is closed,
     * and the dialog only dismisses.
     */
    public void handleBookmarkFlight(){
        int Finishreg = canBookmarkFlight();
        if(Finishreg == 0) {
            setMonitoring();
        }
        else{
            String FinishMsg = "";
            if(Finishreg == 1){
                FinishMsg = mContext.getString(R.string.flight_cancelled);
            }
            else if(Finishreg == 2){
                FinishMsg = mContext.getString(R.string.flight_laned);
            }
            else if(Finishreg == 3){
                FinishMsg = mContext.getString(R.string.flight_take_off);
            }
            try{
                ((MainActivity)mContext).closeLoadingDialog();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            CommonHKIA.showAlertDialog(mContext
                    , FinishMsg
                    , mContext.getString(R.string.confrim)
                    , "", false , new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, null , true);
        }
    }



    /**
     * Checks are made in order of precedence. A cancelled flight returns 1 even if other fields
     * match. A non-null baggage status code decides between 2 and 0. Only when that code is null
     * does the status text decide between 3 and 0.
     */
    public int canBookmarkFlight(){
        int temp = 0;  //0 OK
        if(Boolean.parseBoolean(flightDetailResponseObject.data.cancel)){
            temp = 1;
        }//cancel 1
        else {
            if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null) {
                if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")) {
                    temp = 2;
                }  //landed =2
            }
            else {
                // The status text is checked against two localized resource strings, so the result
                // follows the app's current language resources.
                if (flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_departed)) ||
                        flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_dep))) {
                     temp = 3;
                } //Departure =3
            }
        }
        return temp;
    }

    /**
     * Turns on flight monitoring in PMPMapSDK on a worker thread and then bookmarks the flight. It
     * always returns false. The real outcome arrives through flighthandler on failure, or through
     * BookmarkFlight on success.
     */
    public boolean setMonitoring() {
        PMPMapSDK.isEnableMonitoring(flightDetailResponseObject.data.scheduledInfo.recordId);
        // The no-argument Handler binds to the calling thread's Looper, so this method has to be
        // called on a thread that has one, such as the main thread, for the error dialog to run
        // there.
        final Handler flighthandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    showErrorDialog();
                }
            }
        };
        // The SDK call runs on a new plain Thread and not on the calling thread.
        new Thread() {
            @Override
            public void run() {
                // The flight date is converted from a day, abbreviated English month and year
                // pattern to year-month-day. If parsing fails, strDate stays empty and is still
                // passed on.
                SimpleDateFormat src = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                SimpleDateFormat dest = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String strDate = "";
                try {
                    strDate = dest.format(src.parse(flightDetailResponseObject.data.date));
                    LogUtils.debug("FlightDetailView" , "strDate 2: "+strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The direction is A when the arrival flag parses as true and D otherwise. The
                // push token is the FCM token when one is stored, and otherwise the value from
                // getBaiduUser.
                boolean temp = PMPMapSDK.setEnableMonitoring
                        (true, flightDetailResponseObject.data.gId, flightDetailResponseObject.data.scheduledInfo.recordId
                                , flightDetailResponseObject.data.mainFlightNum, flightDetailResponseObject.data.mainFlightNum
                                , strDate, flightDetailResponseObject.data.scheduledInfo.time
                                , Boolean.parseBoolean(flightDetailResponseObject.data.arrival) ? "A" : "D"
                                , "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(mContext)) ? SharedPreferencesUtils.getBaiduUser(mContext) : SharedPreferencesUtils.getFcmToken(mContext)  , "Android" , CoreData.INSTALLATION_ID , CoreData.ACCESS_MagentoId);
                // A false result sends what 1, which shows the error dialog through the handler. A
                // true result calls BookmarkFlight directly from this worker thread.
                if(!temp){
                    flighthandler.sendEmptyMessage(1);
                }
                else{
                    BookmarkFlight();
                }
            }
        }.start();
        return false;
    }

    /**
     * Enqueues RegLatestNotice first and then the flight subscription, so both requests run at the
     * same time. Only the subscription reply decides the next step: a local bookmark, then
     * reSetAllAirline, then bindFlight.
     */
    public void BookmarkFlight() {
        //BookmarkFlight
        RegLatestNotice();
        try{
            ((MainActivity)mContext).showLoadingDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        String params = "";
        // The subscription object made of push user, flight ids, member id and install id is
        // encrypted and sent as params= followed by the encrypted string.
        params = "params=" + EncryptionUtils.encryptFlightBookmark(new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(mContext), flightDetailResponseObject.data.gId, flightDetailResponseObject.data.localId, CoreData.ACCESS_MagentoId, CoreData.INSTALLATION_ID));

        String FlightDetailURL = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/subscriptFlight";

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
        Call<ResponseBody> call = ((MainActivity) mContext).apiInterface.BOOKMARK_FLIGHT(FlightDetailURL, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // The body is read once as a JSON array, and success means its first
                        // element prints as 1. Example: [1] or ["1"] pass, while [0] or [] show
                        // the error dialog.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        if (jsonArray != null) {
                            if (jsonArray.length() != 0 ) {
                                if ("1".equals(jsonArray.get(0).toString())) {
                                    // The flight is saved locally as a bookmark before the tag
                                    // reset and binding start, so it stays saved even if those
                                    // later steps fail.
                                    FlightBookmarkDB.Bookmark(flightDetailResponseObject, mContext);
                                    reSetAllAirline();
                                }else{
                                    showErrorDialog();
                                }
                            }else{
                                showErrorDialog();
                            }
                        }else{
                            showErrorDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }else{
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showErrorDialog();
            }
        });
    }

    /**
     * Registers this device for the general latest-notice push, using push ids, OS release,
     * language and member data encrypted into params. A reply whose first element is 1 enables the
     * stored push flag and SDK notifications.
     */
    public void RegLatestNotice() {
        //Reg Common/Latest Notice
        String params = "";
        params = "params=" + EncryptionUtils.encryptPushSetting(new PushSettingObject(SharedPreferencesUtils.getBaiduUserId(mContext), SharedPreferencesUtils.getBaiduUser(mContext), CoreData.BAIDU_DT, Build.VERSION.RELEASE, LocaleManger.getCurrentLanguage(mContext, 1), SharedPreferencesUtils.getFcmToken(mContext), CoreData.ACCESS_MagentoId, CoreData.INSTALLATION_ID));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
        try{
            ((MainActivity)mContext).showLoadingDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        String FlightDetailURL = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/regFlightNotification";
        Call<ResponseBody> call = ((MainActivity) mContext).apiInterface.REG_LATEST_FLIGHT_NOTICE(FlightDetailURL, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        if (jsonArray != null) {
                            if (jsonArray.length() != 0 ) {
                                if ("1".equals(jsonArray.get(0).toString())) {
                                    //Success
                                    SharedPreferencesUtils.setAllowReceiveLatestPush(mContext, true);
                                    // The stored preference and the SDK notification switch are
                                    // both turned on, and only after a success reply.
                                    PMPMapSDK.setEnableNotification(true);
                                }else{
                                    showErrorDialog();
                                }
                            }else{
                                showErrorDialog();
                            }
                        }else{
                            showErrorDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }else{
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showErrorDialog();
            }
        });
    }

    /**
     * The shared failure path: it closes the loading dialog and shows the bind-failed message, and
     * confirming goes to the baggage list. It calls getString, so the fragment has to still be
     * attached when a late callback reaches it.
     */
    private void showErrorDialog(){
        try{
            ((MainActivity) mContext).closeLoadingDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        CommonHKIA.showAlertDialog(mContext , getString(R.string.baggage_setup_bind_failed) , mContext.getString(R.string.confrim) , "" , false , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpToBaggageList();
                dialog.cancel();
            }
        } , null ,  false);
    }

    /**
     * Clears all fragments, adds Home as the base fragment and puts a new baggage list on top.
     * Confirming the error and landed dialogs and the success paths end here.
     */
    private void jumpToBaggageList(){
        //去掉Transport，Pinned Place，Setting，DL而添加Home
        ((MainActivity) mContext).removeAllFragment();
        HomeFragment homeFragment = new HomeFragment();
        ((MainActivity) mContext).addBaseFragment(homeFragment);
        BaggageArrivalListFragment baggageArrivalListFragment = new BaggageArrivalListFragment();
        ((MainActivity) mContext).addFragment(baggageArrivalListFragment);
    }

    //检查通知权限是否被开启
    private void checkNotificationPermissions(){
        // Reads the app-wide notification setting through NotificationManagerCompat. Only when it
        // is on does the flight detail chain start, and otherwise the user is asked to open
        // settings.
        boolean isEnabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        if (isEnabled) {
            getFlightDetail();
        }
        else{
            showNotificationPermissionsGoToSetting();
        }


    }

    //提示开启通知
    private void showNotificationPermissionsGoToSetting(){
        // The first button, labelled cancel, goes to the baggage list. The second opens the system
        // settings and queues a follow-up check.
        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_dialog_notification),
                mContext.getString(R.string.cancel),
                mContext.getString(R.string.scanner_to_setting),true,
                (dialog, which) -> {
                    dialog.cancel();
                    jumpToBaggageList();
                }, (dialog, which) -> {
                    dialog.cancel();
                    goToSetting();
                    // This dialog is shown right after the settings activity starts, so it is
                    // waiting when the user comes back.
                    showNotificationPermissionsAlreadyTurn();
                }, false);
    }

    //已开启通知确认or检查
    private void showNotificationPermissionsAlreadyTurn(){
        // Confirming checks the setting again: if it is on now, the flight detail chain starts,
        // and if not, the settings prompt is shown again, which can repeat as often as needed.
        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_dialog_notification_turn)
                , getString(R.string.baggage_dialog_notification_turn_yes),"", false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        boolean isEnabledNow = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
                        if (isEnabledNow){
                            getFlightDetail();
                        }
                        else{
                            showNotificationPermissionsGoToSetting();
                        }
                    }
                }, null, false);
    }

    //系统通知设置页面
    private void goToSetting(){
        // Opens this app's page in system settings through the application details action, with a
        // package URI built from the app's own package name.
        Intent mIntent = new Intent();
        mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        mIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(mIntent);
    }

}
