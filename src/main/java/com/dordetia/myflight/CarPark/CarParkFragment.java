/*
 * Shows the car park menu: four cards, each of which pushes a different parking screen onto
 * MainActivity through addFragment. The layout comes from inflaterLayout, and initView binds the
 * cards and their click listeners. The toolbar constant and the bottom bar index are handed to the
 * base fragment through the two set overrides.
 */
package com.dordetia.myflight.CarPark;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingFragment;
import com.dordetia.myflight.Utils.CoreData;

public class CarParkFragment extends _NewAbstractFragment {

    private CardView cvCarPark;
    private CardView cvSmartParking;
    private CardView cvInstantPay;
    private CardView cvCharge;
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_CAR_PARK;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself, and attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_car_park, container, false);
    }

    @Override
    protected void initView(View view) {
        cvCarPark = view.findViewById(R.id.cv_car_park_availability);
        cvSmartParking = view.findViewById(R.id.cv_smart_parking);
        cvInstantPay = view.findViewById(R.id.cv_instant_pay);
        cvCharge = view.findViewById(R.id.cv_car_park_charge);

        cvCarPark.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The guard skips the tap once the fragment is finishing or detached, when
                // getActivity() can be null and the cast and call would fail. The other three
                // cards use the same check.
                if(notFinish() && isAdded())
                    ((MainActivity)getActivity()).addFragment(new CarParkSpaceFragment());
            }
        });

        cvCharge.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(notFinish() && isAdded())
                    ((MainActivity)getActivity()).addFragment(new CarParkChargeFragment());
            }
        });

        cvSmartParking.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(notFinish() && isAdded())
                    ((MainActivity)getActivity()).addFragment(new SmartParkingFragment());
            }
        });

        cvInstantPay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(notFinish() && isAdded())
                    ((MainActivity)getActivity()).addFragment(new InstantParkingFragment());
            }
        });
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
