/*
 * Shows a summary of a route to a destination and lets the user start navigation or dismiss it.
 * The destination name, start and end floors, total distance and total time are all read as
 * strings from the starting intent's extras. The choice goes back to the caller only as a result
 * code: Start finishes with RESULT_OK and Close with RESULT_CANCELED. Neither button attaches any
 * data.
 */
package com.fensara.mapsdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeria.pmpmapsdk.R;

public class PMPNavToPoiActivity extends Activity {

    private final String tag = "PMPNavToPoiActivity";

    private TextView nameView;
    private TextView fromFloorView;
    private TextView toFloorView;
    private TextView totalDistanceView;
    private TextView totalTimeView;
    private Button startButton;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this activity
        setContentView(R.layout.pmp_activity_nav_poi_view);
        // The view lookups must follow setContentView, since they search the layout it inflated.
        nameView = (TextView) findViewById(R.id.tv_name);
        fromFloorView = (TextView) findViewById(R.id.tv_from_floor);
        toFloorView = (TextView) findViewById(R.id.tv_to_floor);
        totalDistanceView = (TextView) findViewById(R.id.tv_total_distance);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        startButton = (Button) findViewById(R.id.btn_start);
        closeButton = (Button) findViewById(R.id.btn_close);

        // A missing extra comes back as null, and setText(null) leaves that field empty rather
        // than failing.
        String desName = getIntent().getStringExtra("DES_NAME");
        String toFloor = getIntent().getStringExtra("TO_FLOOR");
        String fromFloor = getIntent().getStringExtra("FROM_FLOOR");
        String totalDst = getIntent().getStringExtra("TOTAL_DST");
        String totalTime = getIntent().getStringExtra("TOTAL_TIME");
        nameView.setText(desName);
        fromFloorView.setText(fromFloor);
        toFloorView.setText(toFloor);
        totalDistanceView.setText(totalDst);
        totalTimeView.setText(totalTime);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so that the caller receives it. No intent
                // is attached, so the caller sees only the code.
                setResult(RESULT_OK);
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
