/*
 * Loads and lists the logged-in user's appointments. onCreate reads the stored user id through
 * SettingSharedPreferences and posts it to "my_appointment". getJSONResponseResult passes the
 * reply to getAllAppointments. On success, each "Data" entry becomes a MyAppointmentModel in a new
 * adapter and the empty-state image is hidden. Any other reply shows the image and empties the
 * list already on screen.
 */
package com.dalreren.myqapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalreren.myqapp.adapters.MyAppointmentAdapter;
import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.MyAppointmentModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show the user's appointments
 */
public class BookingStatusActivity extends BaseActivity implements
		JSONFunctions.OnJSONResponseListener {

	ListView lv_appointments;
	ImageView iv_emptyappointment;
	JSONFunctions jfns;
	ProgressDialog pDialog;
	/**
	 * Request tag matched in getJSONResponseResult.
	 */
	private final int ALL_APPOINTMENT_URL_NO = 1;
	SettingSharedPreferences ssp;
	ArrayList<MyAppointmentModel> alAppointment;
	MyAppointmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_status);
		getSupportActionBar().setTitle(getResources().getString(R.string.my_appointments));
		iv_emptyappointment = (ImageView) findViewById(R.id.iv_emptyappointment);
		lv_appointments = (ListView) findViewById(R.id.lv_appointments);

		// Created before callAppointmentUrl runs, because that method reads the user id from it.
		ssp = new SettingSharedPreferences(BookingStatusActivity.this);

		jfns = new JSONFunctions(BookingStatusActivity.this);
		pDialog = new ProgressDialog(BookingStatusActivity.this);
		pDialog.setIndeterminate(false);
		pDialog.setMessage(getResources().getString(R.string.please_wait));
		pDialog.setCancelable(false);

		callAppointmentUrl();
	}

	public void callAppointmentUrl() {
		if (JSONFunctions.isInternetOn(BookingStatusActivity.this)) {
			String appointmentUrl = AppData.commonUrl + "my_appointment";
			HashMap<String, String> hm = new HashMap<>();
			hm.put("user_id", ssp.getUserIdLoginValue());

			// Shown just before the request and closed in getJSONResponseResult.
			pDialog.show();
			jfns.makeHttpRequest(appointmentUrl, "POST", hm, false,
					ALL_APPOINTMENT_URL_NO);
		} else {
			Toast.makeText(BookingStatusActivity.this,
					"Request failed! Check internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	private void getAllAppointments(String jresult) {
		System.out.println("Inside getAllAppointments method: " + jresult);
		if (jresult != null) {
			try {
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");
				// Success needs result 1 and the message matched exactly as lowercase "success".
				if (result == 1 && message.equals("success")) {
					alAppointment = new ArrayList<>();
					JSONArray data = jobj.getJSONArray("Data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						MyAppointmentModel model = new MyAppointmentModel();
						model.setBooked_slot_id(obj
								.getString("booked_slot_id"));
						model.setDept_slot_id(obj.getString("dept_slot_id"));
						model.setTab_user_id(obj.getString("tab_user_id"));
						model.setVendor_name(obj.getString("vendor_name"));
						model.setDepartment_name(obj
								.getString("department_name"));
						model.setQueue_no(obj.getString("queue_no"));
						model.setBooked_slot_date(obj
								.getString("booked_slot_date"));
						model.setBooked_slot_time(obj
								.getString("booked_slot_time"));
						model.setCheck_in_time(obj.getString("check_in_time"));
						model.setIs_checked(obj.getString("is_checked"));
						model.setIs_visited(obj.getString("is_visited"));
						model.setIs_cancel(obj.getString("is_cancel"));
						model.setStatus(obj.getString("status"));

						alAppointment.add(model);
					}
					// The empty-state image is hidden only when a reply succeeds.
					iv_emptyappointment.setVisibility(View.GONE);
					adapter = new MyAppointmentAdapter(BookingStatusActivity.this,
							alAppointment);
					lv_appointments.setAdapter(adapter);
				} else {
					// Any reply that is not a success shows the empty-state image. alAppointment
					// and adapter are first set together on a success, so the null check also
					// covers adapter before the list is emptied in place.
					iv_emptyappointment.setVisibility(View.VISIBLE);
					if (alAppointment != null) {
						alAppointment.clear();
						adapter.notifyDataSetChanged();
					}
				}

			} catch (JSONException e) {
			}

		} else {
			Toast.makeText(BookingStatusActivity.this,
					"jsonstring is null, can't load appointment list",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void getJSONResponseResult(String result, int url_no) {
		// Closed before routing, whatever the reply holds.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		switch (url_no) {
		case ALL_APPOINTMENT_URL_NO:
			getAllAppointments(result);
			break;

		default:
			break;
		}
	}
}
