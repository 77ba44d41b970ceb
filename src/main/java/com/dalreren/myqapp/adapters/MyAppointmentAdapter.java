/*
 * Shows the user's booked appointments and runs the three actions each one offers: check-in,
 * status lookup and cancellation. getView binds each row through a cached ViewHolder and shows the
 * queue number and action controls only when the status is exactly "Opened.". Each action shows
 * the shared progress dialog and POSTs the booked slot id to its own endpoint with its own tag.
 * getJSONResponseResult dismisses the dialog and routes the reply by tag to a parser. Check-in and
 * cancel results reload the list through the activity's callAppointmentUrl, while a status result
 * is shown in a dialog.
 */
package com.dalreren.myqapp.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalreren.myqapp.BookingStatusActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.MyAppointmentModel;
import com.dalreren.myqapp.others.AppData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointmentAdapter extends BaseAdapter implements JSONFunctions.OnJSONResponseListener {
    BookingStatusActivity activity;
    ArrayList<MyAppointmentModel> alAppointment;
    ProgressDialog pDialog;
    JSONFunctions jfns;
    /**
     * These are request tags: each action passes its own number so the single callback can tell
     * replies apart, so the numbers must stay distinct.
     */
    private final int CHECKIN_URL_NO = 1;
    private final int SEESTATUS_URL_NO = 2;
    private final int CANCEL_URL_NO = 3;

    public MyAppointmentAdapter(BookingStatusActivity activity, ArrayList<MyAppointmentModel> alAppointment) {
        this.activity = activity;
        this.alAppointment = alAppointment;
        jfns = new JSONFunctions(this);

        // One dialog serves all rows and requests; setCancelable(false) keeps it up until a reply
        // dismisses it.
        pDialog = new ProgressDialog(this.activity);
        pDialog.setIndeterminate(false);
        pDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        return alAppointment.size();
    }

    @Override
    public Object getItem(int position) {
        return alAppointment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Booked slot ids must be numeric strings for parseLong.
        return Long.parseLong(alAppointment.get(position).getBooked_slot_id());
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final MyAppointmentModel mam = (MyAppointmentModel) getItem(position);
        ViewHolder holder;

        // ViewHolder keeps the view lookups made once per inflated row, so recycled rows skip
        // findViewById.
        if (view == null) {
            holder = new ViewHolder();
            // The row is inflated with a null parent, so the inflater does not apply the root's
            // layout parameters from the XML.
            view = activity.getLayoutInflater().inflate(R.layout.showbookingstatus, null);

            holder.tv_serviceprovider = (TextView) view.findViewById(R.id.tv_serviceprovider);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_departmentname = (TextView) view.findViewById(R.id.tv_departmentname);
            holder.tv_qno = (TextView) view.findViewById(R.id.tv_qno);
            holder.tv_timing = (TextView) view.findViewById(R.id.tv_timing);
            holder.tv_checkintime = (TextView) view.findViewById(R.id.tv_checkintime);
            holder.ib_checkin = (ImageButton) view.findViewById(R.id.ib_checkin);
            holder.btn_seestatus = (Button) view.findViewById(R.id.btn_seestatus);
            holder.btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            holder.tv_notopenreason = (TextView) view.findViewById(R.id.tv_notopenreason);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_serviceprovider.setText(mam.getVendor_name());
        holder.tv_date.setText(mam.getBooked_slot_date());
        holder.tv_departmentname.setText(mam.getDepartment_name());
        holder.tv_timing.setText(mam.getBooked_slot_time());
        holder.tv_checkintime.setText(mam.getCheck_in_time());

        String status = mam.getStatus();
        // Any status other than "Opened." (case-sensitive, period included) hides the actions and
        // queue number and shows the status text itself. Visibility is set in both branches
        // because a recycled row may come from the other branch. The status must be non-null here.
        if (!status.equals("Opened.")) {
            holder.ib_checkin.setVisibility(View.GONE);
            holder.btn_seestatus.setVisibility(View.GONE);
            holder.btn_cancel.setVisibility(View.GONE);
            holder.tv_qno.setVisibility(View.GONE);
            holder.tv_notopenreason.setVisibility(View.VISIBLE);
            holder.tv_notopenreason.setText(status);
        } else {
            holder.tv_notopenreason.setVisibility(View.GONE);
            holder.tv_qno.setVisibility(View.VISIBLE);
            holder.tv_qno.setText(mam.getQueue_no());
            holder.ib_checkin.setVisibility(View.VISIBLE);
            holder.btn_seestatus.setVisibility(View.VISIBLE);
            holder.btn_cancel.setVisibility(View.VISIBLE);

            // An is_checked of "1" shows the green icon and disables the button so check-in cannot
            // be sent again. Any other value restores the plain icon and re-enables it, which
            // matters for recycled rows.
            if (mam.getIs_checked().equals("1")) {
                holder.ib_checkin.setImageResource(R.mipmap.icon_checkin_green);
                holder.ib_checkin.setEnabled(false);
            } else {
                holder.ib_checkin.setImageResource(R.mipmap.icon_checkin);
                holder.ib_checkin.setEnabled(true);
            }
        }

        // Listeners are reattached on every bind, even for hidden controls, and each captures this
        // position's mam; a hidden button gets no clicks.
        holder.ib_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JSONFunctions.isInternetOn(activity)) {
                    String checkinUrl = AppData.commonUrl + "checkin_appointment";
                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("booked_slot_id", mam.getBooked_slot_id());
                    pDialog.show();
                    jfns.makeHttpRequest(checkinUrl, "POST", hm, false, CHECKIN_URL_NO);
                } else {
                    Toast.makeText(activity, "Can't make request, check internet " +
                            "connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.btn_seestatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JSONFunctions.isInternetOn(activity)) {
                    String seeStatusUrl = AppData.commonUrl + "appointment_status";
                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("booked_slot_id", mam.getBooked_slot_id());
                    // Status lookup sends the tab user and department slot ids as well as the
                    // booked slot id.
                    hm.put("tab_user_id", mam.getTab_user_id());
                    hm.put("dept_slot_id", mam.getDept_slot_id());
                    pDialog.show();
                    jfns.makeHttpRequest(seeStatusUrl, "POST", hm, false, SEESTATUS_URL_NO);
                } else {
                    Toast.makeText(activity, "Can't make request, check internet " +
                            "connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel asks for confirmation first and checks connectivity only after YES; NO
                // just closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("Cancel Appointment")
                        .setMessage("Do you want to cancel this appointment?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (JSONFunctions.isInternetOn(activity)) {
                                    String cancelUrl = AppData.commonUrl + "cancel_appointment";
                                    HashMap<String, String> hm = new HashMap<>();
                                    hm.put("booked_slot_id", mam.getBooked_slot_id());

                                    pDialog.show();
                                    jfns.makeHttpRequest(cancelUrl, "POST", hm, false, CANCEL_URL_NO);
                                } else {
                                    Toast.makeText(activity, "Can't make request, check internet " +
                                            "connection", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).create().show();
            }
        });

        return view;
    }

    @Override
    public void getJSONResponseResult(String result, int url_no) {
        // Null results are routed too; each parser returns without doing anything on null.
        if (pDialog.isShowing()) pDialog.dismiss();
        switch (url_no) {
            case CHECKIN_URL_NO:
                getCheckin(result);
                break;
            case SEESTATUS_URL_NO:
                getSeeStatus(result);
                break;
            case CANCEL_URL_NO:
                getCancel(result);
                break;
            default:break;
        }
    }

    /**
     * A toast plus a reload happens only for result 1 with this exact message; any other reply
     * just shows its message. A JSONException from a malformed body is caught, and nothing is
     * shown.
     */
    private void getCancel(String jresult) {
        try {
            if (jresult != null) {
                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");
                if (result == 1 && message.equals("Your Appointment has cancelled")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    activity.callAppointmentUrl();
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException je) {}
    }

    /**
     * Only result 1 is shown, as a non-cancelable dialog whose OK just closes it; other results
     * show nothing.
     */
    private void getSeeStatus(String jresult) {
        if (jresult != null) {
            try {
                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");

                if (result == 1) {
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).create().show();
                }

            } catch (JSONException je) {}
        }
    }

    /**
     * Three exact result and message pairs each toast the message and reload the list through
     * callAppointmentUrl: a successful check-in, a cancelled appointment, and result 0 with the
     * not-checked message. Any other reply, e.g. result 0 with a different message, shows nothing.
     */
    private void getCheckin(String jresult) {
        try {
            if (jresult != null) {
                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");
                if (result == 1 && message.equals("Your slot has been checked in successfully.")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    activity.callAppointmentUrl();
                } else if (result == 1 && message.equals("Your appointment has been cancelled.")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    activity.callAppointmentUrl();
                } else if (result == 0 && message.equals("Your slot has not been checked.")) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    activity.callAppointmentUrl();
                }
            }
        } catch (JSONException je) {
        }
    }

    /**
     * Holds one row's views; it is created once per inflated row and stored with setTag.
     */
    private class ViewHolder {
        TextView tv_serviceprovider, tv_date, tv_departmentname, tv_qno, tv_timing, tv_checkintime, tv_notopenreason;
        ImageButton ib_checkin;
        Button btn_seestatus, btn_cancel;
    }
}
