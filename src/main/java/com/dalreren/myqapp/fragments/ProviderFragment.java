/*
 * Shows a list of providers handed in as a serialized byte array, or a status message when the
 * list is empty. newInstance packs the bytes, a favourites flag and an identifier into the
 * arguments; onCreate restores them, onCreateView inflates the layout, and onActivityCreated finds
 * the child views in that layout and binds them. Taps, and long presses in favourites mode, are
 * passed as the chosen ProviderModel to the host activity, which must implement
 * OnProviderFragmentInteractionListener and be a HomeActivity.
 */
package com.dalreren.myqapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreren.myqapp.HomeActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.adapters.ProviderAdapter;
import com.dalreren.myqapp.models.ProviderModel;
import com.dalreren.myqapp.others.Serializer;

import java.io.IOException;
import java.util.ArrayList;

public class ProviderFragment extends Fragment
{
    /**
     * Root view kept from onCreateView so onActivityCreated can look up child views in it.
     */
    View providerFragmentView;
    HomeActivity activity;
    private OnProviderFragmentInteractionListener mListener;
    ListView lv_provider;
    TextView tv_statusproviderlist;
    ArrayList<ProviderModel> alProviderList;

    private static final String ARG_PARAM1 = "Provider_List";
    private static final String ARG_PARAM2 = "For_Favourite";
    private static final String ARG_PARAM3 = "For_Identification";
    /**
     * Chooses the empty-list message: 1 for a search, 2 for a category, 3 for favourites.
     */
    int identifier;
    boolean isForFavourite;

    /**
     * The bytes must come from Serializer writing an ArrayList of ProviderModel, since onCreate
     * casts the deserialized object back to that type.
     */
    public static ProviderFragment newInstance(byte[] providerList,boolean isFavourite,int identifier) {
        ProviderFragment fragment = new ProviderFragment();
        Bundle args = new Bundle();
        args.putByteArray(ARG_PARAM1,providerList);
        args.putBoolean(ARG_PARAM2,isFavourite);
        args.putInt(ARG_PARAM3,identifier);
        fragment.setArguments(args);
        return fragment;
    }

    public ProviderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
             isForFavourite=getArguments().getBoolean(ARG_PARAM2);
            identifier=getArguments().getInt(ARG_PARAM3);
            // If deserialization throws, the error is only printed and onCreate carries on.
            try {
                alProviderList=(ArrayList<ProviderModel>)Serializer.deserialize(getArguments().getByteArray(ARG_PARAM1));
            }
            catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        providerFragmentView=inflater.inflate(R.layout.fragment_provider, container, false);
        return providerFragmentView;
    }
    /**
     * Forwards a tapped provider to the host; once mListener is null the tap is ignored.
     */
    public void onButtonPressed(ProviderModel model) {
        if (mListener != null) {
            mListener.onProviderFragmentInteraction(model);
        }
    }
    public void onButtonLongPressed(ProviderModel model) {
        if (mListener != null) {
            mListener.onPFLongPressedInteraction(model);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching fails with a RuntimeException, and it
        // must also be a HomeActivity or the cast throws ClassCastException.
        if (context instanceof OnProviderFragmentInteractionListener) {
            mListener = (OnProviderFragmentInteractionListener) context;
            activity=(HomeActivity)context;
        } else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv_provider=(ListView)providerFragmentView.findViewById(R.id.lv_provider);
        tv_statusproviderlist=(TextView)providerFragmentView.findViewById(R.id.tv_statusproviderlist);

        // A non-empty list hides the status text and binds the adapter; each row click maps back
        // to its ProviderModel through getItemAtPosition.
        if (alProviderList.size() != 0) {
            tv_statusproviderlist.setVisibility(View.GONE);
            ProviderAdapter adapter = new ProviderAdapter(activity, alProviderList);
            lv_provider.setAdapter(adapter);
            lv_provider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProviderModel model=(ProviderModel)parent.getItemAtPosition(position);
                    onButtonPressed(model);
                }
            });

            activity.setTitle(getResources().getString(R.string.title_activity_home));
            // Favourites mode retitles the action bar, reuses the status text as a hint above the
            // list and enables long press, which hands the provider to the host's
            // onPFLongPressedInteraction.
            if (isForFavourite) {
                activity.getSupportActionBar().setTitle("My Favourites");
                tv_statusproviderlist.setVisibility(View.VISIBLE);
                activity.clearSearchFocus(false);
                tv_statusproviderlist.setText("Press long to remove from your favourite list");
                lv_provider.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        ProviderModel model=(ProviderModel)parent.getItemAtPosition(position);
                        onButtonLongPressed(model);
                        // Returning true consumes the long press so no ordinary click follows it.
                        return true;
                    }
                });
            }

        } else {
            tv_statusproviderlist.setVisibility(View.VISIBLE);
            String msg="";
            // Any identifier other than 1, 2 or 3 leaves the message empty.
            switch (identifier)
            {
                case 1: msg="No Search result";
                    break;
                case 2: msg="No provider under selected category";
                    break;
                case 3: msg=activity.getResources().getString(R.string.add_provider_in_favourite_list);
                    break;
            }

            tv_statusproviderlist.setText(msg);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps later button callbacks from reaching a detached host.
        mListener = null;
    }
    /**
     * Callbacks the host implements: one for a tap on a provider row and one for a long press in
     * favourites mode.
     */
    public interface OnProviderFragmentInteractionListener
    {
        void onProviderFragmentInteraction(ProviderModel providerModel);
        void onPFLongPressedInteraction(ProviderModel providerModel);
    }
}
