/*
 * Shows the booking slots for one person on a chosen day. onCreate restores the person model from
 * the intent, sets choiseDate to today and requests "slot_list" without a date. The date button
 * opens a picker, and a choice of today or later is sent as selected_date. Replies pass through
 * getJSONResponseResult into getAllSlotList, which rebuilds the list on success, empties it on the
 * server's no-data message and toasts other messages. choiseDate is shared by the picker callback
 * and callServiceSlotList, so it is always set before a request that passes it.
 */
package com.dalreren.myqapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.dalreren.myqapp.adapters.BookTimeAdapter;
import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.AppointmentPersonModel;
import com.dalreren.myqapp.models.BooktimeModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.FormatTimestamp;
import com.dalreren.myqapp.others.Serializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to book appointments with Date and Time
 */
public class BookTimingActivity extends BaseActivity implements
		JSONFunctions.OnJSONResponseListener {

	ListView lv_booktime;
	Button btn_choosedate;
	JSONFunctions jfns;
	AppointmentPersonModel aptpModel;
	ProgressDialog pDialog;
	ArrayList<BooktimeModel> alBtm;
	BookTimeAdapter adapter;
	/**
	 * Request tag for the slot_list call, checked in getJSONResponseResult.
	 */
	private final int ALLTIMESLOT_URL_NO = 1;
	/**
	 * callServiceSlotList sends selected_date only for DATE_TO_PASS.
	 */
	private final int DATE_TO_PASS = 1;
	/**
	 * Used for the first load in onCreate.
	 */
	private final int DATE_NOT_TO_PASS = 2;
	/**
	 * Both are parsed from yyyy-MM-dd strings, so they sit at midnight and compare by calendar day
	 * only.
	 */
	java.util.Date selectedDate, currentDate;
	/**
	 * Holds a yyyy-MM-dd string. It is set to today in onCreate and overwritten by every picker
	 * choice, including one that is then rejected as too early.
	 */
	String choiseDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_timing);

		getSupportActionBar().setTitle(
				BookTimingActivity.this.getResources().getString(
						R.string.book_your_slot));

		jfns = new JSONFunctions(BookTimingActivity.this);
		pDialog = new ProgressDialog(BookTimingActivity.this);
		pDialog.setIndeterminate(false);
		pDialog.setMessage(BookTimingActivity.this.getResources().getString(
				R.string.please_wait));
		pDialog.setCancelable(false);

		btn_choosedate = (Button) findViewById(R.id.btn_choosedate);
		lv_booktime = (ListView) findViewById(R.id.lv_booktime);

		try {
			// Same key that AppointmentToPersonActivity writes.
			byte[] data = getIntent().getExtras().getByteArray(
					"AppointmentPersonModel");
			aptpModel = (AppointmentPersonModel) Serializer.deserialize(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// getting current date
		java.util.Date today = Calendar.getInstance().getTime();
		choiseDate = dateToString(today);

		// call api to get today's slots
		callServiceSlotList(DATE_NOT_TO_PASS);
		// Shows today's date string to the user.
		Toast.makeText(BookTimingActivity.this, choiseDate, Toast.LENGTH_LONG)
				.show();

		// get chosen date from DatePicker Dialog
		btn_choosedate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the current day. Calendar months are 0-based, which is what
				// DatePickerDialog expects.
				final Calendar c = Calendar.getInstance();
				DatePickerDialog mDatePicker = new DatePickerDialog(
						BookTimingActivity.this, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								view.setCalendarViewShown(true);
								view.setSpinnersShown(false);

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								int myyear = view.getYear();
								// getMonth is 0-based, so 1 is added. Month and day are then
								// zero-padded to two digits to match yyyy-MM-dd, e.g. month index
								// 2 and day 7 give "-03-07".
								int month = view.getMonth() + 1;
								int day = view.getDayOfMonth();
								String strMonth = "", strDay = "";

								if (month < 10) {
									strMonth = "0" + month;
								} else {
									strMonth = Integer.toString(month);
								}

								if (day < 10) {
									strDay = "0" + day;
								} else {
									strDay = Integer.toString(day);
								}

								choiseDate = myyear + "-" + strMonth + "-"
										+ strDay;

								try {
									selectedDate = sdf.parse(choiseDate);
									// Today comes from the part of FormatTimestamp's output before
									// its first space. It is parsed with the same pattern as the
									// choice, so both compare as days.
									currentDate = sdf.parse(FormatTimestamp
											.getRequiredTime(Calendar
													.getInstance()).split(" ")[0]);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// Today or a later day triggers a request carrying the date. An
								// earlier day only shows a toast.
								if (currentDate.equals(selectedDate)
										|| currentDate.before(selectedDate)) {
									callServiceSlotList(DATE_TO_PASS);
								} else {
									Toast.makeText(BookTimingActivity.this,
											"Can't select earlier date",
											Toast.LENGTH_LONG).show();
								}

							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				mDatePicker.show();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == (android.R.id.home)) {
			onBackPressed();
			return true;
		}
		return false;
	}

	// convert chosen or current date into String format
	private String dateToString(java.util.Date date) {

		// Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the server gets a
		// plain yyyy-MM-dd string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return sdf.format(date);
	}

	public void callServiceSlotList(int dateFlag) {
		if (JSONFunctions.isInternetOn(BookTimingActivity.this)) {
			String allTimeSlot = AppData.commonUrl + "slot_list";
			HashMap<String, String> hm = new HashMap<>();
			// Both ids come from aptpModel, so it must have been restored in onCreate.
			hm.put("dept_id", aptpModel.getDept_id());
			hm.put("tab_user_id", aptpModel.getUser_id());

			// Any flag other than DATE_TO_PASS leaves out selected_date.
			if (dateFlag == DATE_TO_PASS) {
				System.out.println("Date should be passed");
				hm.put("selected_date", choiseDate);

			} else {
				System.out.println("Date should not be passed");

			}

			// Shown just before the request; getJSONResponseResult closes it.
			pDialog.show();
			jfns.makeHttpRequest(allTimeSlot, "POST", hm, false,
					ALLTIMESLOT_URL_NO);
		} else {
			Toast.makeText(BookTimingActivity.this,
					"Request failed! Check internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	private void getAllSlotList(String jresult) {
		System.out.println("Inside getAllSlotList method: " + jresult);

		if (jresult != null) {
			try {
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");
				// Success means result 1 with the exact message "Success.". Each slot takes its
				// user and department ids from aptpModel, not from the JSON entry.
				if (result == 1 && message.equals("Success.")) {
					alBtm = new ArrayList<>();
					JSONArray data = jobj.getJSONArray("Data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						BooktimeModel model = new BooktimeModel();
						model.setTab_user_id(aptpModel.getUser_id());
						model.setDepartment_id(aptpModel.getDept_id());
						model.setBooktime_id(obj.getString("booktime_id"));
						model.setBooking_date(obj.getString("booking_date"));
						model.setBooking_time(obj.getString("booking_time"));
						model.setBooking_availability(obj
								.getString("booking_availability"));
						model.setSlot_status(obj.getString("slot_status"));
						alBtm.add(model);
					}
					adapter = new BookTimeAdapter(BookTimingActivity.this,
							alBtm);
					lv_booktime.setAdapter(adapter);

				} else if (result == 0
						&& message.equals("You can't select previous date.")) {
					Toast.makeText(BookTimingActivity.this, message,
							Toast.LENGTH_LONG).show();
				} else if (result == 0
						&& message.equals("No Data found on server.")) {
					// On the no-data message the shown list is emptied in place. alBtm and adapter
					// are first assigned together on a success, so this null check also covers
					// adapter.
					if (alBtm != null) {
						alBtm.clear();
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(BookTimingActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
			}
		} else {
			System.out.println("Network problem");
		}
	}

	@Override
	public void getJSONResponseResult(String result, int url_no) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// Null replies are dropped after the dialog closes, so the screen keeps its current list.
		if (result != null) {
			switch (url_no) {
			case ALLTIMESLOT_URL_NO:
				getAllSlotList(result);
				break;

			default:
				break;
			}
		}
	}
}
