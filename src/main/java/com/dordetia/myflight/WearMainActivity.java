/*
 * Start screen on the watch: once connected, it asks the phone for flight details on the
 * flight-detail path. A reply that holds a record opens WearFlightDetailsActivity with that record
 * and the current language. Otherwise it shows a localized add-flight prompt and hides the cover
 * view. Screen-shape detection stores the shape in CoreData.SHAPE, and setTextToWatch reads it to
 * adjust the layout. Tapping the status text retries the request, and tapping the bottom bar sends
 * the add-flight path.
 */
package com.dordetia.myflight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class WearMainActivity extends _AbstractActivity {

	Context context;

	WatchViewStub stub;

	ImageView ivIcon;
	TextView tv_status;

	TextView tv_desc;
	TextView tv_to_app;
	RelativeLayout rl_to_app;

	/**
	 * Covers the screen until a reply without a record arrives.
	 */
	RelativeLayout cover_screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// The layout must be set first, because both setup methods look up the stub by id.
		setContentView(R.layout.activity_wear_main);
		detectShape();
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void detectShape() {
		WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		// Set on the stub itself, not in an inflate listener: initLayout's listener replaces any
		// set here.
		stub.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				// Only logged; the insets are returned unchanged.
				int chinHeight = insets.getSystemWindowInsetBottom();
				Log.d("chinHeight:", "height: " + chinHeight);
				return insets;
			}
		});
	}

	public void initLayout() {

		// The shape listener stores the detected shape in CoreData.SHAPE, which setTextToWatch
		// later compares against CoreData.ROUNDMOTO.
		ShapeWear.initShapeWear(this);
		ShapeWear.setOnShapeChangeListener(new ShapeWear.OnShapeChangeListener() {
			@Override
			public void shapeDetected(ShapeWear.ScreenShape shape) {
				switch (shape) {
					case RECTANGLE:
						Log.d("WearMainActivity", "RECTANGLE");
						CoreData.SHAPE = CoreData.RECTANGLE;
						break;
					case ROUND:
						Log.d("WearMainActivity", "ROUND");
						CoreData.SHAPE = CoreData.ROUND;
						break;
					case MOTO_ROUND:
						Log.d("WearMainActivity", "MOTO_ROUND - no bottom");
						CoreData.SHAPE = CoreData.ROUNDMOTO;
						break;
				}
			}
		});

		stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub inflatedStub) {

				// The views exist only after the stub inflates, so these fields stay null until
				// this callback has run.
				rl_to_app = (RelativeLayout) findViewById(R.id.rl_bottom_add_flight);
				cover_screen = (RelativeLayout) findViewById(R.id.rl_main_cover);
				tv_status = (TextView) findViewById(R.id.tv_main_loading);

				tv_desc = (TextView) findViewById(R.id.tv_desc_add_flight);
				tv_to_app = (TextView) findViewById(R.id.tv_to_app_add_flight);

				ivIcon = (ImageView) findViewById(R.id.iv_main_icon);
				// Retries the flight-detail request, for example after the Bluetooth prompt set in
				// resolveNode.
				tv_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						resolveNode(context
								.getString(R.string.GET_FLIGHT_DETAIL_PATH));
					}
				});
				rl_to_app.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						resolveNode(context.getString(R.string.ADD_FLIGHT_PATH));
					}
				});
			}
		});
	}

	/**
	 * Requires the stub to have inflated already, since tv_desc and tv_to_app are set only in the
	 * inflate callback.
	 */
	public void setTextToWatch(String desc, String toApp) {
		tv_desc.setText(desc);
		tv_to_app.setText(toApp);
		if (CoreData.SHAPE.equals(CoreData.ROUNDMOTO)) {

			// Custom UI for Motorola roundness watch
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_to_app.getLayoutParams();
			layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
			// Together with the 20 px top margin this moves the link below centre on the Moto round
			// screen.
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Margins here are in pixels, while the setTextSize calls below use scaled pixels.
			layoutParams.setMargins(0, 20, 0, 0);
			tv_to_app.setLayoutParams(layoutParams);
			tv_to_app.setTextSize(20);
			tv_desc.setTextSize(20);

		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		String receive_msg = new String(messageEvent.getData());
		Log.d("WearMainActivity", "WearMain onMessageReceived data is " + receive_msg);
		if (messageEvent.getPath().contains(context.getString(R.string.GET_FLIGHT_DETAIL_PATH))) {
			Log.d("Alex", "WearMain onMessageReceived data is " + receive_msg);
			// A record replaces this screen with the details screen; finishing first keeps the
			// main screen off the back stack.
			if (haveRecord(receive_msg)) {
				Intent intent = new Intent(context, WearFlightDetailsActivity.class);
				intent.putExtra("Flight_details", receive_msg);
				intent.putExtra("Flight_lang", getCurrLang());
				finish();
				startActivity(intent);
			} else {
				String tmpLang = getCurrLang();
				Log.d("Alex", "current lang is " + tmpLang);
				// The language string is compared exactly, including the leading '[', so any other
				// value falls through to English.
				if (tmpLang.equals("[zh_CN")) {
					setTextToWatch("加入您的航班\n紧贴最新状况", "航班搜寻");
				} else if (tmpLang.equals("[zh_TW")) {
					setTextToWatch("加入您的航班\n緊貼最新狀況", "航班搜尋");
				} else {
					setTextToWatch("Add your flight to here \nto keep track of\n its latest status", "Search Flight");
				}
				// Hiding the cover reveals the prompt that was just set.
				cover_screen.setVisibility(RelativeLayout.GONE);
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		Log.d("Alex","WearMain onConnected");
		// isCalledMobile is set only after a node is found, so a reconnect resends the request
		// only while no phone has been reached.
		if (!isCalledMobile) {
			Log.d("Alex","WearMain onConnected - call resolveNode");
			resolveNode(context.getString(R.string.GET_FLIGHT_DETAIL_PATH));
		}
	}

	protected void resolveNode(final String path) {
		// Looks up connected nodes asynchronously; with none, the status text asks the user to
		// enable Bluetooth and tap to retry.
		Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
				.setResultCallback(
						new ResultCallback<NodeApi.GetConnectedNodesResult>() {
							@Override
							public void onResult(final NodeApi.GetConnectedNodesResult nodes) {

								if (nodes.getNodes().isEmpty()) {
									Log.d("Alex","no connected node");
									tv_status.setText("Please enable Bluetooth on mobile \n and click here to retry");

								} else {
									// Set before sending, so later onConnected calls skip the
									// automatic request.
									isCalledMobile = true;
									for (Node node : nodes.getNodes()) {
										// mNode must be assigned before each send, because
										// sendMessageToPhone reads the field rather than taking
										// the node as an argument.
										mNode = node;
										sendMessageToPhone(path);
									}
								}
							}
						});
	}

	public void sendMessageToPhone(final String path) {
		// Sends only when the client is connected and a node has been stored; otherwise it just
		// logs.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			if (mNode != null) {
				Log.d("Alex","connected and paired with device path is: " + path + "!");
				// The payload is null, so the path alone carries the request.
				Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), path, null).setResultCallback(
						new ResultCallback<MessageApi.SendMessageResult>() {
							@Override
							public void onResult(MessageApi.SendMessageResult sendMessageResult) {
								if(!sendMessageResult.getStatus().isSuccess()){
								}
							}
						});
			} else {
				Log.d("Alex","have paired device but not connected");
			}
		} else {
			Log.d("Alex","NO paired with device");
		}
	}

}
