/*
 * Shows a map with the live traffic layer and a button that opens a fixed place in Google Maps.
 * onCreate sets the header, requests the map asynchronously and stores the Google Play services
 * check in status. The click handler later reads status to decide whether to aim the intent at the
 * Maps app. onMapReady configures the map, turns on my-location once fine location permission is
 * held, and centres the camera. onDestroy clears the map and removes its fragment before the
 * superclass teardown runs.
 */
package com.dordetia.myflight.CarPark;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.LocaleManger;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class RoadConditionsActivity extends _AbstractActivity implements OnMapReadyCallback {

    /**
     * Result of CommonHKIA.checkGoogleService, compared with ConnectionResult.SUCCESS in the
     * button handler.
     */
    private int status;

    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady runs, which is why onDestroy checks it.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_conditions);

        // The header and map setup share one try, so a failure there is printed and the button
        // listener and notification bar are still set up below.
        try {
            /*set headerbar*/
            new HeaderWrapper(this, getString(R.string.road_conditions_title), HeaderWrapper.SHOW_BACK_TITLE);

            // The fragment must exist in activity_road_conditions; getMapAsync calls onMapReady
            // later, once the map is ready.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_view_map);
            mapFragment.getMapAsync(this);
            status = CommonHKIA.checkGoogleService(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.tv_open_on_google_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    StringBuilder sbGoogleMap = new StringBuilder();
                    sbGoogleMap.append("https://www.google.com/maps/place/");

                    // The cases below match values such as "zh_CN", so anything not in that
                    // language_COUNTRY form falls through to default.
                    String lang = LocaleManger.getCurrentLanguage(RoadConditionsActivity.this, 1);
                    // Every case appends its own place label followed by the same coordinates,
                    // zoom and data path. Each one ends in "?hl=", which is completed by the
                    // language code appended next, e.g. "ko_KR" gives "...?hl=ko_KR".
                    switch (lang) {
                        /*map use another language for display*/
                        case "zh_CN":
                            sbGoogleMap.append("\u8d64\u9c72\u89d21\u53f7\u505c\u8f66\u573a/@22.3062715,113.9473594,11z/data=!4m5!3m4!1s0x3403e2db4f0bf837:0x918aeedbc074bfd8!8m2!3d22.3129135!4d113.9363605!5m1!1e2?hl=");
                            break;
                        case "zh_TW":
                            sbGoogleMap.append("\u8d64\u9c72\u89d21\u865f\u505c\u8eca\u5834/@22.3062715,113.9473594,11z/data=!4m5!3m4!1s0x3403e2db4f0bf837:0x918aeedbc074bfd8!8m2!3d22.3129135!4d113.9363605!5m1!1e2?hl=");
                            break;
                        case "ko_KR":
                            sbGoogleMap.append("Car+Park+1,+Chek+Lap+Kok/@22.3062715,113.9473594,11z/data=!4m5!3m4!1s0x3403e2db4f0bf837:0x918aeedbc074bfd8!8m2!3d22.3129135!4d113.9363605!5m1!1e2?hl=");
                            break;
                        case "ja_JP":
                            sbGoogleMap.append("\u99d0\u8eca\u5834\uff11+Chek+Lap+Kok/@22.3062715,113.9473594,11z/data=!4m5!3m4!1s0x3403e2db4f0bf837:0x918aeedbc074bfd8!8m2!3d22.3129135!4d113.9363605!5m1!1e2?hl=");
                            break;
                        default:
                            sbGoogleMap.append("Car+Park+1,+Chek+Lap+Kok/@22.3062715,113.9473594,11z/data=!4m5!3m4!1s0x3403e2db4f0bf837:0x918aeedbc074bfd8!8m2!3d22.3129135!4d113.9363605!5m1!1e2?hl=");
                            break;
                    }

                    sbGoogleMap.append(lang);
                    // When services are available, a new intent carries the URL and is pinned to
                    // the Maps app package. Otherwise the plain ACTION_VIEW intent just gets the
                    // URL, so any handler such as a browser may open it.
                    if (RoadConditionsActivity.this.status == ConnectionResult.SUCCESS) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sbGoogleMap.toString()));
                        if (RoadConditionsActivity.this.status == ConnectionResult.SUCCESS) {
                            intent.setPackage("com.google.android.apps.maps");
                        }
                    } else {
                        intent.setData(Uri.parse(sbGoogleMap.toString()));
                    }
                    intent.addFlags(0);
                    // If no activity can handle the intent, startActivity throws
                    // ActivityNotFoundException, which the catch below prints.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        initNotificationBar();

    }

    @Override
    protected void onDestroy() {
        // The map is stopped and cleared before its fragment is removed. commitAllowingStateLoss
        // is used because state may already be saved at this point, when a plain commit can throw
        // IllegalStateException.
        try {
            if (mapFragment != null) {
                if (mMap != null) {
                    mMap.stopAnimation();
                    mMap.clear();
                }
                getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the cleanup even when that cleanup threw.
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so that initLocation and onDestroy can reach the map.
        mMap = googleMap;

        try {
            mMap.setIndoorEnabled(true);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            RxPermissions rxPermissions = new RxPermissions(this);

            // Runtime permissions exist only from API 23. On older versions the permission is
            // granted at install, so my-location is enabled directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // setMyLocationEnabled needs location permission, so it runs only in the
                    // granted branches.
                    mMap.setMyLocationEnabled(true);
                    initLocation();
                } else {
                    // requestEach emits one Permission for the request. Only a grant enables
                    // my-location; a denial leaves it off while the rest of the setup goes on.
                    rxPermissions
                            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(new Consumer<Permission>() {
                                @Override
                                public void accept(Permission permission) {
                                    if (permission.granted) {
                                        mMap.setMyLocationEnabled(true);
                                        initLocation();
                                    }
                                }
                            });
                }
            } else {
                mMap.setMyLocationEnabled(true);
                initLocation();
            }
            mMap.setTrafficEnabled(true);
            mMap.setBuildingsEnabled(true);

            // Only the centre of these two corners is used: latitude (22.31238937 + 22.35849652) /
            // 2 ≈ 22.3354 and longitude (113.93635764 + 114.08137929) / 2 ≈ 114.0089.
            LatLng sw = new LatLng(22.31238937, 113.93635764); //south-west coordinates
            LatLng ne = new LatLng(22.35849652, 114.08137929); //north-east coordinates

            LatLngBounds bounds = LatLngBounds.builder()
                    .include(sw)
                    .include(ne)
                    .build();

            // The view is framed by the centre point plus a fixed zoom, so it doesn't depend on
            // the map view's size.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 10.88f)); // 10.88f initial zoom level
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only once location permission is held, from either permission branch of onMapReady.
     */
    private void initLocation() {
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
            }
        });
    }
}
