/*
 * Sends a forgot-password request. The submit button checks the typed email against a regex and,
 * if the device is online, posts it through JSONFunctions. The reply arrives in
 * getJSONResponseResult, which dismisses the progress dialog and reports a null reply; otherwise
 * it passes the reply to getMailResponse according to its request number. A confirmed reply sends
 * the user to LoginActivity and finishes this screen.
 */
package com.dalreren.myqapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.others.AppData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForpassActivity extends BaseActivity implements JSONFunctions.OnJSONResponseListener {
    EditText et_forpass_email;
    TextInputLayout input_forpass_email;
    Button btn_submitemail;

    String emailString;

    JSONFunctions jfns;
    ProgressDialog pDialog;

    /**
     * Request number sent with the request and matched in getJSONResponseResult to choose the
     * handler.
     */
    private final int FORPASS_URL_NO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forpass);

        getSupportActionBar().setTitle(getResources().getString(R.string.forgot_password));

        input_forpass_email = (TextInputLayout)findViewById(R.id.input_forpass_email);
        et_forpass_email = (EditText)findViewById(R.id.et_forpass_email);

        btn_submitemail = (Button)findViewById(R.id.btn_submitemail);

        jfns = new JSONFunctions(this);

        // setCancelable is not called, so the dialog keeps the platform default and the user can
        // close it before the reply comes.
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setMessage(getResources().getString(R.string.please_wait));

        btn_submitemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailString = et_forpass_email.getText().toString().trim();

                String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

                // An empty string fails the pattern, so blank input also reaches the error branch.
                if(validate(emailString, emailPattern)){

                    if (JSONFunctions.isInternetOn(ForpassActivity.this)) {
                        String forpassUrl = AppData.commonUrl + "customer_forget_Password";
                        HashMap<String,String> hm = new HashMap<String, String>();
                        hm.put("email",emailString);
                        pDialog.show();
                        jfns.makeHttpRequest(forpassUrl,"POST",hm,false,FORPASS_URL_NO);
                    } else {
                        Toast.makeText(ForpassActivity.this,getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                    }
                } else {
                    input_forpass_email.setError("Enter valid email address");
                }
            }
        });
    }

    /**
     * Clears the email field's error when the view's id matches; other ids are ignored.
     */
    public void clearError(View view) {
        if (view.getId() == R.id.et_forpass_email) {
            input_forpass_email.setError("");
        }
    }

    /**
     * Success needs result 1 and the exact message text; any other reply just shows its message,
     * and a malformed reply shows nothing.
     */
    private void getMailResponse(String jresult){
        try {
            if (jresult != null) {
                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");

                if ((result == 1) && message.equals("Your password has been sent to your email. Please check your email."))
                {
                    Toast.makeText(ForpassActivity.this, message,Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(ForpassActivity.this,LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Finishing keeps the back button from returning to this screen after the
                    // reset.
                    finish();
                } else {
                    Toast.makeText(ForpassActivity.this, message,Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * matches() needs the whole string to fit the pattern, not just a part of it; the pattern is
     * compiled again on each call.
     */
    public boolean validate(String commonString,String regex)
    {
        Pattern pattern = Pattern . compile (regex);
        Matcher matcher = pattern . matcher (commonString);
        return matcher . matches();
    }

    @Override
    public void getJSONResponseResult(String result, int url_no) {

        if(pDialog.isShowing()){
            pDialog.dismiss();
        }

        // A null reply is reported here, so getMailResponse only ever receives a non-null string.
        if(result != null){
            switch(url_no){
                case FORPASS_URL_NO: getMailResponse(result); break;
                default: break;
            }
        } else {
            Toast.makeText(ForpassActivity.this,"JSON Response is null,no response from server",Toast.LENGTH_LONG).show();
        }

    }
}
