/*
 * Receives the category list as serialized bytes in its arguments and rebuilds it in onCreate.
 * Once the host activity exists, it shows the list in a grid. The host must be a HomeActivity that
 * implements the listener interface, and onAttach takes both references from that one object. Each
 * grid tap is passed to the listener until onDetach clears it.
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
import android.widget.GridView;

import com.dalreren.myqapp.HomeActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.adapters.CategoryAdapter;
import com.dalreren.myqapp.models.CategoryModel;
import com.dalreren.myqapp.others.Serializer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the categories, passed in as serialized bytes, in a grid. A tapped category is reported to
 * the host.
 */
public class CategoryFragment extends Fragment
{
    View categoryFragmentView;
    HomeActivity activity;
    /**
     * Set in onAttach and cleared in onDetach. A tap is reported only while it is set.
     */
    private OnCategoryFragmentInteractionListener mListener;
    GridView gv_category;
    ArrayList<CategoryModel> alCategoryList;

    /**
     * Key for the serialized list in the arguments Bundle, used both by newInstance and by
     * onCreate.
     */
    private static final String ARG_PARAM1 = "Category_List";

    /**
     * categoryList must be bytes that Serializer.deserialize turns back into an
     * ArrayList<CategoryModel>.
     */
    public static CategoryFragment newInstance(byte[] categoryList) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putByteArray(ARG_PARAM1, categoryList);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // If deserialization fails, the trace is printed and alCategoryList stays null,
                // and that null is what the adapter receives later. The cast is unchecked, so the
                // bytes must really hold an ArrayList of CategoryModel.
                alCategoryList = (ArrayList<CategoryModel>) Serializer.deserialize(getArguments().getByteArray(ARG_PARAM1));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categoryFragmentView = inflater.inflate(R.layout.fragment_category, container, false);
        return categoryFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCategoryFragmentInteractionListener) {
            mListener = (OnCategoryFragmentInteractionListener) context;
            // The interface test above does not check for HomeActivity. A host that implements the
            // listener but is some other activity throws ClassCastException here, not the
            // RuntimeException below.
            activity = (HomeActivity) context;
        } else
            throw new RuntimeException(context.toString() + " must implement OnCategoryFragmentInteractionListener");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is found here through the root kept by onCreateView. By now onAttach has set
        // activity, which the adapter and the title both need.
        gv_category = (GridView) categoryFragmentView.findViewById(R.id.gv_category);
        gv_category.setAdapter(new CategoryAdapter(activity, alCategoryList));
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Covers a tap that arrives after onDetach has cleared the listener.
                if (mListener != null) {
                    mListener.onCategoryFragmentInteraction((CategoryModel) parent.getItemAtPosition(position));
                }
            }
        });
        // Runs each time this fragment's view is rebuilt, so the host's title is reset whenever
        // the grid returns to the screen.
        activity.setTitle(getResources().getString(R.string.title_activity_home));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity: a tap reports the chosen category.
     */
    public interface OnCategoryFragmentInteractionListener
    {
        void onCategoryFragmentInteraction(CategoryModel categoryModel);
    }
}
