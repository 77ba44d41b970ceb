/*
 * Fills each grid cell from one AppointmentPersonModel in the list it is given. The name and
 * specialization go straight into text views. The picture is fetched by JSONFunctions when the
 * model has an image URL, and set to the bundled picture otherwise. The activity serves both as
 * the inflater's Context and as the OnJSONResponseListener that the JSONFunctions constructor
 * takes.
 */
package com.dalreren.myqapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreren.myqapp.AppointmentToPersonActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.AppointmentPersonModel;

import java.util.ArrayList;

/**
 * Grid adapter for the persons of a department: picture, name and specialization.
 */
public class AppointmentPersonAdapter extends BaseAdapter {
    AppointmentToPersonActivity activity;
    /**
     * The list is held, not copied, so later changes to it show once the adapter is told its data
     * changed.
     */
    ArrayList<AppointmentPersonModel> al;

    public AppointmentPersonAdapter(AppointmentToPersonActivity activity, ArrayList<AppointmentPersonModel> al) {
        this.activity = activity;
        this.al = al;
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
        // Person ids must be numeric strings, or Long.parseLong throws.
        return Long.parseLong(al.get(position).getUser_id());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a non-null convertView is reused. The texts and the image are set
        // anew below for every position, which keeps the old row's name and specialization from
        // staying.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.appointmentperson_layout, parent, false);
        }

        AppointmentPersonModel model = (AppointmentPersonModel) getItem(position);

        ImageView iv_personimage = (ImageView) convertView.findViewById(R.id.iv_personimage);
        TextView tv_personname = (TextView) convertView.findViewById(R.id.tv_personname);
        TextView tv_specialization = (TextView) convertView.findViewById(R.id.tv_specialization);

        tv_personname.setText(model.getUser_name());
        tv_specialization.setText(model.getSpecialization());
        // Only a null URL skips the network. An empty or malformed URL still starts a download,
        // which throws and is caught, so the placeholder set first stays.
        if (model.getTab_user_image() != null) {
            new JSONFunctions(activity).setImageFromUrl(activity, model.getTab_user_image(), R.mipmap.pic,
                    iv_personimage, true);
        } else {
            iv_personimage.setImageResource(R.mipmap.pic);
        }

        return convertView;
    }
}
