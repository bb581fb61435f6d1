/*
 * Builds a summary of the bookmarked flights for a paired wearable and sends it there over the
 * Wearable message API. A single shared instance keeps a weak reference to the current
 * MainActivity. It reads bookmarks from the bookmark database, enqueues one flight-detail request
 * per bookmark, and collects each non-null reply into fdroArrayList. A background thread polls
 * until the reply count reaches totalNumBKFlight, then posts to a Handler. The Handler turns each
 * reply into a '%'-separated record, joins the records with ';', wraps them with the language and
 * the count, and sends the text on "/get_flight_detail" to each connected node. Device presence is
 * checked on its own thread, which sets isHaveDeviceConnected, and createLargeBookmarkedList only
 * starts a round while that flag is true.
 */
package com.dordetia.myflight.Wear;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class WearHelper
{
    /**
     * Built by initGoogleApiClient. checkDevice connects it and then disconnects it, and
     * sendMessageToWear connects it again before each send.
     */
    public GoogleApiClient mGoogleApiClient;

    private static WearHelper instance = null;

    /**
     * Replies for the current round. createLargeBookmarkedList swaps in a new list, and each
     * request callback keeps a reference to the list of its own round.
     */
    ArrayList<FlightDetailResponseObject> fdroArrayList;
    Thread wearWaitThread;
    public static  boolean offWatchReload = false;

    /**
     * How many replies the poll thread waits for. It starts at the bookmark count and drops by one
     * for each bookmark that gives no request, no body or a failed call.
     */
    int totalNumBKFlight = 0;
    public static String flightID = "";
    public static boolean goToFlightPage = false;
    /**
     * Written only by the checkDevice thread. It stays false until a check connects and gets a
     * non-empty capability map.
     */
    boolean isHaveDeviceConnected = false;
    /**
     * Held weakly so the helper does not keep an activity alive. The data-building methods skip
     * their work when the reference is cleared, is not a MainActivity, or points to a finishing
     * activity.
     */
    private WeakReference<Context> contextRef;

    /**
     * Only stores the context and an empty reply list. getInstance builds the client and starts
     * the device check.
     */
    protected WearHelper(Context context)
    {
        contextRef = new WeakReference<>(context);
        initFDOArrayList();

    }

    /**
     * A later call with a MainActivity replaces the kept context. Every call returns the same
     * instance, and the client setup and device check run only once here.
     */
    public static WearHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new WearHelper(context);
            instance.initGoogleApiClient();
            instance.checkDevice();
        }
        else if (context instanceof MainActivity)
        {
            instance.contextRef = new WeakReference<>(context);
        }
        return instance;
    }

    private void initFDOArrayList()
    {
        fdroArrayList = new ArrayList<>();
    }

    /**
     * The list is reset before the database is read, so the poll thread compares totalNumBKFlight
     * only against replies of this round.
     */
    public void createLargeBookmarkedList()
    {
        if (checkHaveDeviceConnected()) {
            initFDOArrayList();

            getBookmarkedFlightFromDB();
        }
    }

    /**
     * With three bookmark rows, totalNumBKFlight becomes 3 and the poll thread waits for 3
     * replies, less any rows that end up with no reply. With no rows, no thread is started and the
     * empty list is sent at once.
     */
    private void getBookmarkedFlightFromDB()
    {
        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof MainActivity && !((MainActivity) contextRef.get()).isFinishing()) {

            JSONArray jsonArray = FlightBookmarkDB.getBookmarkList(contextRef.get());

            // Set before any request is enqueued, so the callbacks that decrement it always act on
            // this round's total.
            totalNumBKFlight = jsonArray.length();

            if ( jsonArray.length() > 0 )
            {
                for ( int i = 0;  i < jsonArray.length(); i++)
                {
                    if ( i == 0 )
                    {
                        // Started once, at the first row, before any reply can arrive, so the
                        // thread begins with an empty list and keeps waiting.
                        wearWaitThread = createNewWaitingThread();
                        wearWaitThread.start();
                    }
                    FlightDetailRequestObject request = null;

                    try {
                        request = new FlightDetailRequestObject(
                                jsonArray.getJSONObject(i).getString("flightNum"),
                                LocaleManger.getCurrentLanguage(contextRef.get(), 1),
                                jsonArray.getJSONObject(i).getString("ID")
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A row whose JSON lacks flightNum or ID sends no request and is taken off
                    // totalNumBKFlight.
                    if ( request != null ) getFlightStatus(request);
                    else totalNumBKFlight--;
                }
            }else {
                // The client can still be null here if building it threw an exception earlier.
                if (mGoogleApiClient == null) {
                    initGoogleApiClient();
                }
                // fdroArrayList was just reset, so this sends "[<language>;0;]".
                sendMessageToWear(createFullBookarmkedList(""));
            }

        }
    }

    /**
     * new Handler() binds to the Looper of the thread that calls this method, so the list is built
     * and sent on that thread once the poll thread posts what 1.
     */
    private Thread createNewWaitingThread()
    {
        final Handler watchReplyHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if ( msg.what == 1 ) {
                    LogUtils.debug("WearHelper", "Add data are ready!!!~");
                    // The argument runs first and may remove records that fail, so the count read
                    // afterwards for the header matches the records that were joined.
                    String fullBookmarkedList =  createFullBookarmkedList(createBookmarkedList());
                    LogUtils.debug("WearHelper", "flight list: " + fullBookmarkedList);

                    if ( mGoogleApiClient == null ) {
                        initGoogleApiClient();
                    }

                    sendMessageToWear( fullBookmarkedList);

                }
            }
        };


        // Polls until every bookmarked flight has a response, then posts the list to the wear device
        Thread wearWaitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks every 2 s. Only non-null response bodies are added, and a bookmark that
                // gives none is taken off the total, so the loop ends once every bookmark is answered.
                while ( totalNumBKFlight != fdroArrayList.size() )
                {
                    try {
                        LogUtils.debug("WearHelper", "wear wait thread is waiting!" +
                                "totalNumBKFlight is: " + totalNumBKFlight +
                                "fdroArrayList: " + fdroArrayList.size());
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                watchReplyHandler.sendEmptyMessage(1);
            }
        });

       return wearWaitThread;
    }

    /**
     * Each call builds a new client and starts another device check. If building fails, the
     * exception is only logged and the previous client, or null, is kept.
     */
    public void initGoogleApiClient (){
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(contextRef.get()).addApi(Wearable.API).build();
            checkDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * blockingConnect can block for up to 30 seconds, so it runs on a new thread. Synchronizing on
     * the helper keeps two checks from connecting and disconnecting the same client at the same
     * time.
     */
    private void checkDevice(){
        new Thread(() -> {
            synchronized (WearHelper.this) {
                if (mGoogleApiClient.blockingConnect(30000, TimeUnit.MILLISECONDS).isSuccess()) {
                    PendingResult<CapabilityApi.GetAllCapabilitiesResult> pendingResult = Wearable.CapabilityApi.getAllCapabilities(mGoogleApiClient, 0);

                    Map<String, CapabilityInfo> capabilityMap = pendingResult.await().getAllCapabilities();
                    // Disconnects right after the query. A later sendMessageToWear calls connect
                    // again.
                    mGoogleApiClient.disconnect();

                    LogUtils.debug("CordovaApp", "checkHaveDeviceConnected 2");

                    // Any non-empty capability map counts as a connected device.
                    isHaveDeviceConnected = capabilityMap != null && !capabilityMap.isEmpty();
                } else {
                    isHaveDeviceConnected = false;
                    LogUtils.debug("CordovaApp", "checkHaveDeviceConnected 3");
                    mGoogleApiClient.disconnect();
                }
            }
        }).start();
    }

    /**
     * Returns the last known flag without waiting. When no client exists yet, this starts the
     * checks but still returns the old value, which is false at first, and a later call sees the
     * result.
     */
    public boolean checkHaveDeviceConnected()
    {
        LogUtils.debug("CordovaApp", "checkHaveDeviceConnected 1");
        try {
            if (mGoogleApiClient==null) {
                initGoogleApiClient();
                checkDevice();
            }
            return isHaveDeviceConnected;

        } catch (Exception e ){
            e.printStackTrace();
            return isHaveDeviceConnected;
        }
    }

    /**
     * Every await here blocks, so this must run off the main thread; sendMessageToWear calls it
     * from a new thread. The same bytes go to each connected node, and a failed send is logged
     * before the loop moves to the next node.
     */
    public void deliveryMessageToWear(final String message){

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        LogUtils.debug("CordovaApp", "sendMessageToWear after top 3 complete " + nodes.getNodes().size());

        LogUtils.debug("CordovaApp", "send message to wear\n" + message);

        for (Node node : nodes.getNodes()) {
            MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi.sendMessage(mGoogleApiClient,
                    node.getId(), "/get_flight_detail", message.getBytes()).await();

            if (!sendMessageResult.getStatus().isSuccess()) {
                LogUtils.debug("WearHelper", "sendMessageToWear ERROR: failed to send Message: " + sendMessageResult.getStatus());
            } else {
                LogUtils.debug("WearHelper", "sendMessageToWear looping runningresult: " + sendMessageResult.getStatus());
            }
        }
    }

    /**
     * Below KITKAT nothing is sent. connect() does not block, and the node query waits at most 2
     * seconds for its callback. A failed or timed-out result disconnects the client and drops the
     * message.
     */
    public void sendMessageToWear(final String message) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            mGoogleApiClient.connect();

            PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
            nodes.setResultCallback(new ResultCallback<Result>() {
                @Override
                public void onResult(Result result) {
                    LogUtils.debug("CordovaApp", "at onResult " + result.getStatus());
                    if (result.getStatus().isSuccess()){
                        new Thread(){
                            @Override
                            public void run() {
                                // Runs on a new thread because deliveryMessageToWear blocks on its
                                // own node query and on each send.
                                deliveryMessageToWear(message);
                            }
                        }.start();
                    }else {
                        mGoogleApiClient.disconnect();
                    }
                }
            }, 2000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Posts "params=<encrypted request>" as a text/plain body to the flight-detail endpoint
     * through MainActivity's apiInterface. When the activity is gone, nothing is enqueued.
     */
    private void getFlightStatus(FlightDetailRequestObject request)
    {
        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof MainActivity && !((MainActivity) contextRef.get()).isFinishing()) {
            String json = EncryptionUtils.encryptFlightDetail(request);
            String postString = "params=" + json;

            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), postString);

            String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";
            // A response counts toward the round that asked for it, not a later round's list.
            final ArrayList<FlightDetailResponseObject> round = fdroArrayList;

            ((MainActivity) contextRef.get()).apiInterface.GET_FLIGHT_DETAIL(url, body).enqueue(new retrofit2.Callback<FlightDetailResponseObject>() {
                @Override
                public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                    if (response.body() == null) {
                        // Decrements only while this round is still current, because a newer round
                        // has already reset totalNumBKFlight for its own bookmarks.
                        if (round == fdroArrayList) totalNumBKFlight--;
                        return;
                    }

                    // A late reply to an older round goes into that round's list, not the
                    // fdroArrayList the poll loop compares against.
                    round.add(response.body());

                }

                @Override
                public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                    if (round == fdroArrayList) totalNumBKFlight--;
                }
            });
        }
    }

    /**
     * Orders replies by scheduled date and time, parsed as "dd-MMM-yyyy HH:mm" in English, with
     * the earliest first. For example, two flights on the same day at 09:30 and 14:10 sort in that
     * order.
     */
    private void sortFDROArrayList()
    {
        Collections.sort(fdroArrayList, new Comparator<FlightDetailResponseObject>() {
            @Override
            public int compare(FlightDetailResponseObject left, FlightDetailResponseObject right) {

                String leftString = "";
                String rightString = "";

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                Date leftDate = null;
                Date rightDate = null;

                try {
                    leftString = left.data.date + " " + left.data.scheduledInfo.time;
                    rightString = right.data.date + " " + right.data.scheduledInfo.time;
                    leftDate = sdf.parse(leftString);
                    rightDate = sdf.parse(rightString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                LogUtils.debug("WearHelper", "sorting return : left: " + leftDate.toString() + " right: " + rightDate.toString() + " ans: " + leftDate.compareTo(rightDate));

                return leftDate.compareTo(rightDate);
            }
        });


    }
    /**
     * Produces "[language;count;entries]", where count is fdroArrayList's size at the time of the
     * call. Returns "" when the activity is not available, and callers send that as is.
     */
    private String createFullBookarmkedList(String flightList)
    {
        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof MainActivity && !((MainActivity) contextRef.get()).isFinishing()) {

            return "[" + SharedPreferencesUtils.getCurrentLanguage(contextRef.get()) + ";" + fdroArrayList.size() + ";" + flightList + "]";
        }else{
            return "";
        }
    }

    /**
     * Each reply becomes one record from createFlightList, and the records are joined with ';'.
     * For example, records A and B give "A;B".
     */
    private String createBookmarkedList ()
    {
        String tmp = "";

        // A record that throws is taken off the list, so the header count matches the entries.
        for (int i = 0; i < fdroArrayList.size(); i++) {
            try{
                String recordId = fdroArrayList.get(i).data.scheduledInfo.recordId;
                String isArrival = fdroArrayList.get(i).data.arrival;
                String statusCode = getFlightDetailStatus(fdroArrayList.get(i));
                String location = fdroArrayList.get(i).data.mainAirport;
                String[] airlines = addAirline(fdroArrayList.get(i).data.scheduledInfo.flightParts);
                String date = fdroArrayList.get(i).data.date;
                String time = fdroArrayList.get(i).data.scheduledInfo.time;
                String gate;

                // Arrivals put the reclaim belt in the gate field and departures put the gate
                // there.
                if (isArrival.equals("true")) {
                    gate = fdroArrayList.get(i).data.statusAndLocation.reclaimBelt;
                } else {
                    gate = fdroArrayList.get(i).data.statusAndLocation.gate;
                }



                LogUtils.debug("WearHelper", "recordId: " + recordId);
                LogUtils.debug("WearHelper", "isArrival: " + isArrival);
                LogUtils.debug("WearHelper", "statusCode: " + statusCode);
                LogUtils.debug("WearHelper", "location: " + location);
                LogUtils.debug("WearHelper", "date: " + date);
                LogUtils.debug("WearHelper", "gate: " + gate);
                // Any HH:MM found in the status text replaces the scheduled time.
                LogUtils.debug("WearHelper", "time: " + getTimeFromStatus(statusCode, time));
                LogUtils.debug("WearHelper", "new date: " + date);
                LogUtils.debug("WearHelper", "new time: " +  getTimeFromStatus(statusCode, time));

                String fullhandOffString;

                fullhandOffString = createFlightList(
                        recordId,
                        isArrival.equals("true"),
                        statusCode,
                        location,
                        airlines,
                        date,
                        getTimeFromStatus(statusCode, time),
                        gate
                );

                // When the first record throws, it is removed and i goes back to -1. The next
                // record then arrives at index 0, so the string never starts with ';'.
                if ( i != 0 ) {
                    tmp = tmp + ";" + fullhandOffString;
                } else {
                    tmp = tmp  +fullhandOffString;
                }
            }catch(Exception e){
                // The decrement makes the loop look at the same index again, which now holds the
                // record that followed the removed one.
                fdroArrayList.remove(i);
                i--;
            }
        }



        return tmp;
    }

    /**
     * Returns the first HH:MM found in the status text, or else the time passed in. For example,
     * the status "Departed 10:45" gives "10:45", while "Cancelled" keeps the scheduled time. Any
     * exception is logged and the time passed in is returned.
     */
    private String getTimeFromStatus(String status, String time)
    {
        try {
            String pattern = "\\d\\d:\\d\\d";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(status);

            if (m.find()) {
                LogUtils.debug("WatchDBRelated", "regex: " + m.group(0));
                time = m.group(0);
            } else {
                LogUtils.debug("WatchDBRelated", "regex:  no one match!");
            }
        }catch(Exception e)
        {
            LogUtils.debug("WatchDBRelated", " Error"+ e.toString());
        }

        return time;
    }

    /**
     * Copies each flight part's flightNum in order. A null list throws here, and
     * createBookmarkedList then drops the record.
     */
    private String[] addAirline(ArrayList<FlightResponseObject.FlightParts> arrayList)
    {
        String[] airlines = new String[arrayList.size()];

        for ( int i = 0; i < arrayList.size(); i++ )
        {
            airlines[i] = arrayList.get(i).flightNum;
        }

        return airlines;
    }

    /**
     * Joins eight fields with '%' in a fixed order. The direction is written as "Arrive" or
     * "Departure", and an empty or null gate becomes the text "null". The date keeps only the day
     * and the English month abbreviation, for example "05Mar", and a date that cannot be parsed
     * becomes "".
     */
    private String createFlightList (String recordID,
                                     boolean isArrival,
                                     String statusCode,
                                     String location,
                                     String[] Airlines,
                                     String date,
                                     String time,
                                     String gate)
    {
        if ( gate == null || gate.equals("")) gate = "null";

        return recordID + "%" +
               (isArrival ? "Arrive" : "Departure") + "%" +
                statusCode + "%" +
                location + "%" +
                arrayToStringList(Airlines) + "%" +
                formattedDateFromString("dd-MMM-yyyy","ddMMM", date) + "%" +
                time + "%" +
                gate;

    }
    /**
     * Uses the first display-status string. When that string is the "At gate" text in any of the
     * three handled languages, the second string is added on a new line if it is non-empty.
     */
    private String getFlightDetailStatus(FlightDetailResponseObject data)
    {
        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof MainActivity && !((MainActivity) contextRef.get()).isFinishing()) {
            String result = FlightHelper.getDisplayStatus(contextRef.get(), data.data)[0];

            if (result.equals("At gate") || result.equals("抵达闸口") || result.equals("抵達閘口")) {
                if (FlightHelper.getDisplayStatus(contextRef.get(), data.data)[1] != null && !FlightHelper.getDisplayStatus(contextRef.get(), data.data)[1].equals(""))
                    result = result + "\n" + FlightHelper.getDisplayStatus(contextRef.get(), data.data)[1];
            }

            return result;
        }else{
            return "";
        }
    }

    /**
     * Joins the values with commas and no trailing comma. For example, {"X1","Y2"} gives "X1,Y2",
     * and an empty array gives "".
     */
    private String arrayToStringList(String [] stringArray)
    {
        String list = "";

        for ( int i = 0; i < stringArray.length; i ++)
        {
            if ( i == stringArray.length - 1){
                list += stringArray[i];
            }else{
                list += stringArray[i] + ",";
            }

        }

        return list;
    }

    /**
     * An empty format string falls back to a default pattern. Both formatters use the English
     * locale, so month names parse and print in English whatever the device locale is. A parse
     * failure is logged and gives "".
     */
    private String formattedDateFromString(String inputFormat, String outputFormat, String inputDate) {

        if (inputFormat.equals(""))
        {
            inputFormat = "yyyy-MM-dd hh:mm:ss";
        }

        if (outputFormat.equals(""))
        {
            outputFormat = "EEEE d 'de' MMMM 'del' yyyy";
        }

        Date parsed;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.ENGLISH);

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (Exception e) {
            LogUtils.debug("formattedDateFromString", "Exception in formateDateFromstring(): " + e.getMessage());
        }

        return outputDate;

    }

}
