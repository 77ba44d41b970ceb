/*
 * Binds a list of ProviderModel entries to list rows, one row per entry, each showing the
 * provider's name, star rating and image. The host HomeActivity supplies the inflater service and
 * is also handed to JSONFunctions, which loads each row's image from its URL. The list is held by
 * reference, so the count and rows reflect whatever the shared list holds each time the list view
 * asks.
 */
package com.dalreren.myqapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalreren.myqapp.HomeActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.ProviderModel;

import java.util.ArrayList;

public class ProviderAdapter extends BaseAdapter
{
    HomeActivity context;
    ArrayList<ProviderModel> alProvider;

    public ProviderAdapter(HomeActivity context,ArrayList<ProviderModel>alProvider)
    {
        this.context=context;
        this.alProvider=alProvider;
    }

    @Override
    public int getCount() {
        return alProvider.size();
    }
    @Override
    public Object getItem(int position) {
        return alProvider.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is the vendor id parsed as a long, so each vendor id must be a decimal
        // integer string or parseLong throws NumberFormatException.
        return Long.parseLong(alProvider.get(position).getVendor_id());
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is; only a null convertView inflates a new provider_layout,
        // which takes layout params from parent without being attached to it.
        if(convertView==null)
        {
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.provider_layout,parent,false);
        }

        final ProviderModel model=(ProviderModel)getItem(position);

        ImageView iv_providerimage=(ImageView)convertView.findViewById(R.id.iv_providerimage);
        TextView tv_vendorname=(TextView)convertView.findViewById(R.id.tv_vendorname);
        RatingBar rb_ratevendor=(RatingBar)convertView.findViewById(R.id.rb_ratevendor);

        String imageUrl=model.getVendor_image();

        // The rating string must parse as a float, for example "3.5" gives three and a half stars;
        // a null or non-numeric rating throws.
        rb_ratevendor.setRating(Float.parseFloat(model.getRating()));

        // A null URL shows the load placeholder at once; otherwise the placeholder is passed to
        // setImageFromUrl along with the target view.
        if (imageUrl != null) {
            JSONFunctions json = new JSONFunctions(context);
            json.setImageFromUrl(context, imageUrl, R.mipmap.load, iv_providerimage, true);
        }
        else
            iv_providerimage.setImageResource(R.mipmap.load);

        tv_vendorname.setText(model.getVendor_name());
        return convertView;
    }
}
