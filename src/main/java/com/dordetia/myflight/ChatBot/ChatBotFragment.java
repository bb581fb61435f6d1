/*
 * Runs a chat screen that sends the user's text to a remote chatbot service, shows each reply as
 * typed message bubbles and keeps a local history of both sides. Typed text, spoken text, template
 * buttons and quick-reply chips all reach sendMessage, which POSTs JSON. Each reply, or a built-in
 * timeout reply on error, is stored with sender "1" and split by sendCustomMsg into ChatBotHandler
 * messages; the what code picks the bubble type. Once storage permission is granted, loadData
 * replays stored rows one per 50 ms timer tick through the same handler, using historyIndex as the
 * cursor. A flight template button chains a flight detail lookup, a monitoring toggle, bookmark
 * server calls and baggage tag prompts.
 */
package com.dordetia.myflight.ChatBot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalBindTagFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base.SplashActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageResetObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.ChatBot.ChatBotRequestObject;
import com.dordetia.myflight.Utils.object.ChatBot.Message;
import com.dordetia.myflight.Utils.object.ChatBot.User;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingAudioMessageViewHolder;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingButtonTemplateMessageViewHolder;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingFlightTemplateMessageViewHolderNew;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingGenericTemplateMessageViewHolderNew;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingImageMessageViewHolder;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingVideoMessageViewHolder;
import com.dordetia.myflight.Utils.object.FlightDetailForChatBotRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.stfalcon.chatkit.commons.ButtonClickCallBack;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ItemClickCallBack;
import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaweizi.cornerslibrary.CornersProperty;
import com.xiaweizi.cornerslibrary.RoundCornersTransformation;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChatBotFragment extends _AbstractFragment implements MessageInput.InputListener,
        MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener {

    /**
     * Activity captured in onCreate. Every cast to MainActivity in this class goes through this
     * field or getActivity, so the fragment only works while MainActivity hosts it.
     */
    Context mContext;
    /**
     * Inflated once and then reused. onCreateView detaches it from its old parent rather than
     * inflating again, so the list, input and adapter survive when the view is recreated.
     */
    View rootView;

    /**
     * Overlay from R.id.view. loadData shows it while history is replayed, and case 8 hides it 500
     * ms after the last row.
     */
    View view;
    private MessagesList mMessageList;
    /**
     * Built in initAdapter. Every bubble, whether typed, replied or replayed, enters through
     * addToStart, so the newest item is always at the start of the list.
     */
    protected MessagesListAdapter<Message> mMessagesAdapter;
    private MessageInput mInput;
    private ImageLoader mImageLoader;
    /**
     * Created once in initAdapter and passed to the adapter. Template buttons call it with the
     * tapped button and, when there is one, its element.
     */
    private ButtonClickCallBack mClickCallBack;
    /**
     * Created once in initAdapter. Templates call it when the whole template is tapped rather than
     * one of its buttons.
     */
    private ItemClickCallBack mItemClickCallBack;
    /**
     * Replaced on every non-avatar image load. It carries the corner type and radius for that
     * load's Glide transformation.
     */
    CornersProperty cornersProperty;
    /**
     * Horizontal row of quick-reply chips. addQuickReplies fills it after each reply, and it is
     * hidden as soon as the user sends something.
     */
    private HorizontalScrollView sv_replies;
    /**
     * Created in onCreate. Network callbacks, worker threads and the replay timer all post through
     * it, so every adapter change runs on the main thread in arrival order.
     */
    private ChatBotHandler mHandler;
    /**
     * Number of rows in jsonArray, the upper bound for the replay cursor historyIndex.
     */
    int loadDataSize = 0;
    /**
     * Case 8 clears this flag while it reads a row and sets it again before the same call returns.
     */
    boolean loadComplete = true;
    /**
     * Assigned only after WRITE_EXTERNAL_STORAGE is granted. While it is null, no row is stored
     * and historyIndex is not advanced by live messages. onDestroy sets it back to null.
     */
    ChatBotHistoryMsgSQLiteHelper chatBotHistoryMsgSQLiteHelper = null;
    /**
     * Replay timer. stopTimer cancels it and sets it to null, so loadData builds a new one,
     * because a cancelled java.util.Timer cannot be scheduled again.
     */
    Timer timer;
    /**
     * Task that posts one what-8 message per tick. Like the timer, it is cancelled, set to null
     * and rebuilt, because a TimerTask can be scheduled only once.
     */
    TimerTask timerTask;
    /**
     * Rows returned by queryMsg. Case 8 reads each row as a JSON object with the keys date, json
     * and senderId.
     */
    JSONArray jsonArray;
    /**
     * Set by bookOrUnBook when the lookup returns result code "100". canBookmarkFlight,
     * setMonitoring, BookmarkFlight, UnBookmarkFlight and getTagList all read from it, so it must
     * be filled before any of them runs.
     */
    public FlightDetailResponseObject flightDetailResponseObject;

    /**
     * Tells _AbstractFragment which CoreData top-bar constant this screen uses.
     */
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_CHATBOT_BACK;
    }

    /**
     * Gives _AbstractFragment the bottom-bar index for this screen.
     */
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages and the timer do not
     * keep a destroyed fragment reachable. msg.what 1 to 7 match the Respond_Type codes
     * sendCustomMsg dispatches on, and 8 is a replay tick. For 1 to 7, msg.obj is one string of
     * fields joined by "-----", with the date first and the sender id third.
     */
    public static class ChatBotHandler extends Handler {
        private WeakReference<ChatBotFragment> ref;

        public ChatBotHandler(ChatBotFragment fragment) {
            ref = new WeakReference<>(fragment);
        }


        /**
         * Returns null once the fragment has been collected, or once onDestroy has cleared the
         * reference.
         */
        private Fragment get() {
            if (ref != null && ref.get() != null) {
                return ref.get();
            } else {
                return null;
            }
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A message arriving after the fragment is gone is dropped here, including replies
            // that were still in flight when the screen closed.
            if (get() != null) {
                ChatBotFragment f = ref.get();

                switch (msg.what) {
                    /*處理文字訊息邏輯*/
                    case 1:
                        // Text layout "date-----text-----sender". For example, "123-----Hi-----1"
                        // gives date "123", text "Hi" and User "1", which the adapter shows as
                        // incoming because its own id is "0".
                        String[] fields = ((String) msg.obj).split("-----");
                        f.mMessagesAdapter.addToStart(new Message(fields[0], getRandomId(), new User(fields[2]), fields[1], 1),
                                true);
                        break;
                    /*處理圖片訊息邏輯*/
                    case 2:
                        // Image layout "date-----url-----sender-----shape-----title". The limit -1
                        // keeps trailing empty strings, so an empty title still gives five entries
                        // and index 4 exists.
                        String[] imgFields = ((String) msg.obj).split("-----", -1);
                        Message messageImg = new Message(imgFields[0], getRandomId(), new User(imgFields[2]), null, 2);
                        messageImg.setImage(new Message.Image(imgFields[1], imgFields[3], imgFields[4]));
                        f.mMessagesAdapter.addToStart(messageImg, true);
                        break;

                    /*處理音頻訊息邏輯*/
                    case 3:
                        // Audio layout from sendCustomMsg: "date-----url---title--- -----sender".
                        // Splitting on "-----" gives "date", "url---title--- " and "sender".
                        String[] audioFields = ((String) msg.obj).split("-----");
                        String[] audioSubFields = audioFields[1].split("-----");
                        // Splitting "a.mp3---Tour--- " on "---" gives "a.mp3", "Tour" and " ". The
                        // space written by sendCustomMsg keeps the third piece from being dropped
                        // as a trailing empty string, so index 2 exists.
                        String[] audioUrlAndDuration = audioSubFields[0].split("---");
                        Message messageAudio = new Message(audioFields[0], getRandomId(), new User(audioFields[2]), null, 3);
                        messageAudio.setAudio(new Message.Audio(audioUrlAndDuration[0], audioUrlAndDuration[1], audioUrlAndDuration[2]));
                        f.mMessagesAdapter.addToStart(messageAudio, true);
                        break;

                    /*處理視頻訊息邏輯*/
                    case 4:
                        // Same layout and splitting as the audio case, but the three pieces go to
                        // a Message.Video.
                        String[] videoFields = ((String) msg.obj).split("-----");
                        String[] videoSubFields = videoFields[1].split("-----");
                        String[] videoUrlAndDuration = videoSubFields[0].split("---");
                        Message messageVideo = new Message(videoFields[0], getRandomId(), new User(videoFields[2]), null, 4);
                        messageVideo.setVideo(new Message.Video(videoUrlAndDuration[0], videoUrlAndDuration[1], videoUrlAndDuration[2]));
                        f.mMessagesAdapter.addToStart(messageVideo, true);
                        break;

                    /*處理多個GenericTemplate邏輯*/
                    case 5:
                        // Field 1 holds one RespondsBean that sendCustomMsg serialized with Gson.
                        // Only its elements list is kept on the type-5 bubble.
                        String[] genericTemplateFields = ((String) msg.obj).split("-----");
                        Gson gsonGeneric = new Gson();
                        String jsonGeneric = genericTemplateFields[1];
                        Type typeGeneric = new TypeToken<ChatBotRespondObject.RespondsBean>() {
                        }.getType();
                        ChatBotRespondObject.RespondsBean sampleGenericObject = gsonGeneric.fromJson(jsonGeneric, typeGeneric);
                        Message messageGeneric = new Message(genericTemplateFields[0], getRandomId(), new User(genericTemplateFields[2]), null, 5);
                        messageGeneric.setElementsBeans(sampleGenericObject.getElements());
                        f.mMessagesAdapter.addToStart(messageGeneric, true);
                        break;

                    /*處理多個FlightTemplate邏輯*/
                    case 6:
                        // Parsed the same way as case 5. Type 6 makes the adapter use the flight
                        // template holder instead of the generic one.
                        String[] flightTemplateFields = ((String) msg.obj).split("-----");
                        Gson gsonFlight = new Gson();
                        String jsonFlight = flightTemplateFields[1];
                        Type typeFlight = new TypeToken<ChatBotRespondObject.RespondsBean>() {
                        }.getType();
                        ChatBotRespondObject.RespondsBean sampleFlightObject = gsonFlight.fromJson(jsonFlight, typeFlight);
                        Message messageFlight = new Message(flightTemplateFields[0], getRandomId(), new User(flightTemplateFields[2]), null, 6);
                        messageFlight.setElementsBeans(sampleFlightObject.getElements());
                        f.mMessagesAdapter.addToStart(messageFlight, true);
                        break;

                    /*處理ButtonTemplate邏輯*/
                    case 7:
                        // Unlike cases 5 and 6, the whole RespondsBean is attached, so the button
                        // template holder sees more than the elements list.
                        String[] buttonTemplateFields = ((String) msg.obj).split("-----");
                        Gson gsonButtonTemplate = new Gson();
                        String jsonButtonTemplate = buttonTemplateFields[1];
                        Type typeButtonTemplate = new TypeToken<ChatBotRespondObject.RespondsBean>() {
                        }.getType();
                        ChatBotRespondObject.RespondsBean sampleButtonObject = gsonButtonTemplate.fromJson(jsonButtonTemplate, typeButtonTemplate);
                        Message messageButtonTemplate = new Message(buttonTemplateFields[0], getRandomId(), new User(buttonTemplateFields[2]), null, 7);
                        messageButtonTemplate.setRespondsBean(sampleButtonObject);
                        f.mMessagesAdapter.addToStart(messageButtonTemplate, true);
                        break;

                    /*逐筆載入歷史訊息*/
                    case 8:
                        // Case 8 runs once per timer tick, every 50 ms, and replays at most one
                        // stored row. f.historyIndex is the cursor and loadDataSize is the row count
                        // taken in loadData.
                        if (f.historyIndex < f.loadDataSize) {
                            // Reading at most one row per tick spreads the replay over time. With
                            // N rows, the replay takes roughly N × 50 ms plus the 10 ms start
                            // delay.
                            if (f.loadComplete) {
                                f.loadComplete = false;
                                try {
                                    // The cursor is advanced before the row is dispatched, so a
                                    // row whose senderId is neither "0" nor "1" is still used up
                                    // and skipped.
                                    JSONObject jsonObject = f.jsonArray.getJSONObject(f.historyIndex);
                                    f.historyIndex++;
                                    String date = jsonObject.optString("date");
                                    String json = jsonObject.optString("json");
                                    String senderId = jsonObject.optString("senderId");
                                    // A "0" row holds the user's plain text and is reposted as a
                                    // case-1 message. A "1" row holds a whole bot reply as JSON
                                    // and goes through sendCustomMsg exactly like a live reply,
                                    // which also redraws that reply's quick replies.
                                    if (senderId.equals("0")) {
                                        android.os.Message message = f.mHandler.obtainMessage();
                                        message.obj = date + "-----" + json + "-----0";
                                        message.what = 1;
                                        f.mHandler.sendMessage(message);
                                    } else if (senderId.equals("1")) {
                                        //call sendCustomMsg
                                        Gson gson = new Gson();
                                        ChatBotRespondObject sampleObject = gson.fromJson(json, ChatBotRespondObject.class);
                                        f.sendCustomMsg("1", date, sampleObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            f.loadComplete = true;

                        } else {
                            // The cursor has reached the row count taken in loadData. The timer is
                            // stopped so ticks end, and the overlay and loading dialog are removed
                            // 500 ms later. Bubble messages posted for the last rows are already
                            // queued on this handler ahead of the delayed runnable.
                            f.stopTimer();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    f.view.setVisibility(View.GONE);
                                    try {
                                        ((MainActivity) f.mContext).closeLoadingDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is created here, before onCreateView runs, so the timer and callbacks
        // started from the view always find it set.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHandler = new ChatBotHandler(ChatBotFragment.this);
    }

    /**
     * Asks for both storage permissions, and RxPermissions emits one Permission for each name.
     * Only a grant of WRITE_EXTERNAL_STORAGE opens the history database and runs loadData. If
     * write is denied, the chat still works, but nothing is stored and no welcome message is sent.
     */
    private void requestPermissions(Context context) {
        RxPermissions rxPermissions = new RxPermissions((MainActivity) context);
        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // The grant can arrive after the user has left, so history is
                                // loaded only while notFinish() holds and the fragment is still
                                // added.
                                if (notFinish() && isAdded()) {
                                    chatBotHistoryMsgSQLiteHelper = ChatBotHistoryMsgSQLiteHelper.getInstance(context.getApplicationContext());
                                    loadData();
                                }
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                        } else {
                            // Denied permission with ask never again
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // First creation: inflate the layout, look up the views, build the adapter and attach
            // the send listener.
            rootView = inflater.inflate(R.layout.fragment_chat_bot, container, false);

            findView(rootView);
            setListener();

        } else {
            // A View can have only one parent, so the reused root is removed from its previous
            // container before it is returned for the new one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Queued on the view 64 ms after creation. It runs on every onCreateView call, so each
        // return to this screen asks for permissions again and, when write is granted, runs
        // loadData again.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissions(mContext);
            }
        }, 64);

        return rootView;
    }

    /**
     * With an empty history, the welcome string is sent to the bot, which only triggers the bot's
     * reply, because sendMessage adds no user bubble. Otherwise the age of the last row is
     * checked, and if it is recent enough the timer replay starts.
     */
    private void loadData() {
        if (chatBotHistoryMsgSQLiteHelper != null) {
            jsonArray = chatBotHistoryMsgSQLiteHelper.queryMsg();

            // This count is fixed for the whole replay. It is the bound that case 8 compares
            // historyIndex against.
            loadDataSize = jsonArray.length();
            if (loadDataSize == 0) {
                sendMessage(getString(R.string.chatbot_welcome));
            } else {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(loadDataSize - 1);
                    String date = jsonObject.optString("date");
                    // The stored date is epoch milliseconds as text, and integer division gives
                    // whole days. A row saved 3.5 days ago gives 302400000 / 86400000 = 3.
                    long datetime_diff = (System.currentTimeMillis() - Long.valueOf(date)) / (1000 * 60 * 60 * 24);
                    // When the newest row is at least CoreData.MSG_EXPIRED_DATE days old, the
                    // whole history is deleted and the conversation starts over with the welcome
                    // message instead of a replay.
                    if (new Long(datetime_diff).intValue() >= CoreData.MSG_EXPIRED_DATE) {
                        chatBotHistoryMsgSQLiteHelper.deleteMsg();
                        sendMessage(getString(R.string.chatbot_welcome));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The overlay and loading dialog stay up until case 8 finishes the replay.
                view.setVisibility(View.VISIBLE);
                try {
                    ((MainActivity) mContext).showLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stopping first means a second loadData call, such as after the view is
                // recreated, cannot leave an earlier timer firing alongside the new one. After
                // stopTimer both fields are null, so the checks below always build new objects.
                stopTimer();
                if (timerTask == null) {
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread only posts a tick. Reading jsonArray and changing
                            // the adapter both happen in case 8 on the main thread.
                            android.os.Message message = mHandler.obtainMessage();
                            message.what = 8;
                            mHandler.sendMessage(message);

                        }
                    };
                }

                if (timer == null) {
                    timer = new Timer();
                }
                // 延遲10毫秒，每隔50毫秒發送一次訊息
                timer.schedule(timerTask, 10, 50);
            }
        }
    }

    private void stopTimer() {
        // Both the timer and the task are cancelled and set to null. The method does nothing when
        // no replay is running, so onDestroy and loadData can call it at any time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void setListener() {
        // Only the send-button listener is set here. The keyboard send action is wired in
        // initAdapter.
        mInput.setInputListener(this);
    }

    private void findView(View rootView) {
        mMessageList = (MessagesList) rootView.findViewById(R.id.messagesList);
        view = rootView.findViewById(R.id.view);
        mInput = (MessageInput) rootView.findViewById(R.id.input);
        sv_replies = (HorizontalScrollView) rootView.findViewById(R.id.sv_replies);
        // The mic button is shown only when CommonHKIA.isHaveGoogleService returns true. A tap on
        // it goes to onMicInput and then to MainActivity.askSpeechInput.
        boolean isHaveGoogleService = CommonHKIA.isHaveGoogleService((MainActivity) mContext);
        mInput.setShowMic(isHaveGoogleService);
        // The adapter is built here, so it exists before loadData or any reply can call
        // addToStart.
        initAdapter();
    }

    private void initAdapter() {
        // Each callback is built only when its field is still null. When the view is recreated the
        // same objects are kept and only the adapter is rebuilt.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader() {
                @Override
                public void loadImage(ImageView imageView, String url, int Bg, int Stroke,
                                      int Type) {
                    // A blank url leaves the ImageView unchanged. The literal "avatar" loads the
                    // app icon as a circle. Any other value is treated as a remote image.
                    if (!StringUtils.isBlank(url)) {
                        if (url.equals("avatar")) {
                            // The notFinish() and isAdded() guard keeps Glide.with from being
                            // handed a fragment that is no longer attached.
                            if (notFinish() && isAdded()) {
                                Glide.with(ChatBotFragment.this).load(R.drawable.appicon).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        imageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                            }
                        } else {
                            if (notFinish() && isAdded()) {
                                cornersProperty = new CornersProperty();

                                // A Type of 20 rounds all four corners. Any other value rounds
                                // only the top two. The radius is the same for both.
                                if (Type == 20) {
                                    cornersProperty.setCornersType(CornersProperty.CornerType.ALL);
                                } else {
                                    cornersProperty.setCornersType(CornersProperty.CornerType.TOP);
                                }
                                cornersProperty.setCornersRadius((int) mContext.getResources()
                                        .getDimension(R.dimen.message_generic_template_radius));
                                RoundCornersTransformation roundCornersTransformation =
                                        new RoundCornersTransformation(mContext.getApplicationContext(), cornersProperty);

                                // CenterCrop runs first and the rounding second, so the corners
                                // are cut from the cropped frame. DiskCacheStrategy.RESULT caches
                                // the transformed bitmap rather than the download.
                                Glide.with(ChatBotFragment.this)
                                        .load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                        .bitmapTransform(new CenterCrop(mContext.getApplicationContext()), roundCornersTransformation)
                                        .into(imageView);
                            }
                        }
                    }
                }
            };
        }

        if (mClickCallBack == null) {
            mClickCallBack = new ButtonClickCallBack() {
                @Override
                public void ButtonOnClick(ChatBotRespondObject.RespondsBean.ElementsBean elements,
                                          ChatBotRespondObject.RespondsBean.ElementsBean.ButtonsBean buttonsBean) {
                    // Every button tap hides the keyboard first, whatever the button type. A type
                    // outside 1 to 7 does nothing else.
                    hideSoftInput();

                    // Type 1 hands the content to any app that can view it as a URI. The try block
                    // catches errors such as no app matching the intent.
                    if (buttonsBean.getButton_Type() == 1) {
                        //get three dot . webview
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(buttonsBean.getContent());
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (buttonsBean.getButton_Type() == 2) {
                        //get three dot . web call

                        try {
                            // Type 2 puts a plus sign in front of the content, so content "123456"
                            // dials "tel:+123456". The content is therefore expected without its
                            // own plus sign.
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:+" + buttonsBean.getContent()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (buttonsBean.getButton_Type() == 3) {
                        //get three dot . web mail

                        try {
                            // Type 3 addresses the mail to the content and uses the button text as
                            // the body. Blank content opens nothing.
                            if (!StringUtils.isBlank(buttonsBean.getContent())) {
                                String text = "";
                                String add[] = {buttonsBean.getContent()};
                                if (!StringUtils.isBlank(buttonsBean.getText())) {
                                    text = buttonsBean.getText();
                                }
                                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                mailIntent.putExtra(Intent.EXTRA_EMAIL, add);
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                mailIntent.putExtra(Intent.EXTRA_TEXT, text);
                                mContext.startActivity(mailIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (buttonsBean.getButton_Type() == 4) {
                        //get three dot . reply message
                        try {
                            // Type 4 sends the content as if the user had typed it: a user bubble
                            // is added, a row is stored and the text is posted to the bot.
                            outToMessage(buttonsBean.getContent());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (buttonsBean.getButton_Type() == 5) {
                        //get three dot . myflight website
                        try {
                            // Type 5 is a deep link. It is accepted when it equals
                            // MYFLIGHT_OLD_URL_SCHEME, contains MYFLIGHT_MAP, contains
                            // MYFLIGHT_URL_SCHEME, or contains MYFLIGHT_OLD_URL_SCHEME together
                            // with one of the path constants below. The MYFLIGHT_MAP test runs
                            // before the old-scheme test.
                            boolean canStartReferral = false;
                            String urlString = buttonsBean.getContent();

                            if (urlString.equals(CoreData.MYFLIGHT_OLD_URL_SCHEME)) {
                                canStartReferral = true;
                            } else if (urlString.contains(CoreData.MYFLIGHT_MAP)) {
                                if (urlString.contains("poiIDS") && urlString.contains("title=")) {
                                    canStartReferral = true;
                                } else if (urlString.contains("poiIDS")) {
                                    canStartReferral = true;
                                } else if (urlString.contains("poiCategory")) {
                                    canStartReferral = true;
                                } else if (urlString.contains("brandID")) {
                                    canStartReferral = true;
                                } else {
                                    canStartReferral = true;
                                }
                            } else if (urlString.contains(CoreData.MYFLIGHT_OLD_URL_SCHEME)) {
                                if (urlString.contains(CoreData.MYFLIGHT_LOCAL_TRANS)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_SETTING)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_SKYPIER_FERRY)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_COACH_SKY_LIMO)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_PASSENGER_GUIDE)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_CLOSE_BROWSER)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_SEARCH_FLIGHT)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_HKWEATHER)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_FLIGHT_DETAIL_CHATBOT)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_FLIGHT_DETAIL)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_BAGGAGE)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_ARTS)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_STAY)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_LOCAL_SPORT_AEL)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_LOCAL_SPORT_BUS)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_LOCAL_SPORT_TAXI)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_LOCAL_SPORT)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_CARPARK_AVAILABILITY)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_CARPARK_PRICE)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_CARPARK_BOOKING)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_BAGGAGE_HTGMT)) {
                                    canStartReferral = true;
                                } else if (urlString.contains(CoreData.MYFLIGHT_LOCAL_TRANS_SEARCH)) {
                                    canStartReferral = true;
                                }
                            } else if (urlString.contains(CoreData.MYFLIGHT_URL_SCHEME)) {
                                canStartReferral = true;
                            }

                            // An accepted link reopens SplashActivity as an ACTION_VIEW intent.
                            // MYFLIGHT_TYPE_CHATBOT is appended to the URI string.
                            if (canStartReferral) {
                                Intent intent = new Intent(mContext, SplashActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(urlString + CoreData.MYFLIGHT_TYPE_CHATBOT));
                                startActivity(intent);
                            } else {
                                CommonHKIA.showAlertDialog(mContext, "Wrong link", getString(R.string.ok), "",
                                        false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }, null, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (buttonsBean.getButton_Type() == 6) {
                        //get three dot . location_map trigger

                        try {
                            // Type 6 opens the map. A blank Location_ID stops here. Type 1 passes
                            // a brand id, type 2 a category, and type 3 a comma list, so "12,34"
                            // becomes ["12","34"]. Any other Location_Type does nothing.
                            if (StringUtils.isBlank(buttonsBean.getLocation_ID())) {
                                return;
                            } else if (buttonsBean.getLocation_Type() == 1) {
                                ((MainActivity) getActivity()).callMapFragmentWithBrandId(buttonsBean.getLocation_ID());
                            } else if (buttonsBean.getLocation_Type() == 2) {
                                ((MainActivity) getActivity()).callMapFragmentWithCategory(buttonsBean.getLocation_ID());
                            } else if (buttonsBean.getLocation_Type() == 3) {
                                ((MainActivity) getActivity()).callMapFragmentByPoiId_strArr(buttonsBean.getLocation_ID().split(","));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (buttonsBean.getButton_Type() == 7) {
                        // Type 7 shows the loading dialog before the flight lookup. bookOrUnBook
                        // closes it when result code "100" arrives, and otherwise showErrorDialog
                        // closes it.
                        try {
                            ((MainActivity) mContext).showLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //get three dot . track_flight
                        if (elements != null) {
                            bookOrUnBook(elements);
                        }
                    }
                }
            };
        }

        if (mItemClickCallBack == null) {
            // A tap on a whole template acts only when isLocation_Map is true. It uses the same
            // Location_ID and Location_Type mapping as button type 6.
            mItemClickCallBack = new ItemClickCallBack() {
                @Override
                public void ItemOnClick(ChatBotRespondObject.RespondsBean respondsBean) {

                    //NO 3 menu Trigger . Location_map

                    if (respondsBean.isLocation_Map()) {
                        if (StringUtils.isBlank(respondsBean.getLocation_ID())) {
                            return;
                        } else if (respondsBean.getLocation_Type() == 1) {
                            ((MainActivity) getActivity()).callMapFragmentWithBrandId(respondsBean.getLocation_ID());
                        } else if (respondsBean.getLocation_Type() == 2) {
                            ((MainActivity) getActivity()).callMapFragmentWithCategory(respondsBean.getLocation_ID());
                        } else if (respondsBean.getLocation_Type() == 3) {
                            ((MainActivity) getActivity()).callMapFragmentByPoiId_strArr(respondsBean.getLocation_ID().split(","));
                        }
                    }

                }
            };
        }

        /*
        監聽鍵盤上 EnterKey 發送訊息
         */
        mInput.setEditorForInput(new MessageInput.EditorForInput() {
            @Override
            public void onEditor(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action submits the current text through the same onSubmit
                // path as the send button, then clears the field.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSubmit(mInput.getInputEditText().getText().toString());
                    mInput.getInputEditText().setText("");
                    hideSoftInput();
                }
            }
        });

        // Each custom incoming message type is mapped to a view holder and layout. The generic and
        // flight templates share one layout but use different holders.
        MessageHolders holdersConfig = new MessageHolders()
                /*ImageMessage*/
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.list_incoming_image_template_message)
                /*AudioMessage*/
                .setIncomingAudioConfig(CustomIncomingAudioMessageViewHolder.class, R.layout.list_incoming_audio_template_message)
                /*VideoMessage*/
                .setIncomingVideoConfig(CustomIncomingVideoMessageViewHolder.class, R.layout.list_incoming_video_template_message)
                /*GenericTemplateMessage*/
                .setIncomingGenericTemplateConfig(CustomIncomingGenericTemplateMessageViewHolderNew.class, R.layout.list_incoming_flight_template_message_new)
                /*FlightTemplateMessage*/
                .setIncomingFlightTemplateConfig(CustomIncomingFlightTemplateMessageViewHolderNew.class, R.layout.list_incoming_flight_template_message_new)
                /*ButtonTemplateMessage*/
                .setIncomingButtonTemplateConfig(CustomIncomingButtonTemplateMessageViewHolder.class, R.layout.list_incoming_button_template_message);

        // "0" is the adapter's own sender id, so messages from User("0") appear as the local
        // user's, and bot messages built with "1" appear as incoming.
        mMessagesAdapter = new MessagesListAdapter<>("0", holdersConfig, mImageLoader, mClickCallBack, mItemClickCallBack);
        mMessagesAdapter.enableSelectionMode(this);
        mMessagesAdapter.setLoadMoreListener(this);
        mMessageList.setAdapter(mMessagesAdapter);
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        // In ChatKit, returning true tells MessageInput the input was accepted, and the field is
        // cleared. Any visible quick replies are hidden, because they belong to the previous
        // reply.
        outToMessage(input.toString());
        sv_replies.setVisibility(View.GONE);
        hideSoftInput();
        return true;
    }

    @Override
    public boolean onMicInput() {
        // Speech Recognition
        ((MainActivity) mContext).askSpeechInput();
        return true;
    }

    private void outToMessage(String input) {
        // The network call is started before the bubble is added. The reply therefore always
        // arrives afterwards and is stored with a later timestamp than this row.
        long currentTimeMillis = System.currentTimeMillis();
        String date = Long.toString(currentTimeMillis);
        sendMessage(input);
        String text = input;
        mMessagesAdapter.addToStart(
                new Message(date, getRandomId(), new User("0"), text, 1), true);

        // The row is stored with sender "0" and the plain text. historyIndex is also advanced, so
        // it moves with every row this screen adds.
        if (chatBotHistoryMsgSQLiteHelper != null) {
            chatBotHistoryMsgSQLiteHelper.insertMsg(date, input, "0");
            historyIndex++;
        }
    }

    @Override
    public void onSelectionChanged(int count) {
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    @Override
    public void onDestroy() {

        // The helper and the replay rows are dropped first, and the adapter and list views are
        // emptied before Glide and the timer are cleared.
        if (chatBotHistoryMsgSQLiteHelper != null) {
            chatBotHistoryMsgSQLiteHelper = null;
        }

        if (jsonArray != null) {
            jsonArray = null;
        }

        if (mMessageList != null && mMessagesAdapter != null && mMessageList.getAdapter() != null) {
            mMessagesAdapter.clear();
            mMessageList.removeAllViews();
        }

        if (rootView != null) {
            Glide.clear(rootView);
        }

        // Clears Glide's whole in-memory cache for the application, not just this screen's images.
        Glide.get(mContext.getApplicationContext()).clearMemory();

        stopTimer();
        if (mHandler != null) {
            // Passing null removes every queued message and runnable, including the 500 ms overlay
            // runnable. Clearing the WeakReference then makes get() return null for any post that
            // arrives later from a network callback or worker thread.
            mHandler.removeCallbacksAndMessages(null);
            if (mHandler.ref != null) {
                mHandler.ref.clear();
            }
        }
        System.gc();
        super.onDestroy();
    }

    static String getRandomId() {
        // Uses the low 64 bits of a random UUID as a decimal string, which can be negative, for
        // example "-123". Each bubble gets a fresh id, including replayed ones.
        return Long.toString(UUID.randomUUID().getLeastSignificantBits());
    }

    /**
     * Goes through the responds in list order and turns each one into a handler message based on
     * Respond_Type 1 to 7; other types are skipped. Live replies and replayed "1" rows both use
     * this method, so both render the same way. Types 3 and 4 post from new threads, so their
     * place relative to neighbouring bubbles is not fixed.
     */
    private void sendCustomMsg(String botId, String date, ChatBotRespondObject sampleObject) {

        if (sampleObject != null) {
            if (sampleObject.getResponds() != null) {
                if (sampleObject.getResponds().size() > 0) {
                    for (int i = 0; i < sampleObject.getResponds().size(); i++) {
                        /*回多個
                         * 回覆文字訊息
                         * */
                        if (sampleObject.getResponds().get(i).getRespond_Type() == 1) {
                            //獲取textMessage
                            String sampleText = sampleObject.getResponds().get(i).getText();
                            android.os.Message message = mHandler.obtainMessage();
                            // Text that StringUtils.isBlank reports as blank is sent as a single
                            // space, so case 1 always finds a text field between the date and the
                            // sender id.
                            message.obj = date + "-----" + (StringUtils.isBlank(sampleText) ? " " : sampleText) + "-----" + botId;
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }

                        /*回覆圖片訊息
                         * URL
                         * Image_Shape
                         * Name : Title*/
                        else if (sampleObject.getResponds().get(i).getRespond_Type() == 2) {
                            String imgUrl = sampleObject.getResponds().get(i).getURL();
                            String shape = String.valueOf(sampleObject.getResponds().get(i).getImage_Shape());
                            String title = sampleObject.getResponds().get(i).getName();

                            android.os.Message message = mHandler.obtainMessage();
                            // The shape is turned into a string, so case 2 receives five fields.
                            // The title may be empty, which is why case 2 splits with limit -1.
                            message.obj = date + "-----" + imgUrl + "-----" + botId + "-----" + shape + "-----" + title;
                            message.what = 2;
                            mHandler.sendMessage(message);

                        }

                        /*回覆音頻訊息
                         * URL
                         * Name : Title*/
                        else if (sampleObject.getResponds().get(i).getRespond_Type() == 3) {
                            String audioUrl = sampleObject.getResponds().get(i).getURL();
                            String audioTitle = sampleObject.getResponds().get(i).getName();

                            final MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.release();

                            // The audio message is posted from a short worker thread.
                            // Handler.sendMessage works from any thread, and handleMessage still
                            // runs on the main thread. For url "a.mp3", title "Tour" and bot "1",
                            // the string is date + "-----a.mp3---Tour--- -----1".
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    android.os.Message message = mHandler.obtainMessage();
                                    message.obj = date + "-----" + audioUrl + "---" + ("".equals(audioTitle) ? " " : audioTitle) + "--- -----" + botId;
                                    message.what = 3;
                                    mHandler.sendMessage(message);
                                }
                            });
                            thread.start();
                        }

                        /*回覆視頻訊息
                         * URL
                         * Name : Title*/
                        else if (sampleObject.getResponds().get(i).getRespond_Type() == 4) {
                            String videoUrl = sampleObject.getResponds().get(i).getURL();
                            String videoTitle = sampleObject.getResponds().get(i).getName();

                            final MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.release();

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    android.os.Message message = mHandler.obtainMessage();
                                    // Same layout as audio. A title that is exactly "" is replaced
                                    // by a space, so the three "---" pieces in case 4 keep their
                                    // places.
                                    message.obj = date + "-----" + videoUrl + "---" + ("".equals(videoTitle) ? " " : videoTitle) + "--- -----" + botId;
                                    message.what = 4;
                                    mHandler.sendMessage(message);
                                }
                            });
                            thread.start();
                        }

                        /* 處理多個SuggestionTemplate
                         * */
                        else if (sampleObject.getResponds().get(i).getRespond_Type() == 5) {
                            android.os.Message message = mHandler.obtainMessage();
                            Gson gsonGeneric = new Gson();
                            // Types 5, 6 and 7 turn the whole RespondsBean back into JSON so it
                            // fits in the string message. The handler parses it again with the
                            // same RespondsBean type.
                            Object respondGeneric = sampleObject.getResponds().get(i);
                            String jsonGeneric = gsonGeneric.toJson(respondGeneric);

                            message.obj = date + "-----" + jsonGeneric + "-----" + botId;
                            message.what = 5;
                            mHandler.sendMessage(message);
                        }

                        /* 處理多個FlightSuggestionTemplate
                         * */
                        else if (sampleObject.getResponds().get(i).getRespond_Type() == 6) {
                            android.os.Message message = mHandler.obtainMessage();
                            Gson gsonFlight = new Gson();
                            Object respondFlight = sampleObject.getResponds().get(i);
                            String jsonFlight = gsonFlight.toJson(respondFlight);

                            message.obj = date + "-----" + jsonFlight + "-----" + botId;
                            message.what = 6;
                            mHandler.sendMessage(message);
                        }

                        /* 處理多個ButtonTemplate
                         * */
                        else if (sampleObject.getResponds().get(i).getRespond_Type() == 7) {
                            android.os.Message message = mHandler.obtainMessage();
                            Gson gsonButton = new Gson();
                            Object respondButton = sampleObject.getResponds().get(i);
                            String jsonButton = gsonButton.toJson(respondButton);

                            message.obj = date + "-----" + jsonButton + "-----" + botId;
                            message.what = 7;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
            // Runs even when responds is null or empty. Each reply replaces the chip row, and a
            // reply without quick replies hides it.
            addQuickReplies(sampleObject.getQuick_Replies());

        }
    }

    private String getDurationString(int seconds) {
        // GMT keeps the device time zone from shifting the value. For example, 75 formats as
        // "01:15", and 3725 switches to the hour pattern and formats as "01:02:05".
        Date date = new Date(seconds * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        if (seconds >= 60 * 60) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        return formatter.format(date);
    }

    private void addQuickReplies(final List<ChatBotRespondObject.QuickRepliesBean> quick_replies) {
        // Old chips are always removed first, so chips from an earlier reply never stay next to
        // new ones.
        sv_replies.removeAllViews();
        if (quick_replies != null) {
            if (quick_replies.size() > 0) {
                LinearLayout ll_quickReplies = new LinearLayout(mContext);
                ll_quickReplies.setOrientation(LinearLayout.HORIZONTAL);
                ll_quickReplies.setGravity(Gravity.CENTER);
                for (int i = 0; i < quick_replies.size(); i++) {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.item_quick_replies, null);
                    TextView textView = (TextView) v.findViewById(R.id.txt_quick);
                    textView.setText(quick_replies.get(i).getText());
                    // Each chip's view id is its index, 0 to n−1. The click listener reads the id
                    // back to find its QuickRepliesBean in the final list.
                    v.setId(i);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chip sends getContent to the bot but shows and stores getText. A
                            // replayed row therefore shows the chip label, not the content that
                            // was sent.
                            String text = quick_replies.get(v.getId()).getContent();
                            String show =  quick_replies.get(v.getId()).getText();
                            sendMessage(text);
                            long currentTimeMillis = System.currentTimeMillis();
                            String date = Long.toString(currentTimeMillis);
                            mMessagesAdapter.addToStart(
                                    new Message(date, getRandomId(), new User("0"), show, 1), true);
                            if (chatBotHistoryMsgSQLiteHelper != null) {
                                chatBotHistoryMsgSQLiteHelper.insertMsg(date, show, "0");
                                ChatBotFragment.this.historyIndex++;
                            }
                            sv_replies.setVisibility(View.GONE);
                            hideSoftInput();
                        }
                    });
                    ll_quickReplies.addView(v);
                }
                for (int i = 0; i < ll_quickReplies.getChildCount(); i++) {
                    View rr = ll_quickReplies.getChildAt(i);
                    // addView gave the inflated chip LinearLayout's default LayoutParams, because
                    // it was inflated with a null parent. That is why the cast works and the 5 dp
                    // side margins can be set after adding.
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) rr.getLayoutParams();
                    ll.setMargins(DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5), 0);
                    rr.setLayoutParams(ll);
                }
                sv_replies.addView(ll_quickReplies);
                // Every new row starts scrolled to the first chip, whatever position the previous
                // row was left at.
                sv_replies.scrollTo(0, 0);
                sv_replies.setVisibility(View.VISIBLE);
            } else {
                sv_replies.setVisibility(View.GONE);
            }
        } else {
            sv_replies.setVisibility(View.GONE);
        }
    }


    private void sendMessage(String input) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson();
        String json;
        // currentTimeMillis is a field set once when the fragment object is constructed, so every
        // request from one fragment instance carries the same value. INSTALLATION_ID and the input
        // text complete the body.
        ChatBotRequestObject chatBotRequestObject = new ChatBotRequestObject(String.valueOf(currentTimeMillis), CoreData.INSTALLATION_ID, input);
        json = gson.toJson(chatBotRequestObject);
        RequestBody body = RequestBody.create(JSON, json);
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        // The call runs on the IO scheduler and its results are delivered on the main thread, so
        // the callbacks below can touch the adapter and views directly.
        service.POST_CHATBOT_MSG(Environment.DOMAIN_CHATBOT_API(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatBotRespondObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ChatBotRespondObject chatBotRespondObject) {
                        // A reply is stored and shown only while the fragment is still added. If
                        // the user left, it is discarded and never reaches the history.
                        if (notFinish() && isAdded()) {
                            Gson gson = new Gson();
                            String s = Long.toString(System.currentTimeMillis());
                            if (chatBotHistoryMsgSQLiteHelper != null) {
                                String json;
                                json = gson.toJson(chatBotRespondObject);
                                // The whole reply is stored as JSON with sender "1" and the time
                                // it arrived. Case 8 later rebuilds it with Gson and sends it
                                // through sendCustomMsg.
                                chatBotHistoryMsgSQLiteHelper.insertMsg(s, json, "1");
                                ChatBotFragment.this.historyIndex++;
                            }
                            //call sendCustomMsg
                            sendCustomMsg("1", s, chatBotRespondObject);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (notFinish() && isAdded()) {
                            String s = Long.toString(System.currentTimeMillis());
                            /*連接錯誤時回傳固定值*/
                            ChatBotRespondObject.RespondsBean sampleTextObject = new ChatBotRespondObject.RespondsBean();
                            sampleTextObject.setText(getString(R.string.chatbot_time_out));
                            sampleTextObject.setRespond_Type(1);
                            List<ChatBotRespondObject.RespondsBean> sampleTextArrayObject = new ArrayList<>();
                            sampleTextArrayObject.add(sampleTextObject);
                            ChatBotRespondObject sampleObject = new ChatBotRespondObject();
                            sampleObject.setResponds(sampleTextArrayObject);

                            Gson gson = new Gson();
                            if (chatBotHistoryMsgSQLiteHelper != null) {
                                String json;
                                json = gson.toJson(sampleObject);
                                chatBotHistoryMsgSQLiteHelper.insertMsg(s, json, "1");
                                ChatBotFragment.this.historyIndex++;
                            }
                            //call sendCustomMsg
                            sendCustomMsg("1", s, sampleObject);
                            onComplete();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void bookOrUnBook(final ChatBotRespondObject.RespondsBean.ElementsBean elementsBean) {
        String flight_id = elementsBean.getFlight_ID();
        String flight_type = elementsBean.getFlight_Type();
        String flight_schedule = elementsBean.getFlight_Schedule();
        String flight_number = elementsBean.getFlight_Number();

        String lang = LocaleManger.getCurrentLanguage(mContext, 1);

        // The flight id, number, schedule, type, the stored Baidu user and the language code are
        // encrypted into one "params=" form value sent as text/plain.
        String param = "params=" + EncryptionUtils.encryptFlightDetailForChatbot(new FlightDetailForChatBotRequestObject(flight_id, flight_number, flight_schedule, flight_type, SharedPreferencesUtils.getBaiduUser(mContext), lang));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);

        String flightDetail_url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightDetailByRobot";

        ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL_FOR_CHATBOT(flightDetail_url, body).
                enqueue(new retrofit2.Callback<FlightDetailResponseObject>() {
                    @Override
                    public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                        // A missing body, or any result code other than "100", shows the error
                        // dialog and leaves flightDetailResponseObject unusable for the bookmark
                        // steps.
                        if (response.body() == null) {
                            showErrorDialog();
                            return;
                        }
                        flightDetailResponseObject = response.body();
                        if (flightDetailResponseObject.result.resultCode.equals("100")) {
                            try {
                                ((MainActivity) mContext).closeLoadingDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // elementsBean.isSave() chooses the direction: true starts tracking
                            // and false stops it. Both paths read the detail just stored in
                            // flightDetailResponseObject.
                            handleBookmarkFlight(elementsBean.isSave());
                        } else {
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                        showErrorDialog();
                    }
                });


    }


    public int canBookmarkFlight() {
        // Returns 0 when the flight can be tracked, 1 when it is cancelled, 2 when the baggage
        // code contains "W", and 3 when the status text contains either localised departed string.
        // The checks run in that order. A non-null baggage code without "W" returns 0 and never
        // reaches the departed check.
        int result = 0;

        // Boolean.parseBoolean is true only for "true" in any letter case. Any other text, or
        // null, counts as not cancelled.
        if (Boolean.parseBoolean(flightDetailResponseObject.data.cancel)) {
            result = 1;
            //Cancelled
        } else if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode != null) {
            if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")) {
                result = 2;
                //Landed
            }
        } else if (flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_departed))
                        || flightDetailResponseObject.data.statusAndLocation.status.contains(mContext.getString(R.string.flight_status_dep))) {
            result = 3;
            //Departed
        }
        return result;
    }

    public void handleBookmarkFlight(final boolean isSave) {

        // Only a save re-checks the flight state. A result of 0 asks for confirmation and then
        // calls setMonitoring(true). Results 1 to 3 show a one-button notice instead, and a
        // departed arrival flight (result 3) shows nothing.
        if (isSave) {

            int result = canBookmarkFlight();
            if (result == 0) {
                //set bookmark
                CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.flight_bookmark_dialog_msg),
                                mContext.getString(R.string.confrim),
                               mContext.getString(R.string.cancel),
                                true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The analytics event is picked from the arrival flag
                                        // before the loading dialog is shown and the monitoring
                                        // call starts.
                                        if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_CHATBOT_ARRIVAL_DETAIL_TRACK_ON);
                                        } else {
                                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_CHATBOT_DEPARTURE_DETAIL_TRACK_ON);
                                        }

                                        ((MainActivity) mContext).showLoadingDialog();

                                        setMonitoring(isSave);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }, false);

            } else if(result == 3){
                if (!Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                    ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.flight_take_off), getContext().getString(R.string.confrim));
                }
            }  else if(result == 2){
                ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.flight_laned), getContext().getString(R.string.confrim));

            }else{
                ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.flight_cancelled), getContext().getString(R.string.confrim));
            }

        } else {
            // Stopping tracking skips canBookmarkFlight and only asks for confirmation before
            // calling setMonitoring(false).
            CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.flight_bookmark_dialog_msg_cancel),
                    mContext.getString(R.string.confrim),
                    mContext.getString(R.string.cancel),
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_CHATBOT_ARRIVAL_DETAIL_TRACK_OFF);
                            } else {
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_CHATBOT_DEPARTURE_DETAIL_TRACK_OFF);
                            }

                            ((MainActivity) mContext).showLoadingDialog();

                            setMonitoring(isSave);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, false);
        }

    }

    public boolean setMonitoring(final boolean value) {
        // Reads the SDK's current monitoring state for this record id and writes it and the
        // requested value to the debug log.
        boolean getEnableMonitoring = PMPMapSDK.isEnableMonitoring(flightDetailResponseObject.data.scheduledInfo.recordId);
        LogUtils.debug("ChatBotFragment", "setEnableMonitoring value: " + (getEnableMonitoring ? "true" : "false") + " isSave: " + (value ? "true" : "false"));
        LogUtils.debug("ChatBotFragment", "date: " + flightDetailResponseObject.data.date + " time: " + flightDetailResponseObject.data.scheduledInfo.time);
        // Created on the calling thread, which is the main thread because this runs from a dialog
        // click. Its handleMessage therefore shows the error dialog on the main thread.
        @SuppressLint("HandlerLeak") final Handler flightHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1: {
                        showErrorDialog();
                    }
                    break;
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean result = false;

                // Turns the detail's English "dd-MMM-yyyy" date into "yyyy-MM-dd" for the SDK. If
                // parsing fails, date2 stays "" and is still passed on.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String date2 = "";
                try {
                    Date temp = sdf.parse(flightDetailResponseObject.data.date);
                    date2 = sdf2.format(temp);
                    LogUtils.debug("ChatBotFragment", "date 2: " + date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The direction is "A" for arrivals and "D" otherwise. The push token is the FCM
                // token, or the Baidu user when the FCM token is blank.
                result = PMPMapSDK.setEnableMonitoring(
                        value,
                        flightDetailResponseObject.data.gId,
                        flightDetailResponseObject.data.scheduledInfo.recordId,
                        flightDetailResponseObject.data.mainFlightNum,
                        flightDetailResponseObject.data.mainFlightNum,
                        date2,
                        flightDetailResponseObject.data.scheduledInfo.time,
                        Boolean.parseBoolean(flightDetailResponseObject.data.arrival) ? "A" : "D",
                        "0",
                        StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(mContext)) ? SharedPreferencesUtils.getBaiduUser(mContext) : SharedPreferencesUtils.getFcmToken(mContext),
                        "Android",
                        CoreData.INSTALLATION_ID,
                        CoreData.ACCESS_MagentoId

                );

                // A false result posts what 1 to flightHandler, which shows the error dialog. On
                // success, BookmarkFlight or UnBookmarkFlight is called from this worker thread;
                // both only enqueue Retrofit calls, whose callbacks Retrofit delivers on the
                // Android main thread.
                if (!result) {
                    android.os.Message message = flightHandler.obtainMessage();
                    message.what = 1;
                    message.obj = value;

                    flightHandler.sendMessage(message);
                } else {
                    if (value) {
                        BookmarkFlight();
                    } else {
                        UnBookmarkFlight();
                    }

                }

                LogUtils.debug("ChatBotFragment", result ? "Bookmark success" : "Bookmark fail");

            }
        };

        thread.start();

        return false;
    }

    public void RegLatestNotice() {
        // Device, user, OS release, language, FCM token and member ids are encrypted into one
        // "params=" value. CoreData.BAIDU_DT is passed as it is.
        String param = "params=" + EncryptionUtils.encryptPushSetting(new PushSettingObject(SharedPreferencesUtils.getBaiduUserId(mContext), SharedPreferencesUtils.getBaiduUser(mContext), CoreData.BAIDU_DT, android.os.Build.VERSION.RELEASE, LocaleManger.getCurrentLanguage(mContext, 1), SharedPreferencesUtils.getFcmToken(mContext), CoreData.ACCESS_MagentoId, CoreData.INSTALLATION_ID));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/regFlightNotification";

        ((MainActivity) mContext).apiInterface.REG_LATEST_FLIGHT_NOTICE(url, body).
                enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() == null) {
                            showErrorDialog();
                            return;
                        }
                        try {
                            JSONArray result = new JSONArray(response.body().string());

                            if (result == null) {
                                showErrorDialog();
                            } else if (result.length() == 0) {
                                showErrorDialog();
                            } else {
                                // Success is a JSON array whose first element reads "1". It turns
                                // on the allow-latest-push preference and SDK notifications. Any
                                // other body shows the error dialog.
                                if (result.get(0).toString().equals("1")) {
                                    SharedPreferencesUtils.setAllowReceiveLatestPush(mContext, true);
                                    PMPMapSDK.setEnableNotification(true);
                                } else {
                                    showErrorDialog();
                                }
                            }
                        } catch (JSONException e) {
                            showErrorDialog();
                            e.printStackTrace();
                        } catch (IOException e) {
                            showErrorDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showErrorDialog();
                    }
                });
    }

    public void BookmarkFlight() {

        // The notice registration and the subscription run as two independent calls. Either one
        // can show the error dialog on its own.
        RegLatestNotice();
        String param = "params=" + EncryptionUtils.encryptFlightBookmark(new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(mContext), flightDetailResponseObject.data.gId, flightDetailResponseObject.data.localId, CoreData.ACCESS_MagentoId, CoreData.INSTALLATION_ID));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/subscriptFlight";

        ((MainActivity) mContext).apiInterface.BOOKMARK_FLIGHT(url, body).
                enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() == null) {
                            showErrorDialog();
                            return;
                        }
                        try {
                            JSONArray result = new JSONArray(response.body().string());

                            if (result != null && result.length() != 0) {
                                // A first element of "1" means the subscription succeeded. Only
                                // then is the flight written to FlightBookmarkDB and a refresh
                                // posted on MainBus, with the key chosen by the home page mode.
                                if (result.get(0).toString().equals("1")) {
                                    FlightBookmarkDB.Bookmark(flightDetailResponseObject, mContext);
                                    mMessagesAdapter.notifyDataSetChanged();
                                    Bundle data = new Bundle();
                                    if (SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_personalize))
                                    {
                                        data.putString("key", "rxKey_refreshPersonalizeData");
                                        MainBus.getInstance().post(data);
                                    }
                                    else
                                    {
                                        data.putString("key", "rxKey_refreshClassicViewData");
                                        MainBus.getInstance().post(data);
                                    }

                                    // Only arrival flights lead on to the baggage notification
                                    // offer. Departure flights only close the loading dialog.
                                    if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
                                        // The prompt text stays null when no baggage tags were
                                        // recorded, so no dialog appears. With tags it uses the
                                        // "want notified" text, and when the stored airline flag
                                        // is set it uses the "reset" variant. Confirming leads to
                                        // checkNotificationPermissions.
                                        String baggageTurnOnAlert = null;
                                        if (SharedPreferencesUtils.getBaggageListDataIsHave(mContext)) {
                                            //有曾經 binding
                                            baggageTurnOnAlert = getContext().getString(R.string.baggage_bookmark_want_notified);
                                            if (SharedPreferencesUtils.getBaggageListDataIsAirline(mContext)) {
                                                //有曾經 disassociate all  reset
                                                baggageTurnOnAlert = getContext().getString(R.string.baggage_bookmark_want_notified_reset);
                                            }

                                        }

                                        if (!StringUtils.isBlank(baggageTurnOnAlert)) {
                                            CommonHKIA.showAlertDialog(mContext, baggageTurnOnAlert,
                                                    mContext.getString(R.string.baggage_bookmark_need),
                                                    mContext.getString(R.string.baggage_bookmark_not_need),
                                                    true, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            checkNotificationPermissions();
                                                        }
                                                    }, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    }, true);
                                        }
                                    }

                                    try {
                                        ((MainActivity) mContext).closeLoadingDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    showErrorDialog();
                                }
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
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showErrorDialog();
                    }
                });
    }

    public void UnBookmarkFlight() {

        String param = "params=" + EncryptionUtils.encryptFlightBookmark(new SubscriptFlightObject(SharedPreferencesUtils.getBaiduUser(mContext), flightDetailResponseObject.data.gId, flightDetailResponseObject.data.localId, CoreData.ACCESS_MagentoId, CoreData.INSTALLATION_ID));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/unsubscriptFlight";

        ((MainActivity) mContext).apiInterface.UN_BOOKMARK_FLIGHT(url, body).
                enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() == null) {
                            showErrorDialog();
                            return;
                        }
                        try {
                            JSONArray result = new JSONArray(response.body().string());

                            if (result != null && result.length() != 0) {
                                if (result.get(0).toString().equals("1")) {
                                    // The bookmark is deleted by record id, then by gId. When gId
                                    // is blank, it is deleted by arrival flag, flight number, date
                                    // and time.
                                    FlightBookmarkDB.deleteBookmark(flightDetailResponseObject.data.scheduledInfo.recordId, mContext);

                                    if (!StringUtils.isBlank(flightDetailResponseObject.data.gId)) {
                                        FlightBookmarkDB.deleteBookmarkForGid(flightDetailResponseObject.data.gId, mContext);
                                    } else {
                                        FlightBookmarkDB.deleteBookmarkForGid(mContext, flightDetailResponseObject.data.arrival, flightDetailResponseObject.data.mainFlightNum, flightDetailResponseObject.data.date, flightDetailResponseObject.data.scheduledInfo.time);
                                    }
                                    mMessagesAdapter.notifyDataSetChanged();
                                    Bundle data = new Bundle();
                                    if (SharedPreferencesUtils.getHomePageModeStatus(mContext).equals(CoreData.mode_personalize))
                                    {
                                        data.putString("key", "rxKey_refreshPersonalizeData");
                                        MainBus.getInstance().post(data);
                                    }
                                    else
                                    {
                                        data.putString("key", "rxKey_refreshClassicViewData");
                                        MainBus.getInstance().post(data);
                                    }
                                    // After an unbookmark, the tag list is reloaded with
                                    // isReSetAll true, so the user can be offered to disassociate
                                    // all tags linked to this flight.
                                    getTagList(true);
                                } else {
                                    showErrorDialog();
                                }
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
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showErrorDialog();
                    }
                });
    }

    private void checkNotificationPermissions() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);

        // With notifications on, the tag list is loaded and leads to the bind-tag screen. With
        // them off, the user is sent to the settings prompt.
        boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();

        if (isEnabled) {

            getTagList(false);

        } else {
            showNotificationPermissionsGoToSetting();

        }
    }

    private void showNotificationPermissionsGoToSetting() {
        try {
            ((MainActivity) mContext).closeLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_dialog_notification),
                mContext.getString(R.string.cancel),
                mContext.getString(R.string.scanner_to_setting),
                true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen opens and the follow-up dialog is queued at once.
                        // When the user comes back and confirms, notifications are checked again,
                        // and the settings prompt is shown again if they are still off.
                        dialog.cancel();
                        goToSetting();

                        showNotificationPermissionsAlreadyTurn();
                    }
                }, false);
    }

    private void showNotificationPermissionsAlreadyTurn() {
        CommonHKIA.showAlertDialog(mContext, mContext.getString(R.string.baggage_dialog_notification_turn),
                mContext.getString(R.string.baggage_dialog_notification_turn_yes),
                "",
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        NotificationManagerCompat notificationManagerCompat =
                                NotificationManagerCompat.from(mContext);

                        boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();

                        if (isEnabled) {
                            getTagList(false);

                        } else {
                            showNotificationPermissionsGoToSetting();
                        }
                    }
                }, null, false);
    }

    private void goToSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens the system details page for this
        // app.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    /**
     * Holds the last getTagList response. Each response replaces it, and it can become null when
     * the body is empty.
     */
    public BaggageSetupObject mTagListBean = new BaggageSetupObject();

    private void getTagList(final boolean isReSetAll) {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request sends the Baidu user, the FCM token, a fixed "baidu" token type, the
        // language code and the member id.
        String getTagList_Url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("member_id", CoreData.ACCESS_MagentoId);

        ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(getTagList_Url, params).
                enqueue(new retrofit2.Callback<BaggageSetupObject>() {
                    @Override
                    public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {

                        try {
                            mTagListBean = response.body();

                        } catch (Exception e) {
                            showErrorDialog();
                            e.printStackTrace();
                        }

                        if (mTagListBean != null) {
                            // Only status 0 with tag_info present counts as success. Anything else
                            // shows the error dialog.
                            if (mTagListBean.getStatus() == 0) {
                                if (mTagListBean.getResult().getTag_info() != null) {
                                    int airline = mTagListBean.getResult().getTag_info().getAirline().size();
                                    int other = mTagListBean.getResult().getTag_info().getOther().size();

                                    // The airline flag, flight number and flight id come from the
                                    // first airline tag, or are blank when there are none. The
                                    // "has tags" flag is true when either list is non-empty.
                                    // BookmarkFlight reads these flags when it picks the prompt
                                    // text.
                                    if (airline > 0) {
                                        SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, true);
                                        SharedPreferencesUtils.setBaggageListDataFlightNo(mContext, mTagListBean.getResult().getTag_info().getAirline().get(0).getFlight_no());
                                        SharedPreferencesUtils.setBaggageListDataFlightId(mContext, mTagListBean.getResult().getTag_info().getAirline().get(0).getFlight_id());
                                    } else {
                                        SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, false);
                                        SharedPreferencesUtils.setBaggageListDataFlightNo(mContext, "");
                                        SharedPreferencesUtils.setBaggageListDataFlightId(mContext, "");
                                    }
                                    if (airline > 0 || other > 0) {
                                        SharedPreferencesUtils.setBaggageListDataIsHave(mContext, true);
                                    } else {
                                        SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                                    }
                                    try {
                                        ((MainActivity) mContext).closeLoadingDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // After a bookmark (isReSetAll false), the bind-tag screen
                                    // opens for the current flight. After an unbookmark, it asks
                                    // to disassociate all tags only when the first airline tag's
                                    // flight number equals this flight's mainFlightNum.
                                    if (!isReSetAll) {
                                        ((MainActivity) mContext).addFragment(BaggageArrivalBindTagFragment.newInstance(flightDetailResponseObject, "alert", true, null,true));

                                    } else {
                                        if (SharedPreferencesUtils.getBaggageListDataIsAirline(mContext)) {
                                            if (mTagListBean.getResult().getTag_info().getAirline().get(0).getFlight_no().equals(flightDetailResponseObject.data.mainFlightNum)) {
                                                CommonHKIA.showAlertDialog(mContext, getContext().getString(R.string.baggage_dialog_disassociate_all_tag),
                                                        getContext().getString(R.string.yes),
                                                        getContext().getString(R.string.no),
                                                        true, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                reSetAllAirline();
                                                            }
                                                        }, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }, false);
                                            }
                                        }
                                    }

                                } else {
                                    showErrorDialog();
                                }

                            } else {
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

    final void reSetAllAirline() {

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/resetAllTag";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        // member_id is sent only when CoreData.ACCESS_MagentoId is non-empty. The other two
        // parameters are always sent.
        if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
            params.put("member_id", CoreData.ACCESS_MagentoId);
        }

        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_GET_RESETALL(url, params).
                enqueue(new retrofit2.Callback<BaggageResetObject>() {
                    @Override
                    public void onResponse(Call<BaggageResetObject> call, Response<BaggageResetObject> responce) {

                        BaggageResetObject mResetBean = null;
                        try {
                            mResetBean = responce.body();

                        } catch (Exception e) {
                            showErrorDialog();
                            e.printStackTrace();
                        }

                        if (mResetBean != null) {
                            // Status 0 is treated as success and shows nothing. Any other status,
                            // or an empty body, shows the error dialog.
                            if (mResetBean.getStatus() != 0) {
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

    final void showErrorDialog() {

        // This is the shared failure path for every request in this class. The loading dialog is
        // closed before the alert so it cannot stay up underneath.
        try {
            ((MainActivity) mContext).closeLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonHKIA.showAlertDialog(mContext, mContext.getResources().getString(R.string.msg_network_problem),
                mContext.getResources().getString(R.string.confrim),
                "",
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();


                    }
                }, null, false);


    }

    /*私有function*/
    //region
    private void hideSoftInput() {
        if (mContext != null) {
            try {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from mInput. An exception here is only logged, so a call
                // after the view is gone does not stop the caller.
                inputManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion

    /*MainActivity 進行使用的 Function*/
    //region
    public void setMicInputMessage(String resultSpeechInput) {
        // The recognised speech is appended to whatever is already typed rather than replacing it.
        // The mic button is then hidden, and the text is sent only when the user submits it.
        mInput.getInputEditText().setText(mInput.getInputEditText().getText().toString() + resultSpeechInput);
        mInput.showOrGoneMic(false);
    }
    //endregion

    //region
    private long currentTimeMillis = System.currentTimeMillis();
    /**
     * Replay cursor into jsonArray, compared with loadDataSize in case 8. It is also increased
     * each time this screen stores a new user or bot row.
     */
    int historyIndex = 0;
    //endregion
}
