/*
 * Handles messages from a paired wearable and decides what to do by the message path. The
 * flight-detail path asks the WearHelper kept on MainActivity to rebuild the bookmark list and
 * send it back. The add-flight path opens MainActivity marked as coming from the wear flight list.
 * The to-flight-detail path opens MainActivity on one flight, taking the record ID and the arrival
 * flag from a colon-separated payload. Paths are matched with contains() and tested in order, so
 * the first path that matches handles the message.
 */
package com.dordetia.myflight.Wear;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LogUtils;

public class WearableListener extends WearableListenerService {
    private GoogleApiClient mGoogleApiClient;
    private static final String GET_FLIGHT_DETAIL_PATH = "/get_flight_detail";
    private static final String ADD_FLIGHT_PATH = "/add_flight";
    private static final String TO_FLIGHT_DETAIL_PATH = "/to_flight_detail";

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {

        // Any exception, including one from a null wearHelper, is only logged, and nothing is sent
        // back to the watch.
        if (messageEvent.getPath().contains(GET_FLIGHT_DETAIL_PATH))  //fetch from API
        {
            LogUtils.debug("Wearablelistener", "Receive msg from wear");

            try {
                MainActivity.wearHelper.createLargeBookmarkedList();
            }catch (Exception e){
                LogUtils.debug("WearableListener", "error: " + e.toString());
            }



        } else if (messageEvent.getPath().contains(ADD_FLIGHT_PATH))
        {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed because the activity is started from a service context.
            // SINGLE_TOP reuses MainActivity when it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(CoreData.INTENT_FROM, CoreData.INTENT_WEAR_FLIGHT_LIST);
            getApplicationContext().startActivity(intent);

        } else if (messageEvent.getPath().contains(TO_FLIGHT_DETAIL_PATH))
        {
            // Field 0 is the record ID, and field 1 is compared with "Arrive", the same direction
            // text that WearHelper writes into each record.
            String mobileDetailString = new String(messageEvent.getData());
            String flightDetailStringArray[] = mobileDetailString.split(":");


            LogUtils.debug("Tom", "Mobile - receive to flight detail path " + mobileDetailString);

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(CoreData.INTENT_FROM, CoreData.INTENT_WEAR_FLIGHT_DETAIL);
            intent.putExtra(CoreData.WEAR_IS_ARRIVAL, flightDetailStringArray[1].equals("Arrive"));
            intent.putExtra(CoreData.WEAR_RECORDID, flightDetailStringArray[0]);

            getApplicationContext().startActivity(intent);
        }


    }



    /**
     * Builds a new client on each call and blocks on the node query and on each send, so it must
     * not run on the main thread.
     */
    private void sendMessageToWear(final String message) {

       mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        mGoogleApiClient.connect();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

        LogUtils.debug("Tom", "send message to wear\n" + message);

        for (Node node : nodes.getNodes()) {
            MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi.sendMessage(mGoogleApiClient,
                    node.getId(), GET_FLIGHT_DETAIL_PATH, message.getBytes()).await();


        }


    }




}
