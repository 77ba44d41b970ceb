/*
 * Lists the staff of one department in a grid and opens slot booking for the one the user taps.
 * onCreate restores a serialized department from the launching intent, puts its name in the action
 * bar and posts its dept_id to the "tab_user_list" endpoint through JSONFunctions. The reply
 * arrives in getJSONResponseResult, which closes the progress dialog and routes by request number
 * to fetchAppointmentPersonList. That method builds person models from the "Data" array, fills the
 * grid and only then attaches the click handler. The handler serializes the tapped person and
 * passes it to BookTimingActivity.
 */
package com.dalreren.myqapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalreren.myqapp.adapters.AppointmentPersonAdapter;
import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.AppointmentPersonModel;
import com.dalreren.myqapp.models.DepartmentModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show the persons of a department in a grid
 */
public class AppointmentToPersonActivity extends BaseActivity implements
		JSONFunctions.OnJSONResponseListener {

	GridView gv_appointpersongrid;
	JSONFunctions jfns;
	ProgressDialog pDialog;
	/**
	 * Request tag passed to makeHttpRequest and matched again in getJSONResponseResult to route
	 * the reply.
	 */
	private final int APPOINTMENT_PERSON_LIST_URL_NO = 1;
	ArrayList<AppointmentPersonModel> alAppointmentList;
	DepartmentModel deptModel;
	AppointmentPersonAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_to_person);

		gv_appointpersongrid = (GridView) findViewById(R.id.gv_appointpersongrid);

		jfns = new JSONFunctions(AppointmentToPersonActivity.this);
		pDialog = new ProgressDialog(AppointmentToPersonActivity.this);
		pDialog.setIndeterminate(false);
		pDialog.setMessage(AppointmentToPersonActivity.this.getResources()
				.getString(R.string.please_wait));
		pDialog.setCancelable(false);

		try {
			// The department arrives as bytes under the "DepartmentModel" key, and Serializer
			// turns them back into the model.
			byte[] data = getIntent().getExtras().getByteArray(
					"DepartmentModel");
			deptModel = (DepartmentModel) Serializer.deserialize(data);
			getSupportActionBar().setTitle(deptModel.getDepartment_name());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Runs after deptModel is restored, because callServiceForPersonList reads its dept_id.
		callServiceForPersonList();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button acts like back. Other items return false, so they are not consumed here.
		if (item.getItemId() == (android.R.id.home)) {
			onBackPressed();
			return true;
		}
		return false;
	}

	private void callServiceForPersonList() {
		// With no connection only a toast is shown and no request is made. Otherwise the dialog is
		// shown just before the request, and getJSONResponseResult closes it.
		if (JSONFunctions.isInternetOn(AppointmentToPersonActivity.this)) {
			String personUrl = AppData.commonUrl + "tab_user_list";
			HashMap<String, String> hm = new HashMap<>();
			hm.put("dept_id", deptModel.getDept_id());
			pDialog.show();
			jfns.makeHttpRequest(personUrl, "POST", hm, false,
					APPOINTMENT_PERSON_LIST_URL_NO);
		} else {
			Toast.makeText(
					AppointmentToPersonActivity.this,
					AppointmentToPersonActivity.this.getResources().getString(
							R.string.no_internet), Toast.LENGTH_LONG).show();
		}
	}

	private void fetchAppointmentPersonList(String jresult) {
		if (jresult != null) {
			try {
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");

				// Only result 1 with the exact message "Success." counts as success. Any other
				// reply shows the server's message as a toast.
				if (result == 1 && message.equals("Success.")) {
					// Each successful reply builds a fresh list, so the grid shows only the latest
					// data.
					alAppointmentList = new ArrayList<>();
					JSONArray data = jobj.getJSONArray("Data");
					for (int i = 0; i < data.length(); i++) {
						AppointmentPersonModel model = new AppointmentPersonModel();
						JSONObject obj = data.getJSONObject(i);
						model.setUser_id(obj.getString("user_id"));
						model.setUser_name(obj.getString("user_name"));
						model.setSpecialization(obj.getString("specialization"));
						model.setTab_user_image(obj
								.getString("Tab_user_image"));
						model.setDept_id(obj.getString("dept_id"));
						alAppointmentList.add(model);
					}

					adapter = new AppointmentPersonAdapter(
							AppointmentToPersonActivity.this,
							alAppointmentList);
					gv_appointpersongrid.setAdapter(adapter);
					// The click handler is attached only after a successful load, so every grid
					// item it reads is an AppointmentPersonModel.
					setGVListener();

				} else {
					Toast.makeText(AppointmentToPersonActivity.this, message,
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
			}

		} else {
			Toast.makeText(
					AppointmentToPersonActivity.this,
					"json string is null, can't fetch the list",
					Toast.LENGTH_LONG).show();
		}

	}

	private void setGVListener() {
		gv_appointpersongrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppointmentPersonModel model = (AppointmentPersonModel) parent
						.getItemAtPosition(position);

				byte[] apntprsnMdlByte = null;

				try {
					apntprsnMdlByte = Serializer.serialize(model);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Intent intent = new Intent(AppointmentToPersonActivity.this,
						BookTimingActivity.class);
				// CLEAR_TOP removes activities above an existing BookTimingActivity in the task
				// instead of stacking another one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// BookTimingActivity reads the person back under this same key.
				intent.putExtra("AppointmentPersonModel", apntprsnMdlByte);
				startActivity(intent);

			}
		});
	}

	@Override
	public void getJSONResponseResult(String result, int url_no) {
		// Closed before routing, so the dialog goes away whatever the reply holds.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}

		switch (url_no) {
		case APPOINTMENT_PERSON_LIST_URL_NO:
			fetchAppointmentPersonList(result);
			break;

		default:
			break;
		}
	}

}
