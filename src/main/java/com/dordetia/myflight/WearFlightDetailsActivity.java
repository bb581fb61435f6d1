/*
 * Shows flight details on the watch in a grid pager built from two lists, one for arrivals and one
 * for departures. A semicolon-separated record comes either in the launching intent or, later, in
 * a message on the flight-detail path. GetDetails parses that record into the two shared lists,
 * and the grid adapter is given those lists. findRestorePoint then works out, from the list sizes,
 * the last row of the shorter list. When a later message carries no record, the screen hands back
 * to WearMainActivity. SendMessage sends a flight id and type to each connected node.
 */
package com.dordetia.myflight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.GridViewPager;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

public class WearFlightDetailsActivity extends _AbstractActivity {

	/**
	 * Set to this activity in onCreate so the anonymous callbacks below can build strings and
	 * intents.
	 */
	Context context;
	
	/**
	 * Created once in initLayout and then cleared and refilled in place by GetDetails, so the same
	 * list objects are handed to the adapter on every update.
	 */
	ArrayList<FlightObject> Arrive_list;
	ArrayList<FlightObject> Departure_list;
	
	/**
	 * Overwritten by the intent's Flight_lang extra whenever extras exist; Bundle.getString
	 * returns null if that key is absent.
	 */
	String currLang = "eng";

	CustomGridViewPager gridViewPager;
	CustomGridPagerAdapter customGridPagerAdapter;
	
	String record;
	
