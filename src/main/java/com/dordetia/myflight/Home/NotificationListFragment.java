/*
 * Shows the user's inbox messages in a RecyclerView. The messages are fetched from the member API
 * and filtered by the current message type. The fragment offers single delete, delete-all,
 * mark-read and mark-all-read actions; each calls the API and then patches the shared in-memory
 * list and refreshes the adapter. Every network callback first checks notFinish() and isAdded(),
 * so responses arriving after the fragment is gone are dropped. On each resume, records stored in
 * FlightBookmarkDB are read and posted with one request apiece, and the message reload follows
 * from the upload callbacks, or at once when there are no records.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BlueToolDataObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InboxMessageEntity;
import com.dordetia.myflight.Utils.object.InboxMessageList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationListFragment
        extends _AbstractFragment {
    View rootView;
    RecyclerView recyMessage;
    NotificationListAdapter<InboxMessageEntity> mAdapter;
    Context mContext;
    CustomTextView tvEmpty;
    /**
     * Backing data for the adapter. It is rebuilt in place on each successful fetch and edited by
     * the delete and read handlers, and each of them then hands it to updateList again.
     */
    List<InboxMessageEntity> list = new ArrayList<>();
    /**
     * When non-empty, its entries are placed ahead of the fetched messages on every reload.
     */
    private List<InboxMessageEntity> cpList = new ArrayList<>();
    /**
     * Records read from FlightBookmarkDB on resume. The positions that the upload callbacks
     * compare against refer to this list.
     */
    private List<BlueToolDataObject> listBlueToolData = new ArrayList<>();

    public final int ALL_TYPE = 0; //全部
    public final int SPECIAL_TYPE = 1; //special notice
    public final int PERSONAL_TYPE = 2; //personal message
    /**
     * Selects the messageType sent by getSpecialNoticeList: ALL_TYPE leaves it empty, and the
     * other two map to the InboxMessageEntity constants.
     */
    private int curType = ALL_TYPE; //當前篩選的消息類型

    public int getCurType() {
        return curType;
    }

    /**
     * Reloads only on an actual change, so setting the same type twice sends a single request. For
     * example, going from ALL_TYPE (0) to PERSONAL_TYPE (2) triggers a fetch filtered by
     * InboxMessageEntity.PERSON_TYPE.
     */
    public void setCurType(int curType) {
        if (this.curType != curType) {
            this.curType = curType;
            getSpecialNoticeList();
        }
    }

    public NotificationListFragment() {
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_NOTICE_LIST;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // The context is the host activity. Later code casts it to MainActivity for dialogs and
        // fragment navigation.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_list, container, false);
        findView(rootView);
        // Starts a fetch as soon as the views exist; onResume can start another one through the
        // upload path.
        getSpecialNoticeList();
        // 首次進入Inbox時展示引導頁
        if(!SharedPreferencesUtils.getInboxOverlay(mContext)){
            Intent intent = new Intent(mContext,NotificationGuideActivity.class);
            startActivity(intent);
            // The flag is stored right after launching the guide, so the guide opens only on the
            // first visit even if the user leaves it at once.
            SharedPreferencesUtils.setInboxOverlay(mContext,true);
        }
        return rootView;
    }

    /**
     * Binds the list and empty-state views and wires the adapter's swipe and click callbacks. It
     * has to run before any fetch result arrives, because the callbacks use tvEmpty and mAdapter.
     */
    public void findView(final View getView) {
        recyMessage = (RecyclerView) getView.findViewById(R.id.recy_notification_list);
        tvEmpty = (CustomTextView) getView.findViewById(R.id.tv_fragment_notification_list_empty);

        mAdapter = new NotificationListAdapter<>(mContext);
        mAdapter.setCallback(new NotificationListAdapter.SwipeCallback<InboxMessageEntity>() {
            @Override
            public void onHideClick(final InboxMessageEntity itemObject) {
                // The confirmation dialog needs a live, attached host; a null item or a detached
                // fragment makes the swipe do nothing.
                if (itemObject != null && notFinish() && isAdded()) {
                    final View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Any exception from the cast or from starting the request is printed
                            // and swallowed, and the item stays in the list.
                            try {
                                ((MainActivity) mContext).closeDialog();
                                delMessage(itemObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    ((MainActivity) getActivity()).showNewTwoBtnDialog(mContext
                                    .getResources().getString(R.string.inbox_confirm_delete),
                            mContext.getResources().getString(R.string.cancel), mContext
                                    .getResources().getString(R.string.inbox_delete),
                            listener, false, true);
                }
            }

            @Override
            public void onItemClick(final InboxMessageEntity itemObject) {
                if (itemObject != null) {
                    // Marking as read runs asynchronously and is not awaited. The detail screen
                    // opens at once with the item serialized by Gson under the key
                    // SpecialNoticeResponseObject.
                    readMsg(itemObject);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE_LIST_PRESS);
                    NoticeDetailFragment mFragment = new NoticeDetailFragment();
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    bundle.putString("SpecialNoticeResponseObject", gson.toJson(itemObject));
                    mFragment.setArguments(bundle);
                    ((MainActivity) mContext).addFragment(mFragment);
                }
            }


        });


        recyMessage.setLayoutManager(new LinearLayoutManager(mContext));
        recyMessage.setAdapter(mAdapter);
    }

    /**
     * Asks the server to delete one message, identified by itemId and messageType. On any HTTP
     * response, whatever its status or body, it removes the first list entry with the same itemId
     * and refreshes the view.
     */
    public void delMessage(final InboxMessageEntity itemObject) {
        if (itemObject != null) {
            ((MainActivity) getActivity()).showLoadingDialog();
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/deleteMessage";
            Map<String, String> mapGet = new HashMap<>();
            mapGet.put("itemId", String.valueOf(itemObject.getItemId()));
            mapGet.put("messageType", itemObject.getMessageType());
            ApiInterface post_del_message = ApiClient.getClient().create(ApiInterface.class);
            post_del_message.POST_DEL_MESSAGE(url, mapGet).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if (notFinish() && isAdded()) {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        if (mAdapter != null) {
                            mAdapter.closeSml();
                        }
                        // Matching is by itemId. If the item has already left the list, for
                        // example through a reload in between, index stays -1 and nothing changes.
                        int index = -1;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getItemId() == itemObject.getItemId()) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            list.remove(index);
                            mAdapter.updateList(list);
                            // Example: deleting the only remaining message leaves the list empty,
                            // so the empty label becomes visible.
                            tvEmpty.setVisibility(list != null && !list.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                    if (notFinish() && isAdded()) {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reports a message as read. Only after a response does it set hasRead to 1 and clear
     * sendReaded on that entity, so a failed request leaves the local read state unchanged.
     */
    public void readMsg(final InboxMessageEntity itemObject) {
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/readMessage";

        Map<String, String> mapGet = new HashMap<>();
        mapGet.put("itemId", String.valueOf(itemObject.getItemId()));
        mapGet.put("messageType", itemObject.getMessageType());

        ApiInterface read_message = ApiClient.getClient().create(ApiInterface.class);
        read_message.POST_READ_MESSAGE(url, mapGet).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (notFinish() && isAdded()) {
                    itemObject.setSendReaded(false);
                    itemObject.setHasRead(1);
                    mAdapter.updateList(list);
                }
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                    t.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first because getListBlueToolData appends. Without this, each resume would add
        // the previous records again and upload them twice.
        listBlueToolData.clear();
        getListBlueToolData(listBlueToolData);
        // Each resume also reloads the message list, either directly when no records are stored or
        // from the upload callbacks.
        uploadCPBlueToolDataOneByOne();
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE);
    }

    /**
     * Fetches messages for the device, plus the external user id when one is set, filtered by
     * curType and the current language. A complete body replaces list, while a missing body or a
     * failure keeps the old list and only updates the empty label.
     */
    public void getSpecialNoticeList() {
        if (notFinish() && isAdded()) {
            ((MainActivity) getActivity()).showLoadingDialog();
                Map<String, String> map = new HashMap<>();
                map.put("device_id", CoreData.INSTALLATION_ID);

                if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
                    map.put("external_userid", CoreData.ACCESS_MagentoId);
                }
                // Stays empty for ALL_TYPE and is still sent as messageType.
                String type = "";
                if (curType == SPECIAL_TYPE) {
                    type = InboxMessageEntity.SPECIAL_TYPE;
                } else if (curType == PERSONAL_TYPE) {
                    type = InboxMessageEntity.PERSON_TYPE;
                }
                map.put("messageType", type);
                map.put("lang", LocaleManger.getSparkingLanguage(mContext));
                String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/getMessages";
                ApiInterface sms = ApiClient.getClient().create(ApiInterface.class);
                sms.POST_ALL_MESSAGE(url, map).enqueue(new Callback<HttpResult<InboxMessageList>>() {
                    @Override
                    public void onResponse(final Call<HttpResult<InboxMessageList>> call, final Response<HttpResult<InboxMessageList>> response) {
                        if (notFinish() && isAdded()) {
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            // A null at any level (body, data or messages) is treated like an
                            // empty reply, and the current list is left untouched.
                            if (response.body() == null || response.body().getData() == null || response.body().getData().getMessages() == null) {
                                tvEmpty.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
                                return;
                            }

                            List<InboxMessageEntity> sList = response.body().getData().getMessages();

                            // Cleared and refilled in place rather than replaced, because the
                            // delete and read handlers work on this same list object.
                            list.clear();
                            if(cpList!=null&&!cpList.isEmpty()) {
                                list.addAll(cpList);
                            }
                            list.addAll(sList);

                            mAdapter.updateList(list);
                            tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(final Call<HttpResult<InboxMessageList>> call, final Throwable t) {
                        if (notFinish() && isAdded()) {
                            tvEmpty.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                            t.printStackTrace();
                        }
                    }
                });
        }
    }
    /**
     * Posts one stored record with the current local time, the device id and the external user id.
     * The record is deleted from FlightBookmarkDB only when the status code is 0, so an unaccepted
     * upload stays stored for the next resume.
     */
    private void uploadCPBlueToolData(String title, String content, int position, String id){
        if(!getActivity().isFinishing()) {
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/saveCpMessage";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatted in the device's default time zone as year-month-day hour:minute:second.
            String time = sdf.format(new Date());

            Map<String, String> mapGet = new HashMap<>();
            mapGet.put("title", title);
            mapGet.put("content", content);
            mapGet.put("deviceType", "android");
            mapGet.put("deviceId", CoreData.INSTALLATION_ID);
            mapGet.put("updateTime", time);
            mapGet.put("externalUserId", CoreData.ACCESS_MagentoId);

            ApiInterface saveCpMessage = ApiClient.getClient().create(ApiInterface.class);
            saveCpMessage.POST_CP_PUSH_DATA(url, mapGet).enqueue(new Callback<HttpResult>() {
                        @Override
                        public void onResponse(final Call<HttpResult> call, final Response<HttpResult> response) {
                            if (notFinish() && isAdded()) {
                                if(response!=null) {
                                    if(response.body()!=null&&response.body().getStatus().getCode() == 0){
                                        FlightBookmarkDB.deleteBlueToolDataByID(id, mContext);
                                    }
                                    // Only the callback whose position equals the current last
                                    // index of listBlueToolData reloads the list. With three
                                    // records, the response for position 2 triggers the reload
                                    // whether or not positions 0 and 1 have answered.
                                    if(position == listBlueToolData.size() - 1) {
                                        getSpecialNoticeList();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(final Call<HttpResult> call, final Throwable t) {
                            if (notFinish() && isAdded()) {
                                // A failed last upload still reloads, so the message list is
                                // fetched even when the record upload fails.
                                if(position == listBlueToolData.size() - 1) {
                                    getSpecialNoticeList();
                                }
                            }
                        }
                    }

            );
        }
    }

    /**
     * Tells the server to mark all messages read for this device and user. On status code 0 it
     * marks every local entry read and then reloads, and that reload's callback closes the loading
     * dialog shown here.
     */
    public void readAllMsgs() {
        if (notFinish() && isAdded() && list != null && mAdapter != null) {
            ((MainActivity) mContext).showLoadingDialog();
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/readAllMessage";
            final Map<String, String> mapGet = new HashMap<>();
            mapGet.put("device_id", CoreData.INSTALLATION_ID);
            if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
                mapGet.put("external_userid", CoreData.ACCESS_MagentoId);
            }

            ApiInterface read_all_message = ApiClient.getClient().create(ApiInterface.class);
            read_all_message.POST_READ_ALL_MESSAGE(url, mapGet).enqueue(new Callback<HttpResult>() {
                @Override
                public void onResponse(final Call<HttpResult> call, final Response<HttpResult> response) {
                    if (notFinish() && isAdded()) {
                        // Anything other than a body with status code 0 counts as a failure and
                        // leaves the local read flags unchanged.
                        if (response == null || response.body() == null || response.body().getStatus() == null || response.body().getStatus().getCode() != 0) {
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                            return;
                        }
                        for (InboxMessageEntity entity : list) {
                            if (entity != null) {
                                entity.setHasRead(1);
                            }

                            mAdapter.notifyDataSetChanged();
                        }

                        getSpecialNoticeList();
                    }
                }

                @Override
                public void onFailure(final Call<HttpResult> call, final Throwable t) {
                    if (notFinish() && isAdded()) {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, then sends the bulk request for this device and user. On status code
     * 0 it empties the local list without reloading and shows the empty label.
     */
    public void deleteAllMsg() {
        ((MainActivity) getActivity()).showCenterNewTwoBtnDialog(getString(R.string.inbox_delete_all), getString(R.string.cancel), getString(R.string.inbox_delete_confirm), true, v -> {
            ((MainActivity) mContext).closeDialog();
            if (notFinish() && isAdded() && list != null && mAdapter != null) {
                ((MainActivity) mContext).showLoadingDialog();
                String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/deleteAllMessage";
                final Map<String, String> mapGet = new HashMap<>();
                mapGet.put("device_id", CoreData.INSTALLATION_ID);
                if (!TextUtils.isEmpty(CoreData.ACCESS_MagentoId)) {
                    mapGet.put("external_userid", CoreData.ACCESS_MagentoId);
                }

                ApiInterface read_all_message = ApiClient.getClient().create(ApiInterface.class);
                read_all_message.POST_READ_ALL_MESSAGE(url, mapGet).enqueue(new Callback<HttpResult>() {
                    @Override
                    public void onResponse(final Call<HttpResult> call, final Response<HttpResult> response) {
                        if (notFinish() && isAdded()) {
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            if (response == null || response.body() == null || response.body().getStatus() == null || response.body().getStatus().getCode() != 0) {
                                ((MainActivity) getActivity()).closeLoadingDialog();
                                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                                return;
                            }

                            if (list != null) {
                                list.clear();
                                mAdapter.updateList(list);
                            } else {
                                mAdapter.updateList(new ArrayList<InboxMessageEntity>());
                            }
                            tvEmpty.setVisibility(list != null && !list.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(final Call<HttpResult> call, final Throwable t) {
                        if (notFinish() && isAdded()) {
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                            t.printStackTrace();
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Starts every upload at once, in index order, and passes each position along so the callbacks
     * can tell which one is last. With no stored records, the reload happens directly.
     */
    private void uploadCPBlueToolDataOneByOne(){
        if(listBlueToolData.size() > 0) {
            for (int i = 0; i < listBlueToolData.size(); i++) {
                uploadCPBlueToolData(listBlueToolData.get(i).getTitle(), listBlueToolData.get(i).getContent(), i, listBlueToolData.get(i).getId());
            }
        }else{
            getSpecialNoticeList();
        }
    }

    /**
     * Appends to the given list and returns it. Each row's id, title, content and time are read as
     * strings; a row that fails is printed and skipped while the other rows are kept.
     */
    private List<BlueToolDataObject> getListBlueToolData(List<BlueToolDataObject> list){
        JSONArray jsonArray = FlightBookmarkDB.getAllBlueToolData(getActivity());
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(new BlueToolDataObject(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("title"), jsonArray.getJSONObject(i).getString("content"), jsonArray.getJSONObject(i).getString("time")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }
}
