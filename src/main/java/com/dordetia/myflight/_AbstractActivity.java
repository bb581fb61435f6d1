package com.dordetia.myflight;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Base of the watch screens. It keeps a client of the Wearable API, connected while the screen
 * is shown, and hears the phone's messages in onMessageReceived. The phone's flight record is
 * "[language;count;flights]".
 */
public abstract class _AbstractActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener {

    protected GoogleApiClient mGoogleApiClient;
    protected Node mNode;
    protected boolean isCalledMobile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        if (mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onPause();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("_AbstractActivity", "connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("_AbstractActivity", "connection failed: " + result);
    }

    /**
     * True when the record counts at least one flight.
     */
    public boolean haveRecord(String record) {
        String[] fields = record == null ? new String[0] : record.split(";");
        try {
            return fields.length > 1 && Integer.parseInt(fields[1].trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The watch's languages as LocaleList prints them, cut to the first one, for example "[zh_TW".
     */
    public String getCurrLang() {
        String locales = getResources().getConfiguration().getLocales().toString();
        return locales.substring(0, Math.min(6, locales.length()));
    }
}
