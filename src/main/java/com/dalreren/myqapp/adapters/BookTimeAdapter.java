/*
 * Lists bookable time slots and lets the user book one. getView fills each row from a
 * BooktimeModel and wires its button. Only a slot whose status is exactly "allowed.", and only
 * while online, gets a confirmation dialog, which then POSTs book_slot with the stored customer id
 * and the slot's department, slot and tab-user ids. The reply comes back through
 * getJSONResponseResult, which hides the shared progress dialog and hands the body to bookSlot; on
 * success bookSlot opens the booking status screen. The tapped model is kept in btm between the
 * request and its reply.
 */
package com.dalreren.myqapp.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalreren.myqapp.BookTimingActivity;
import com.dalreren.myqapp.BookingStatusActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.BookingDetailModel;
import com.dalreren.myqapp.models.BooktimeModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookTimeAdapter extends BaseAdapter implements JSONFunctions.OnJSONResponseListener {
    BookTimingActivity activity;
    ArrayList<BooktimeModel> al;
    SettingSharedPreferences ssp;
    JSONFunctions jfns;
    /**
     * One non-cancelable dialog is shared by every row; it is shown before a request and dismissed
     * in the response callback.
     */
    ProgressDialog pDialog;
    /**
     * Request tag passed to makeHttpRequest and matched in getJSONResponseResult.
     */
    private final int BOOKSLOT_URL_NO = 1;
    /**
     * Holds the slot whose booking is in flight. It is set on tap and read by bookSlot when the
     * reply arrives, so a second tap before that reply replaces it.
     */
    BooktimeModel btm;

    public BookTimeAdapter(BookTimingActivity activity, ArrayList<BooktimeModel> al) {
        this.activity = activity;
        this.al = al;

        // The adapter registers itself as the listener, so every reply from jfns comes back to
        // getJSONResponseResult tagged with the number passed on the request.
        jfns = new JSONFunctions(this);
        ssp = new SettingSharedPreferences(this.activity);

        pDialog = new ProgressDialog(activity);
        pDialog.setIndeterminate(false);
        pDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids must be decimal strings, e.g. "42" gives 42; Long.parseLong throws
        // NumberFormatException for anything else.
        return Long.parseLong(al.get(position).getBooktime_id());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when none is recycled. A recycled row is refilled below and
        // gets a fresh click listener, so the button always refers to the current position's
        // model.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.booktimelayout, parent, false);
        }

        final BooktimeModel model = (BooktimeModel) getItem(position);

        TextView tv_bookingdate, tv_bookingtime, tv_availability;
        Button btn_booknow;

        tv_bookingdate = (TextView) convertView.findViewById(R.id.tv_bookingdate);
        tv_bookingtime = (TextView) convertView.findViewById(R.id.tv_bookingtime);
        tv_availability = (TextView) convertView.findViewById(R.id.tv_availability);
        btn_booknow = (Button) convertView.findViewById(R.id.btn_booknow);

        tv_bookingdate.setText(model.getBooking_date());
        tv_bookingtime.setText(model.getBooking_time());
        tv_availability.setText(model.getBooking_availability());

        btn_booknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is exact and case-sensitive, trailing period included; any other
                // status only shows a toast.
                if (model.getSlot_status().equals("allowed.")){
                    if (JSONFunctions.isInternetOn(activity)) {
                        btm = model;
                        new AlertDialog.Builder(activity)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure?")
                                .setCancelable(false)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Connectivity is checked again when YES is pressed,
                                        // because the dialog may stay open for a while.
                                        if (JSONFunctions.isInternetOn(activity)) {
                                            String bookSlotUrl = AppData.commonUrl + "book_slot";
                                            HashMap<String, String> hm = new HashMap<>();
                                            hm.put("customer_id", ssp.getUserIdLoginValue());
                                            hm.put("dept_id", model.getDepartment_id());
                                            hm.put("booktime_id", model.getBooktime_id());
                                            hm.put("tab_user_id", model.getTab_user_id());

                                            pDialog.show();
                                            // The tag BOOKSLOT_URL_NO is what routes this reply
                                            // back to bookSlot.
                                            jfns.makeHttpRequest(bookSlotUrl, "POST", hm, false, BOOKSLOT_URL_NO);
                                        } else {
                                            Toast.makeText(activity, activity.getResources().getString(R
                                                    .string.no_internet), Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).create().show();
                    } else {
                        Toast.makeText(activity, "Can't make request, check internet " +
                                "connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "Booking not possible!", Toast.LENGTH_LONG).show();
                }

            }
        });

        return convertView;
    }

    /**
     * Parses the book_slot reply. Success needs both result 1 and this exact message; the first
     * element of the Data array then supplies the booked slot's id, date, time and check-in time,
     * which are combined with btm's tab user and department in a BookingDetailModel. Any other
     * result or message is shown as a toast. A malformed body or a missing key throws
     * JSONException, which is caught, and nothing is shown.
     */
    private void bookSlot(String jresult) {
        try {
            if (jresult != null) {
                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");
                if (result == 1 && message.equals("You have successfully booked your slot.")) {
                    JSONObject obj = jobj.getJSONArray("Data").getJSONObject(0);

                    BookingDetailModel bdm = new BookingDetailModel();
                    bdm.setTabuser_id(btm.getTab_user_id());
                    bdm.setDepartment_id(btm.getDepartment_id());
                    bdm.setBooked_slot_id(obj.getString("booked_slot_id"));
                    bdm.setBooked_slot_date(obj.getString("booked_slot_date"));
                    bdm.setBooked_slot_time(obj.getString("booked_slot_time"));
                    bdm.setCheck_in_time(obj.getString("check_in_time"));

                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(activity, BookingStatusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }

            }
        } catch (JSONException je) {}
    }

    @Override
    public void getJSONResponseResult(String result, int url_no) {
        // The dialog is dismissed before the null check, so a null result still clears it.
        if (pDialog.isShowing())
            pDialog.dismiss();
        if (result != null) {
            // Only BOOKSLOT_URL_NO is handled; other tags and null results are ignored.
            switch (url_no) {
                case BOOKSLOT_URL_NO:
                    bookSlot(result);
                    break;
                default:
                    break;
            }
        }
    }
}
