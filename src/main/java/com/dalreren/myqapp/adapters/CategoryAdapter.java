/*
 * Adapts a list of CategoryModel items for an AdapterView. Each row shows the category name and an
 * image loaded from the category's URL through JSONFunctions, with the load placeholder used when
 * no URL is set.
 */
package com.dalreren.myqapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreren.myqapp.HomeActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.CategoryModel;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    HomeActivity context;
    ArrayList<CategoryModel> al;

    public CategoryAdapter(HomeActivity context, ArrayList<CategoryModel> al) {
        this.context = context;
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
        // Category ids must be numeric strings, or Long.parseLong throws NumberFormatException.
        return Long.parseLong(al.get(position).getCategory_id());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CategoryModel model = (CategoryModel) getItem(position);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.category_layout, parent, false);
        }

        ImageView iv_categoryimage;
        TextView tv_categoryname;

        iv_categoryimage = (ImageView) convertView.findViewById(R.id.iv_categoryimage);
        tv_categoryname = (TextView) convertView.findViewById(R.id.tv_categoryname);

        tv_categoryname.setText(model.getCategory_name());
        // A null image URL shows the placeholder directly. Otherwise a new JSONFunctions loads the
        // URL into the view, with the same placeholder passed in. Setting the image on every call
        // also overwrites whatever a recycled row showed before.
        if (model.getCategory_image() != null) {
            new JSONFunctions(context).setImageFromUrl(context, model.getCategory_image(), R
                    .mipmap.load, iv_categoryimage, true);
        } else {
            iv_categoryimage.setImageResource(R.mipmap.load);
        }

        return convertView;
    }
}
