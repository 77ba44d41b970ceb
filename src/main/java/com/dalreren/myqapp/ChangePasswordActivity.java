/*
 * Lets a signed-in user change their password. The done button's click handler reads the three
 * fields, checks them on the device, and posts the change through JSONFunctions. The reply comes
 * back through getJSONResponseResult, which hides the progress dialog and passes the reply to
 * changePassword according to its request number. On success the new password is saved to
 * SettingSharedPreferences, logoutFunction is called, and the app returns to HomeActivity.
 * strNewPassword is a field rather than a local so that the value typed at click time is still
 * there when the reply arrives.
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
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements JSONFunctions.OnJSONResponseListener {
    EditText et_oldpassword, et_newpassword, et_confirmpassword;
    Button btn_changepassdone;
    JSONFunctions jfns;
    TextInputLayout input_oldpassword, input_newpassword, input_confirmpassword;
    String strOldPassword,strNewPassword,strConfirmPassword,actualPassword;
    /**
     * Request number sent with the request and matched in getJSONResponseResult to choose the
     * handler; any other request added here needs a distinct number.
     */
    private final int CHANGE_PASSWORD_URL_NO = 1;
    ProgressDialog pDialog;

    SettingSharedPreferences ssp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        getSupportActionBar().setTitle(getResources().getString(R.string.change_password));

        input_oldpassword = (TextInputLayout)findViewById(R.id.input_oldpassword);
        input_newpassword = (TextInputLayout)findViewById(R.id.input_newpassword);
        input_confirmpassword = (TextInputLayout)findViewById(R.id.input_confirmpassword);

        et_oldpassword = (EditText)findViewById(R.id.et_oldpassword);
        et_newpassword = (EditText)findViewById(R.id.et_newpassword);
        et_confirmpassword = (EditText)findViewById(R.id.et_confirmpassword);

        btn_changepassdone = (Button)findViewById(R.id.btn_changepassdone);

        ssp = new SettingSharedPreferences(this);

        jfns = new JSONFunctions(this);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while the request runs; it is dismissed only
        // in getJSONResponseResult.
        pDialog.setCancelable(false);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(false);

        // password stored at log-in
        actualPassword = ssp.getPasswordLoginValue();

        btn_changepassdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a field holding only spaces counts as empty, and " secret " is
                // compared as "secret".
                strOldPassword = et_oldpassword.getText().toString().trim();
                strNewPassword = et_newpassword.getText().toString().trim();
                strConfirmPassword = et_confirmpassword.getText().toString().trim();

                // All three fields must be non-empty to go on; otherwise the else branch flags
                // each empty field on its own.
                if(!strOldPassword.equals("") && !strNewPassword.equals("") && !strConfirmPassword.equals("")) {
                    // Compares with the password read once in onCreate; on a mismatch only the
                    // old-password field is cleared and flagged.
                    if (strOldPassword.equals(actualPassword)) {
                        if(strNewPassword.equals(strConfirmPassword)){
                            // Connectivity is checked before the dialog is shown, so the dialog
                            // never appears when nothing is sent.
                            if (JSONFunctions.isInternetOn(ChangePasswordActivity.this)) {
                                String changePassUrl = AppData.commonUrl+"change_password";
                                HashMap<String,String> hm = new HashMap<String, String>();
                                hm.put("customer_id",ssp.getUserIdLoginValue());
                                hm.put("old_password",strOldPassword);
                                hm.put("password",strNewPassword);
                                // Shown just before the request and dismissed when the reply is
                                // handled.
                                pDialog.show();
                                jfns.makeHttpRequest(changePassUrl,"POST",hm,false,CHANGE_PASSWORD_URL_NO);
                            } else {
                                Toast.makeText(ChangePasswordActivity.this,getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                            }
                        }else {
                            // password mismatch
                            et_newpassword.setText("");
                            et_confirmpassword.setText("");
                            input_newpassword.setError(getResources().getString(R.string.password_mismatch));
                            input_confirmpassword.setError(getResources().getString(R.string.password_mismatch));
                        }
                    } else {
                        et_oldpassword.setText("");
                        input_oldpassword.setError("Enter your old password");
                    }
                } else {
                    // Example: old "", new "n", confirm "" sets errors on the old and confirm
                    // fields and leaves the new-password field as it was.
                    if(strOldPassword.equals("")){
                        input_oldpassword.setError("Enter Old Password");
                    }
                    if(strNewPassword.equals("")){
                        input_newpassword.setError("Enter New Password");
                    }
                    if(strConfirmPassword.equals("")){
                        input_confirmpassword.setError("Confirm your password");
                    }
                }

            }
        });
    }

    /**
     * Clears the error on the TextInputLayout that matches the view's id; any other id does
     * nothing.
     */
    public void clearError(View view) {
        if (view.getId() == R.id.et_oldpassword) {
            input_oldpassword.setError("");
        }else if (view.getId() == R.id.et_newpassword) {
            input_newpassword.setError("");
        }else if(view.getId() == R.id.et_confirmpassword){
            input_confirmpassword.setError("");
        }
    }

    /**
     * Parses the server reply; a reply missing "result" or "message" throws JSONException, and
     * nothing is shown in that case.
     */
    private void changePassword(String jresult){
        if (jresult != null) {
            try {
                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");

                // Both the code and the exact message text must match; for example, result 1 with
                // any other wording falls to the else branch and shows that message without saving
                // anything.
                if ((result == 1) && message
                        .equals("Password has been changed successfully."))
                {
                    /* if password change success store that new password in ssp */
                    ssp.savePasswordLoginValue(strNewPassword);
                    /* call logout function */
                    if (ssp.logoutFunction()) {
                        // The toast and navigation run only when logoutFunction returns true;
                        // otherwise the new password is saved but this screen stays open.
                        Toast.makeText(ChangePasswordActivity.this, message,Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(ChangePasswordActivity.this,HomeActivity.class);
                        // CLEAR_TOP removes the activities above an existing HomeActivity, so this
                        // screen leaves the back stack when HomeActivity is already in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, message,Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {

            }
        } else {
            // A null reply is reported here rather than parsed.
            Toast.makeText(ChangePasswordActivity.this,"jsonstring is null, can't change password",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void getJSONResponseResult(String result, int url_no) {
        // Dismissed before routing, so the dialog closes for any request number.
        if(pDialog.isShowing()){
            pDialog.dismiss();
        }
        switch(url_no){
            case CHANGE_PASSWORD_URL_NO:
                changePassword(result);
                break;
            default: break;
        }

    }
}
