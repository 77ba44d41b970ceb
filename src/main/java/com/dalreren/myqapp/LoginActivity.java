/*
 * Signs a customer in: the login button checks the trimmed email and password, connectivity and a
 * stored FCM token, then posts them to the customer_login endpoint through JSONFunctions. The
 * reply comes back through getJSONResponseResult, which closes the shared progress dialog and
 * hands login replies to callLoginFunction. On success the profile is copied into AppData's static
 * fields and the preferences, and HomeActivity replaces this screen. Two other buttons open the
 * password-reset and registration screens.
 */
package com.dalreren.myqapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements JSONFunctions.OnJSONResponseListener
{
	EditText et_credlogin,et_passlogin;
	Button btn_login,btn_password,btn_register;
	SettingSharedPreferences ssp;
	JSONFunctions jfns;
	ProgressDialog pDialog;
	/**
	 * Trimmed values from the last attempt; callLoginFunction reads them after the reply to save
	 * the remembered credentials.
	 */
	String loginMail,loginPassword;
	
	/**
	 * Request code given to makeHttpRequest and matched in getJSONResponseResult to route the
	 * reply to callLoginFunction.
	 */
	private final int CUSTOMER_LOGIN_URL_NO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().hide();
		
		et_credlogin=(EditText)findViewById(R.id.et_credlogin);
		et_passlogin=(EditText)findViewById(R.id.et_passlogin);
		
		btn_login=(Button)findViewById(R.id.btn_login);
		btn_password=(Button)findViewById(R.id.btn_password);
		btn_register=(Button)findViewById(R.id.btn_register);
		
		jfns=new JSONFunctions(this);
		ssp=new SettingSharedPreferences(this);
		
		pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(false);
		pDialog.setMessage(getResources().getString(R.string.please_wait));
		// The user cannot dismiss it while a request is pending; only getJSONResponseResult closes
		// it.
		pDialog.setCancelable(false);
		
		// Prefills the form only when both a remembered login and password exist; if either is
		// null the fields stay empty.
		if (ssp.getRememberLoginValue()!=null && ssp.getRememberLoginPassword()!=null)
		{
			et_credlogin.setText(ssp.getRememberLoginValue());
			et_passlogin.setText(ssp.getRememberLoginPassword());
		} 
		
		btn_login.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				loginMail = et_credlogin.getText().toString().trim();
				loginPassword = et_passlogin.getText().toString().trim();
				
				// Because both values are trimmed first, input made only of spaces counts as
				// empty.
				if (loginMail.equals("") || loginPassword.equals("")) 
				{
					Toast.makeText(getBaseContext(),"Enter email and password", Toast.LENGTH_LONG).show();		
				}
				else
				{
					if (JSONFunctions.isInternetOn(LoginActivity.this))
					{
						String token = ssp.getFCMToken();
						// Without a token no request is sent, so a login never reaches the server
						// without a device token.
						if (token != null)
						{
							String loginUrl=AppData.commonUrl+"customer_login";	
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("email", loginMail);
							hm.put("password", loginPassword);
							hm.put("token", token);
							hm.put("device_tag", "1");
							pDialog.show();
							jfns.makeHttpRequest(loginUrl, "POST", hm, false, CUSTOMER_LOGIN_URL_NO);
						}
						else
						{
							Toast.makeText(LoginActivity.this, "Can't send FCM Token, try again later", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(LoginActivity.this, "Login failed! Check internet connection", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		btn_password.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View vw) 
			{
				Intent intent = new Intent(getBaseContext(),ForpassActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		btn_register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(getBaseContext(),RegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Expects a reply such as {"result":1,"message":"success","data":[{...}]}; both checks must
	 * hold and only the first element of data is used. Any other result or message shows a failure
	 * toast, while invalid JSON or a missing field ends in the empty catch with no message.
	 */
	private void callLoginFunction(String jresult) 
	{
		try
		{
			if (jresult!=null)
			{
				JSONObject jobj = new JSONObject(jresult);
				
				int result = jobj.getInt("result");
				String message = jobj.getString("message");
				
				if (result==1 && message.equals("success"))
				{
					JSONObject obj = jobj.getJSONArray("data").getJSONObject(0);
					
					AppData.userId = obj.getString("user_id");
					AppData.name = obj.getString("name");
					AppData.email = obj.getString("email");
					AppData.mobile = obj.getString("mobile");
					AppData.city = obj.getString("city");
					AppData.cityId = obj.getString("city_id");
					AppData.country = obj.getString("country");
					AppData.countryId = obj.getString("country_id");
					
					ssp.saveProfileImageLoginValue(obj.getString("profileImage"));
					ssp.saveLoginPreferences();
					ssp.savePasswordLoginValue(loginPassword);
					ssp.saveRememberLoginPreferences(loginMail, loginPassword);
					
					// Navigation depends on the preferences reporting a user id after the saves
					// above; finish() removes the login screen from the back stack.
					if (ssp.getUserIdLoginValue()!=null)
					{
						Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
				else
				{
					Toast.makeText(this, "Login Failed!", Toast.LENGTH_LONG).show();
				}
			}
		}
		catch (JSONException e)
		{
		}
	}
	
	@Override
	public void getJSONResponseResult(String result, int url_no) 
	{
		// Dismissed before the null check, so the dialog closes even when the request produced no
		// result.
		if (pDialog.isShowing())
			pDialog.dismiss();
		
		if (result!=null)
		{
			switch (url_no) 
			{
				case CUSTOMER_LOGIN_URL_NO:
					callLoginFunction(result);
					break;
			}
		}
	}
}
