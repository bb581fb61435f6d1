package com.dordetia.myflight.Utils.Networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Network checks: whether the device has a connection, and whether a server answers.
 */
public class NetWorkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens a connection to the server at the given address (a URL, or a host name for port 80)
     * on a background thread, and reports on the main thread through callback.compareTo(reached).
     */
    public static void isNetWorkAvailable(final String address, final Comparable<Boolean> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reached;
                try (Socket socket = new Socket()) {
                    String host = address;
                    int port = 80;
                    if (address.contains("://")) {
                        URL url = new URL(address);
                        host = url.getHost();
                        port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                    }
                    socket.connect(new InetSocketAddress(host, port), 3000);
                    reached = true;
                } catch (Exception e) {
                    reached = false;
                }
                final boolean result = reached;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.compareTo(result);
                    }
                });
            }
        }).start();
    }
}
