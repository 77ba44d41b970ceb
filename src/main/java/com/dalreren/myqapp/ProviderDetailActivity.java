/*
 * Shows one provider's details from a ProviderModel passed as serialized bytes in the intent
 * extras, and requests that provider's departments as soon as the screen opens. Department,
 * favourite and rating requests share one JSONFunctions instance, one non-cancelable progress
 * dialog and one callback, getJSONResponseResult, which dismisses the dialog and dispatches by
 * request code to the matching parser. Tapping the favourite layout posts the customer and vendor
 * ids; tapping the call layout opens a star-rating dialog. Choosing a department serializes it and
 * starts AppointmentToPersonActivity.
 */
package com.dalreren.myqapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalreren.myqapp.adapters.DepartmentAdapter;
import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.DepartmentModel;
import com.dalreren.myqapp.models.ProviderModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.Serializer;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderDetailActivity extends BaseActivity implements JSONFunctions.OnJSONResponseListener
{
	private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
	ImageView iv_providerlogo;
	TextView tv_providername,tv_nodepartment;
	LinearLayout ll_favouritelayout,ll_calllayout;
	Intent intent;
	Dialog dialog;
	ListView lv_providerdepartment;
	ArrayList<DepartmentModel> alDept;
	/**
	 * Provider read in onCreate; its vendor id is sent with every request here and copied into
	 * each department model.
	 */
	ProviderModel pdm;
	SettingSharedPreferences ssp;
	ProgressDialog pDialog;
	JSONFunctions jfns;
	
	/**
	 * Request codes that getJSONResponseResult switches on; each request passes one of these to
	 * makeHttpRequest.
	 */
	private final int DEPT_URL_NO = 1;
	private final int ADD_FAVOURITE_URL_NO = 2;
	private final int RATING_URL_NO = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provider_detail);
		
		iv_providerlogo=(ImageView)findViewById(R.id.iv_providerlogo);
		tv_providername=(TextView)findViewById(R.id.tv_providername);
		ll_favouritelayout=(LinearLayout)findViewById(R.id.ll_favouritelayout);
		ll_calllayout=(LinearLayout)findViewById(R.id.ll_calllayout);
		lv_providerdepartment=(ListView)findViewById(R.id.lv_providerdepartment);
		tv_nodepartment=(TextView)findViewById(R.id.tv_nodepartment);
		
		jfns=new JSONFunctions(this);
		ssp=new SettingSharedPreferences(this);
		
		pDialog = new ProgressDialog(this);
	 	pDialog.setIndeterminate(false);
		pDialog.setMessage(getResources().getString(R.string.please_wait));
		pDialog.setCancelable(false);
		
		try
		{
			// The model must be deserialized here before the logo, name and department request
			// below read it.
			pdm = (ProviderModel)Serializer.deserialize(getIntent().getExtras().getByteArray("ProviderModel")); 
			getSupportActionBar().setTitle(pdm.getVendor_name());
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		jfns.setImageFromUrl(this, pdm.getVendor_image(),null, iv_providerlogo,true);
		tv_providername.setText(pdm.getVendor_name());
		
		ll_favouritelayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (JSONFunctions.isInternetOn(ProviderDetailActivity.this))
				{
					String addFavouriteUrl = AppData.commonUrl+"add_favourite";
					HashMap<String, String> hm = new HashMap<String, String>();
					// The customer id comes from the login stored in preferences.
					hm.put("customer_id", ssp.getUserIdLoginValue());
					hm.put("vendor_id", pdm.getVendor_id());
					pDialog.show();
		    		jfns.makeHttpRequest(addFavouriteUrl, "POST", hm, false, ADD_FAVOURITE_URL_NO);
				}
				else
				{
					Toast.makeText(ProviderDetailActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		ll_calllayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping this layout opens the rating dialog.
				rateProvider();
			}
		});
		
		// The header is added before any adapter is set, since showDepartmentList runs only after
		// the department response arrives. The header takes list position 0 and is not selectable.
		View headerView = getLayoutInflater().inflate(R.layout.providerdeptheader,null);
		lv_providerdepartment.addHeaderView(headerView, null, false);
		
		callServiceforDeptList();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId()==android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return false;
	}
	
	/**
	 * Connectivity is checked when the dialog opens and again on submit, since the connection can
	 * drop in between. The dialog stays open while the request runs and is closed by
	 * getRatingResult only on a successful reply.
	 */
	private void rateProvider()
	{
		if (JSONFunctions.isInternetOn(ProviderDetailActivity.this))
		{	
			dialog = new Dialog(ProviderDetailActivity.this);
			Window window = dialog.getWindow();
			// Window features must be requested before content is set, so requestFeature comes
			// before setContentView.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setContentView(R.layout.ratinglayout);
			final RatingBar rb_rateus = (RatingBar)dialog.findViewById(R.id.rb_rateus);
			Button btn_submitrate = (Button)dialog.findViewById(R.id.btn_submitrate);
			dialog.show();
			
			btn_submitrate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if (JSONFunctions.isInternetOn(ProviderDetailActivity.this))
					{
						// The float rating is sent as text, for example 3.5 stars becomes "3.5".
						String rate = String.valueOf(rb_rateus.getRating());
						String urlRate= AppData.commonUrl+"rate_to_vendor";	
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("customer_id", ssp.getUserIdLoginValue());
						hm.put("vendor_id",pdm.getVendor_id());
						hm.put("rate",rate);
						pDialog.show();
						jfns.makeHttpRequest(urlRate, "POST", hm, false, RATING_URL_NO);
					}
					else
					{
						dialog.dismiss();
						Toast.makeText(ProviderDetailActivity.this, "No internet connection, rating failed!", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else
		{
			Toast.makeText(ProviderDetailActivity.this, "Check your internet connection", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called once from onCreate; the reply arrives in getJSONResponseResult under DEPT_URL_NO.
	 */
	private void callServiceforDeptList()
	{
		if (JSONFunctions.isInternetOn(this))
		{
			String deptUrl = AppData.commonUrl+"customer_vendor_department_list";	
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("vendorid", pdm.getVendor_id());
			pDialog.show();
			jfns.makeHttpRequest(deptUrl, "POST", hm, false, DEPT_URL_NO);
		}
		else
		{
			Toast.makeText(this, "Request failed! Check internet connection", Toast.LENGTH_LONG).show();
		}
	}

	private void showDepartmentList() 
	{
		DepartmentAdapter adapter = new DepartmentAdapter(this, alDept); 
		lv_providerdepartment.setAdapter(adapter);
		
		lv_providerdepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// With a header added, the ListView wraps the adapter, so getItemAtPosition skips
				// the header row instead of indexing alDept directly; position 1 yields alDept's
				// first element.
				DepartmentModel model = (DepartmentModel) parent.getItemAtPosition(position);
				
				try 
				{
					// The department travels as serialized bytes under the DepartmentModel key,
					// the same way ProviderModel reaches this screen.
					byte[] modelByte = Serializer.serialize(model);
					
					Intent intent = new Intent(ProviderDetailActivity.this, AppointmentToPersonActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("DepartmentModel", modelByte);
					startActivity(intent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * For result 1 the exact server text "Added favourite successfully." is replaced by a shorter
	 * toast and any other message is shown as sent; for other results the server message is shown.
	 * Invalid JSON produces no toast.
	 */
	private void addFavouriteResult(String jresult)
	{
		try
		{
			if (jresult!=null)
			{
				JSONObject jobj = new JSONObject(jresult);
				
				int result = jobj.getInt("result");
				String message = jobj.getString("message");
				
				if (result==1)
				{
					if (message.equals("Added favourite successfully."))
					{
						Toast.makeText(this, "Added to your favourite list", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
		catch (JSONException e)
		{
		}	
	}
	
	/**
	 * Expects a reply such as
	 * {"result":1,"message":"Success.","Data":[{"dept_id":...,"department_name":...}]}, matching
	 * the message and the capitalised Data key exactly. alDept becomes an empty list once result
	 * and message parse, so any other result or message leaves it empty and the caller shows the
	 * no-department text. The adapter is attached only after every element parses.
	 */
	private void setDeptList(String jresult) 
	{
		if (jresult!=null)
		{
			try
			{
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");

				alDept=new ArrayList<DepartmentModel>();
				if (result==1)
				{
					if (message.equals("Success."))
					{
						JSONArray jarr = jobj.getJSONArray("Data");
						
						alDept=new ArrayList<DepartmentModel>();
						for (int i = 0; i < jarr.length(); i++)
						{
							JSONObject obj = jarr.getJSONObject(i);

							DepartmentModel dm = new DepartmentModel();
							
							// The provider id comes from the current provider, not from the reply.
							dm.setProvider_id(pdm.getVendor_id());
							dm.setDept_id(obj.getString("dept_id"));
							dm.setDepartment_name(obj.getString("department_name"));
							
							alDept.add(dm);
						}
						
						showDepartmentList();
					}
				}
			}
			catch (JSONException e) 
			{
			}
		}
	}
	
	/**
	 * Closes the rating dialog and confirms only for result 1 with message "success"; any other
	 * reply leaves the dialog open and shows nothing.
	 */
	private void getRatingResult(String jresult) 
	{
		if (jresult!=null)
		{
			try
			{
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");

				if (result==1)
				{
					if (message.equals("success"))
					{
						if (dialog.isShowing())
							dialog.dismiss();
						
						Toast.makeText(this, "Your rating successfully sent", Toast.LENGTH_LONG).show();
					}
				}
			}
			catch (JSONException e) 
			{
			}
		}
	}

	@Override
	public void getJSONResponseResult(String result, int url_no)
	{
		// Dismissed before the null check so the spinner closes even when a request returns no
		// result.
		if (pDialog.isShowing())
		    pDialog.dismiss();
		
		if (result!=null)
		{
			switch (url_no)
			{
				case DEPT_URL_NO:
					setDeptList(result);
					// alDept stays null when the response could not be parsed
					if (alDept==null || alDept.size()==0)
					{
						tv_nodepartment.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_nodepartment.setVisibility(View.GONE);
					}
					break;
				case ADD_FAVOURITE_URL_NO:
					addFavouriteResult(result);
					break;
				case RATING_URL_NO:
					getRatingResult(result);
					break;	
			}
		}
	}
}