	/**
	 * Row and column where the shorter list ends, or Integer.MAX_VALUE in both when the lists have
	 * no such point.
	 */
	int restore_row;
	int restore_col;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_wear_flight_details);
		// Must come after setContentView, because initLayout looks up the pager by id.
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

	
	public void initLayout() {

		// The lists are created before the extras are read, so GetDetails and the adapter get
		// non-null lists even when the intent has no extras.
		Arrive_list = new ArrayList<FlightObject>();
		Departure_list = new ArrayList<FlightObject>();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			record = extras.getString("Flight_details");
			currLang = extras.getString("Flight_lang");
			GetDetails(record);
		}
		// Must run after GetDetails because it reads the sizes of the freshly parsed lists.
		findRestorePoint();

		customGridPagerAdapter = new CustomGridPagerAdapter(context,
				Arrive_list, Departure_list, getFragmentManager());
		gridViewPager = (CustomGridViewPager) findViewById(R.id.flight_details_pager);
		gridViewPager.setAdapter(customGridPagerAdapter);
		
		gridViewPager
				.setOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int row, int column, float rowOffset, float columnOffset,
							int rowOffsetPixels, int columnOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageSelected(int row, int col) {
						Log.d("WearFlightDetailsActivity", "col=" + col + " restore_col="
								+ restore_col + "row: " + row + "restore_row: " + restore_row);
						
						// Matches only a row below the restore row in the restore column, that is,
						// past the end of the shorter list. For example, 2 arrivals and 4
						// departures give restore row 1, column 0, so selecting row 2 in column 0
						// matches.
						if(col == restore_col && row > restore_row){
							Log.d("WearFlightDetailsActivity", "Active setCurrentItem");
							Log.d("WearFlgihtDetail",
									"selected Scroll Check: row=" + row
											+ " col=" + col);
							// The task runs on the pager's thread after 600 ms and logs the
							// restore point.
							gridViewPager.postDelayed(new Runnable() {

								@Override
								public void run() {
									Log.d("WearFlightDetail", "restore row:" + restore_row +" col: "+restore_col);
									
									Log.d("WearFlightDetail", "Restore!!!!!!!");
								}
							}, 600);
						}
					}
				});

	}

	

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Decoded with the platform default charset.
		String receive_msg = new String(messageEvent.getData());

		Log.d("Alex", "WearFlightDetail onMessageReceived data is "
				+ receive_msg);

		
		// Uses contains rather than equals, so any path that includes the detail path string is
		// handled here.
		if (messageEvent.getPath().contains(
				context.getString(R.string.GET_FLIGHT_DETAIL_PATH))) {
			Log.d("Alex",
					"WearFlightDetail onMessageReceived data is " + receive_msg);

			if (haveRecord(receive_msg)) {
				// Refills the lists before they go to the adapter; the restore point is recomputed
				// afterwards from the new sizes.
				GetDetails(receive_msg);
				customGridPagerAdapter.setData(Arrive_list, Departure_list);
				findRestorePoint();
			} else {
				// No flights left: go back to the main screen
				Intent intent = new Intent(context,
						WearMainActivity.class);
				// Finishing first removes this screen from the back stack before the main screen
				// opens.
				finish();
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Appends fixed sample flights to the lists without clearing them: three go to Arrive_list and
	 * one to Departure_list.
	 */
	public void hardCodeData(){
		FlightObject obj1 = new FlightObject();
		obj1.Id = "1";
		obj1.Type = "Arrive";
		obj1.Status = "AT GATE";
		obj1.Location = "Japan";
		obj1.Date = "23 DEC";
		obj1.Time = "23:00";
		obj1.Gate = "1.1";
		obj1.Number_List = new ArrayList<String>();
		obj1.Number_List.add("AN 123");
		obj1.Number_List.add("BC 23");
		obj1.Number_List.add("BC 234");
		Arrive_list.add(obj1);
		
		FlightObject obj2 = new FlightObject();
		obj2.Id = "1";
		obj2.Type = "Departure";
		obj2.Status = "ON SCHEDULE";
		obj2.Location = "Washington";
		obj2.Date = "16 DEC";
		obj2.Time = "12:00";
		obj2.Gate = "2.1";
		obj2.Number_List = new ArrayList<String>();
		obj2.Number_List.add("AN 123");
		obj2.Number_List.add("BC 23");
		obj2.Number_List.add("BC 234");
		obj2.Number_List.add("GG 123");
		Departure_list.add(obj2);
		
		FlightObject obj4 = new FlightObject();
		obj4.Id = "4";
		obj4.Type = "Departure";
		obj4.Status = "LEAVE";
		obj4.Location = "France";
		obj4.Date = "16 AUG";
		obj4.Time = "12:00";
		obj4.Gate = "1.2";
		obj4.Number_List = new ArrayList<String>();
		obj4.Number_List.add("AN 123");
		obj4.Number_List.add("BC 23");
		obj4.Number_List.add("BC 234");
		obj4.Number_List.add("GG 123");
		obj4.Number_List.add("GG 123");
		obj4.Number_List.add("GG 234");
		Arrive_list.add(obj4);
		
		FlightObject obj5 = new FlightObject();
		obj5.Id = "4";
		obj5.Type = "Departure";
		obj5.Status = "LEAVE";
		obj5.Location = "France";
		obj5.Date = "16 AUG";
		obj5.Time = "12:00";
		obj5.Gate = "1.3";
		obj5.Number_List = new ArrayList<String>();
		obj5.Number_List.add("AN 123");
		obj5.Number_List.add("BC 23");
		obj5.Number_List.add("BC 234");
		obj5.Number_List.add("GG 123");
		obj5.Number_List.add("GG 123");
		obj5.Number_List.add("GG 234");
		Arrive_list.add(obj5);
	}
	
	//to find the last pos
		public void findRestorePoint(){
			// A restore point exists only when both lists are non-empty and differ in length; it
			// is the last row of the shorter list, in that list's column. For example, 2 arrivals
			// and 5 departures give column 0, row 1, while 4 and 3 give column 1, row 2. Equal or
			// empty lists leave both values at Integer.MAX_VALUE.
			Log.d("findRestorePoint", "You are in findRestorePoint");
			restore_row = Integer.MAX_VALUE;
			restore_col = Integer.MAX_VALUE;
			Log.d("findRestorePoint", "restore row: " + restore_row + " col: " + restore_col);
			if(!Arrive_list.isEmpty() && !Departure_list.isEmpty() && Arrive_list.size() != Departure_list.size()){
				if(Arrive_list.size() < Departure_list.size()){
					restore_col = 0;
					restore_row = Arrive_list.size()-1;
				}else{
					restore_col = 1;
					restore_row = Departure_list.size()-1;
				}
			}
			
		}
	
	/**
	 * Parses a record whose flights start at the third ';' segment, each flight holding '%'
	 * fields: id, type, status, location, numbers, date, time, gate. For example, "a;b;7%Arrive%AT
	 * GATE%Japan%AN 123,BC 23%23 DEC%23:00%1.1]" yields one arrival with gate "1.1" and two
	 * numbers.
	 */
	public void GetDetails(String input){
		// get two list here
		Log.d("Alex","input data at getDetails\n" + input);
		// Clearing first makes each call replace the previous flights rather than add to them.
		Arrive_list.clear();
		Departure_list.clear();
		String[] split_array = input.split(";");
		int j;
		for( j=0;j<split_array.length;j++){
			Log.d("WearFlightDetail", "I am split " + j +" :" + split_array[j]);
		}
		// Segments 0 and 1 are skipped; they carry no flight.
		for (int i=2;i<split_array.length;i++) {
			String[] flight_details_array = split_array[i].split("%");
			FlightObject newObj = new FlightObject();
			try{
			newObj.Id = flight_details_array[0];
			newObj.Type = flight_details_array[1];
			newObj.Status = flight_details_array[2];
			newObj.Location = flight_details_array[3];
			// Field 4 is skipped here because it is the number list, handled below.
			newObj.Date = flight_details_array[5];
			newObj.Time = flight_details_array[6];
			// A lone ']' is a literal in Java regex, so this strips closing brackets, turning
			// "1.1]" into "1.1".
			newObj.Gate = flight_details_array[7].replaceAll("]","");
			}catch(Exception e){
				Log.d("WearFlightDetail", "Error when split:" +e.toString());
			}
			// number_list
			String[] number_list = flight_details_array[4].split(",");
			newObj.Number_List = new ArrayList<String>();
			for( j=0;j<number_list.length;j++){
				newObj.Number_List.add(number_list[j]);
			}
			// Only the exact text "Arrive" goes to Arrive_list; any other type goes to
			// Departure_list.
			if(newObj.Type.equals("Arrive")){
				Arrive_list.add(newObj);
			}else{
				Departure_list.add(newObj);
			}
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		Log.d("Alex","WearFlightDetails onConnected");
	}

	/**
	 * Does nothing when mGoogleApiClient is null; otherwise it sends to each connected node once
	 * the node lookup returns.
	 */
	public void SendMessage(final String flight_id, final String flight_type) {
		if (mGoogleApiClient != null) {
			Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
					.setResultCallback(
							new ResultCallback<NodeApi.GetConnectedNodesResult>() {
								@Override
								public void onResult(
										NodeApi.GetConnectedNodesResult nodes) {
									if (nodes.getNodes().isEmpty()) {
										Log.d("Alex","no connect node in flight details page");
									} else {
										for (Node node : nodes.getNodes()) {
											// mNode ends up holding the last node in the loop.
											mNode = node;
											// For example, id "12" and type "Arrive" give the
											// payload "12:Arrive".
											String dataToMobile = flight_id
													+ ":" + flight_type;
											Log.d("WearFlightDetailsActivity", "wear: " + dataToMobile);
											Wearable.MessageApi
													.sendMessage(
															mGoogleApiClient,
															mNode.getId(),
															context.getString(R.string.TO_FLIGHT_DETAIL_PATH),
															dataToMobile
																	.getBytes())
													.setResultCallback(
															new ResultCallback<MessageApi.SendMessageResult>() {
																@Override
																public void onResult(
																		MessageApi.SendMessageResult sendMessageResult) {
																	if (!sendMessageResult
																			.getStatus()
																			.isSuccess()) {
																	}
																}
															});
										}
									}
								}
							});
		}
	}

}
