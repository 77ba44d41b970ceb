/*
 * Adapts a list of DepartmentModel items into rows inflated from providerdept, each showing only
 * the department name, with item ids parsed from the department id.
 */
package com.dalreren.myqapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalreren.myqapp.R;
import com.dalreren.myqapp.models.DepartmentModel;

import java.util.ArrayList;

public class DepartmentAdapter extends BaseAdapter{
    Context context;
    ArrayList<DepartmentModel> alDept;

    public DepartmentAdapter(Context context,ArrayList<DepartmentModel> alDept) {
        this.context=context;
        this.alDept=alDept;
    }
    @Override
    public int getCount() { return alDept.size(); }

    @Override
    public Object getItem(int position) { return alDept.get(position); }

    @Override
    public long getItemId(int position) {
        // Long.parseLong throws NumberFormatException for a non-numeric or null id.
        return Long.parseLong(alDept.get(position).getDept_id());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused, and only its text is rewritten.
        if(convertView==null){
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.providerdept, parent, false);
        }
        TextView tv_providerdeptname = (TextView)convertView.findViewById(R.id.tv_providerdeptname);

        DepartmentModel model = (DepartmentModel)getItem(position);
        tv_providerdeptname.setText(model.getDepartment_name());

        return convertView;
    }
}
