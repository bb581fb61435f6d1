package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play services' Wearable data layer (play-services-wearable) and the paired watch: a
 * host (the Google Play services app) and a device that this machine lacks. Both ends run in this
 * one process. The phone is this app, hearing messages in the WearableListenerService that its
 * manifest declares for MESSAGE_RECEIVED. The watch is the app's watch screens: a client built by a
 * screen that is a MessageApi.MessageListener is the watch's, and the watch hears messages in the
 * listeners those screens add. The watch is paired from the start (getAllCapabilities with filter
 * 0, every node reachable or not, lists its capability) and is a connected node while a watch
 * screen listens. A message goes to the node it is sent to, on the main thread: to the watch's
 * listeners, or to a new instance of the phone's listener service.
 */
public final class Wearable implements NodeApi, MessageApi, CapabilityApi {

    /** What GoogleApiClient.Builder.addApi is handed for the data layer. */
    public static final String API = "Wearable";

    private static final Wearable LAYER = new Wearable();
    public static final NodeApi NodeApi = LAYER;
    public static final MessageApi MessageApi = LAYER;
    public static final CapabilityApi CapabilityApi = LAYER;

    private static final Node PHONE = () -> "phone";
    private static final Node WATCH = () -> "watch";

    private final CopyOnWriteArrayList<MessageListener> watchListeners = new CopyOnWriteArrayList<>();

    private Wearable() {
    }

    private static boolean onWatch(GoogleApiClient client) {
        return client.getContext() instanceof MessageListener;
    }

    /** The watch's screens see the phone; the phone sees the watch while a watch screen listens. */
    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        Node other = onWatch(client) ? PHONE : watchListeners.isEmpty() ? null : WATCH;
        return new PendingResult<>(new Answer(Status.RESULT_SUCCESS, other));
    }

    /** The paired watch's capability; with a filter other than 0 (all), only while it is reachable. */
    @Override
    public PendingResult<GetAllCapabilitiesResult> getAllCapabilities(GoogleApiClient client, int nodeFilter) {
        boolean listed = nodeFilter == 0 || !watchListeners.isEmpty();
        return new PendingResult<>(new Answer(Status.RESULT_SUCCESS, listed ? WATCH : null));
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        MessageEvent event = new Event(path, data);
        Handler main = new Handler(Looper.getMainLooper());
        boolean sent = false;
        if (PHONE.getId().equals(nodeId)) {
            Context app = client.getContext().getApplicationContext();
            Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED",
                    Uri.parse("wear://" + WATCH.getId() + path)).setPackage(app.getPackageName());
            for (ResolveInfo service : app.getPackageManager().queryIntentServices(intent, 0)) {
                main.post(() -> WearableListenerService.deliver(app, service.serviceInfo.name, event));
                sent = true;
            }
        } else if (WATCH.getId().equals(nodeId)) {
            for (MessageListener listener : watchListeners) {
                main.post(() -> {
                    if (watchListeners.contains(listener)) listener.onMessageReceived(event);
                });
                sent = true;
            }
        }
        Status status = sent ? Status.RESULT_SUCCESS : new Status(CommonStatusCodes.ERROR, "node not connected: " + nodeId);
        return new PendingResult<>(new Answer(status, null));
    }

    @Override
    public void addListener(GoogleApiClient client, MessageListener listener) {
        watchListeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(GoogleApiClient client, MessageListener listener) {
        watchListeners.remove(listener);
    }

    private static final class Event implements MessageEvent {
        private final String path;
        private final byte[] data;

        Event(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }

    /** The answer to a call: its status and the node it names, if any. */
    private static final class Answer implements GetConnectedNodesResult, GetAllCapabilitiesResult, SendMessageResult {
        private final Status status;
        private final Node node;

        Answer(Status status, Node node) {
            this.status = status;
            this.node = node;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public List<Node> getNodes() {
            return node == null ? Collections.emptyList() : Collections.singletonList(node);
        }

        /** The watch app's one capability, when the watch is listed. */
        @Override
        public Map<String, CapabilityInfo> getAllCapabilities() {
            return node == null ? Collections.emptyMap() : Collections.singletonMap(node.getId(), new CapabilityInfo() {
            });
        }
    }
}
