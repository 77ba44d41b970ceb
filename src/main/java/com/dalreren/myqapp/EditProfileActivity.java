/*
 * Lets a signed-in user edit their profile: name, email, mobile, country, city and profile
 * picture. The stored login values fill the form; the country list is requested at start, and
 * choosing a country requests that country's cities. Every server call goes through the shared
 * JSONFunctions with a request number, and getJSONResponseResult sends each reply to its parser by
 * that number. The isFirstTime flags make sure the stored country and city are preselected once,
 * while those lists first load. The update button validates the form, turns the chosen names into
 * ids and posts them. A new image is taken with the camera or picked from the gallery and uploaded
 * as soon as it is chosen.
 */
package com.dalreren.myqapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.CityListModel;
import com.dalreren.myqapp.models.CountryListModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity implements JSONFunctions.OnJSONResponseListener {
	/**
	 * Country models and the spinner's display strings, kept side by side. The display list has
	 * the placeholder R.string.country at index 0, so display index = model index + 1.
	 */
	private ArrayList<CountryListModel> alCLM;
	private ArrayList<String> alStrCLM;
	
	/**
	 * City models and display strings, with the same layout: R.string.city sits at display index
	 * 0.
	 */
	private ArrayList<CityListModel> alCityLM;
	private ArrayList<String> alStrCityLM;

	TextInputLayout input_profile_name;
	TextInputLayout input_profile_email;
	TextInputLayout input_profile_mobile;
	
	TextInputLayout input_profile_country;
	TextInputLayout input_profile_city;
	
	EditText et_profile_name;
	EditText et_profile_email;
	EditText et_profile_mobile;
	
	Spinner sp_profile_country;
	Spinner sp_profile_city;

	LinearLayout ll_prflimglayout;
	ImageView iv_profileimage;
	Button btn_update;

	/**
	 * Ids sent on update. They come from the stored login values at first selection, and are
	 * looked up again from the chosen names when the update button is pressed.
	 */
	String countryId;
	String cityId;

	String strName;
	String strEmail;
	String strMobile;
	String strCountry;
	String strCity;

	JSONFunctions jfns;
	ProgressDialog pDialog;
	SettingSharedPreferences ssp;

	ArrayAdapter countryAdapter;
	ArrayAdapter cityAdapter;

	/**
	 * isFirstTimeCountry makes the next country list reply select the stored country.
	 * isFirstTimeCity, together with selectFirstTimeCity, does the same once for the city list.
	 */
	private boolean isFirstTimeCountry;
	private boolean isFirstTimeCity;



	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int GALLERY_SELECT_IMAGE_REQUEST_CODE = 200;
	public static final String IMAGE_DIRECTORY_NAME = "Image File Upload";
	Uri fileUri; // file url to store image/video
	private static final String TAG = EditProfileActivity.class.getSimpleName();
	Bitmap bitmap = null;
	/**
	 * Path on disk of the latest captured or picked image; rotateSetImage, otherImageProcessing
	 * and uploadImage read it.
	 */
	String picturePath;
	String pictureString;


	/**
	 * Request numbers passed to makeHttpRequest and handed back in getJSONResponseResult to choose
	 * the parser for each reply.
	 */
	private final int UPLOAD_IMAGE_URL_NO = 1;
	private final int GET_COUNTRYLIST_URL_NO = 2;
	private final int GET_CITYLIST_URL_NO = 3;
	private final int UPDATE_URL_NO = 4;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		getSupportActionBar().setTitle(getResources().getString(R.string.edit_profile));

		input_profile_name = (TextInputLayout) findViewById(R.id.input_profile_name);
		input_profile_email = (TextInputLayout) findViewById(R.id.input_profile_email);
		input_profile_mobile = (TextInputLayout) findViewById(R.id.input_profile_mobile);
		input_profile_country = (TextInputLayout) findViewById(R.id.input_profile_country);
		input_profile_city = (TextInputLayout) findViewById(R.id.input_profile_city);

		et_profile_name = (EditText) findViewById(R.id.et_profile_name);
		et_profile_email = (EditText) findViewById(R.id.et_profile_email);
		et_profile_mobile = (EditText) findViewById(R.id.et_profile_mobile);
		sp_profile_country = (Spinner) findViewById(R.id.sp_profile_country);
		sp_profile_city = (Spinner) findViewById(R.id.sp_profile_city);
		ll_prflimglayout = (LinearLayout) findViewById(R.id.ll_prflimglayout);
		iv_profileimage = (ImageView) findViewById(R.id.iv_profileimage);
		btn_update = (Button) findViewById(R.id.btn_update);

		ssp = new SettingSharedPreferences(this);
		jfns = new JSONFunctions(this);

		// One dialog serves every request; it is shown before each call and dismissed by whichever
		// reply arrives first.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.please_wait));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);

		// The reply arrives later through getJSONResponseResult, so the spinners stay empty until
		// getAllCountryList sets an adapter.
		obtainAllCountryList();

		setValuesInEditText();

		listenToTextChange(et_profile_name);
		listenToTextChange(et_profile_mobile);
		listenToTextChange(et_profile_email);


		// A stored image URL is loaded over the network with R.mipmap.pic as placeholder; with
		// none stored, only the placeholder is shown.
		if (ssp.getProfileImageLoginValue() != null) {
			jfns.setImageFromUrl(this, ssp.getProfileImageLoginValue(), R.mipmap.pic, iv_profileimage, true);
		} else {
			iv_profileimage.setImageResource(R.mipmap.pic);
		}

		ll_prflimglayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 23+ with a permission missing, this asks for it and the toast shows. The
				// popup then opens from onRequestPermissionsResult once both are granted.
				if (isNecessaryPermissionGranted()) {
					proceedWithCaptureImage();
				} else {
					Toast.makeText(getBaseContext(), "Can't capture image", Toast.LENGTH_LONG).show();
				}
			}
		});

		sp_profile_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				// Finds the chosen name in alCLM without regard to case. The placeholder is not in
				// alCLM, so choosing it leaves count at 0. The break stops at the first match, so
				// count is 0 or 1.
				String strCountry = (String) adapterView.getItemAtPosition(i);
				int count = 0;
				if (alCLM != null)
					for (int j = 0; j < alCLM.size(); j++) {
						CountryListModel clm = alCLM.get(j);
						if (strCountry.equalsIgnoreCase(clm.getCountry_name())) {
							sp_profile_city.setEnabled(true);
							// During the first load, selectFirstTimeCity is raised so the city
							// reply that follows selects the stored city.
							if (!strCountry.equalsIgnoreCase(getResources().getString(R.string.country))) {
								if(isFirstTimeCity){
									selectFirstTimeCity = true;
								}
								obtainAllCityList(clm.getCountry_id());
							}
							count++;
							break;
						}
					}
				// No real country chosen: the city spinner is reset to its first entry, disabled
				// and its models emptied.
				if (count == 0) {
					sp_profile_city.setSelection(0);
					sp_profile_city.setEnabled(false);
					if (alCityLM != null) {
						alCityLM.clear();
						if (cityAdapter != null) {
							cityAdapter.notifyDataSetChanged();
						}
					}
				} else {
					sp_profile_city.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		sp_profile_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strName = et_profile_name.getText().toString().trim();
				strMobile = et_profile_mobile.getText().toString().trim();
				strEmail = et_profile_email.getText().toString().trim();
				strCountry = (String) sp_profile_country.getSelectedItem();
				strCity = (String) sp_profile_city.getSelectedItem();

				// Validation only runs when all three texts are non-empty and neither spinner
				// shows its placeholder; otherwise the else branch marks every missing field at
				// once.
				if (!strName.equals("") && !strMobile.equals("") && !strEmail.equals("") && !getResources().getString(R.string.country).equals(strCountry) && !getResources().getString(R.string.city).equals(strCity)) {
					String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
					boolean bemail = validate(strEmail, regex);
					// Ten digits, optionally led by + or 00, one to three digits and a space or
					// hyphen: "9876543210" and "+1-5551234567" pass, "12345" fails.
					regex =  "^((\\+|00)\\d{1,3}[\\s-]?)?\\d{10}$";
					boolean bphoneno = validate(strMobile, regex);

					if(bemail && bphoneno){

						if(JSONFunctions.isInternetOn(EditProfileActivity.this)) {

							// Without an adapter the list never loaded, so the ids and names stored
							// at login are sent and kept unchanged. A name missing from a loaded list
							// gives null and the "choose from suggestion" errors below.
							if(countryAdapter != null){
								countryId = getCountryId(strCountry);
							}else {
								countryId = ssp.getCountryIdLoginValue();
								strCountry = ssp.getCountryLoginValue();
							}

							if(cityAdapter != null){
								cityId = getCityId(strCity);
							}else {
								cityId = ssp.getCityIdLoginValue();
								strCity = ssp.getCityLoginValue();
							}

							// Both ids must be known before posting; the reply is handled in
							// updateRecordResult.
							if(cityId != null && countryId != null){
								if (JSONFunctions.isInternetOn(EditProfileActivity.this)) {
									String editProfileUrl = AppData.commonUrl + "edit_profile";
									HashMap<String,String> hm = new HashMap<String,String>();
									hm.put("customer_id", ssp.getUserIdLoginValue());
									hm.put("name", strName);
									hm.put("email", strEmail);
									hm.put("mobile", strMobile);
									hm.put("country", countryId);
									hm.put("city", cityId);
									pDialog.show();
									jfns.makeHttpRequest(editProfileUrl, "POST", hm, false, UPDATE_URL_NO);
								}else{
									Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
								}

							}else {
								// Both checks run, so a missing city and a missing country are
								// both flagged at once.
								if(cityId == null){
									setErrorValue("Choose city from suggestion", sp_profile_city, input_profile_city);
								}
								if(countryId == null){
									setErrorValue("Choose country from suggestion", sp_profile_country, input_profile_country);
								}
							}
						}else {
							Toast.makeText(EditProfileActivity.this, "Can't make request, check internet connection", Toast.LENGTH_LONG).show();
						}
					}else{
						if(!bemail){
							setErrorValue("Enter valid email address", et_profile_email, input_profile_email);
						}
						if(!bphoneno){
							setErrorValue("Enter valid mobile number", et_profile_mobile, input_profile_mobile);
						}
					}
				} else {
					// Each empty field gets its own message, e.g. "Name should not be empty"; the
					// EditText overload also empties the field.
					String fixedPart = " should not be empty";
					String variablePart;
					if (strName.equals("")) {
						variablePart = "Name";
						setErrorValue(variablePart + fixedPart, et_profile_name, input_profile_name);
					}
					if (strMobile.equals("")) {
						variablePart = "Mobile No";
						setErrorValue(variablePart + fixedPart, et_profile_mobile, input_profile_mobile);
					}
					if (strEmail.equals("")) {
						variablePart = "Email ID";
						setErrorValue(variablePart + fixedPart, et_profile_email, input_profile_email);
					}
					if (getResources().getString(R.string.country).equals(strCountry)) {
						setErrorValue("Enter your country", sp_profile_country, input_profile_country);

					}
					if (getResources().getString(R.string.city).equals(strCity)) {
						setErrorValue("Enter your city", sp_profile_city, input_profile_city);

					}
				}
			}
		});
	}

	/**
	 * Rotates the current bitmap by the EXIF orientation of picturePath and shows the result. Only
	 * 90, 180 and 270 are mapped, and a missing tag counts as normal, which gives a 0° turn. The
	 * turn is about the bitmap centre, with filtering on.
	 */
	private void rotateSetImage() {


		Matrix mat = new Matrix();
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(picturePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String orientstring = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		int orientation = orientstring != null ? Integer.parseInt(orientstring) : ExifInterface.ORIENTATION_NORMAL;
		int rotateangle = 0;
		if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
			rotateangle = 90;
		if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
			rotateangle = 180;
		if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
			rotateangle = 270;
		mat.setRotate(rotateangle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

		Bitmap bmpPic =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
		iv_profileimage.setImageBitmap(bmpPic);



	}

	/**
	 * Case-insensitive lookup of a country id by name. It returns null when there is no match, and
	 * also when alCLM is null, because the NullPointerException is caught.
	 */
	private String getCountryId(String countryName) {
		try{
			for (CountryListModel clm : alCLM){
				if(clm.getCountry_name().equalsIgnoreCase(countryName)){
					return clm.getCountry_id();
				}
			}
		}catch (NullPointerException e){
			return null;
		}
		return null;
	}
	/**
	 * Same lookup for cities over alCityLM, with the same null result on no match or a missing
	 * list.
	 */
	private String getCityId(String cityName) {
		try{
			for (CityListModel cityLM : alCityLM) {
				if(cityLM.getCity_name().equalsIgnoreCase(cityName)){
					return cityLM.getCity_id();
				}
			}
		}catch (NullPointerException e){
			return null;
		}

		return null;
	}
	/**
	 * Old city data is cleared first so the previous country's cities are not left in place while
	 * the new request is pending; getAllCityList then builds fresh lists.
	 */
	private void obtainAllCityList(String countryId) {
		if(alCityLM != null && alStrCityLM != null){
			alCityLM.clear();
			alStrCityLM.clear();
			if(cityAdapter != null){
				cityAdapter.clear();
			}

		}
		String cityUrl = AppData.commonUrl + "city";
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("countryid", countryId);
		pDialog.show();
		jfns.makeHttpRequest(cityUrl, "POST", hm, false, GET_CITYLIST_URL_NO);
	}


	/**
	 * Refills the text fields from the stored login values; it is also used to undo edits after a
	 * failed update.
	 */
	private void setValuesInEditText(){
		et_profile_name.setText(ssp.getNameLoginValue());
		et_profile_email.setText(ssp.getEmailLoginValue());
		et_profile_mobile.setText(ssp.getMobileLoginValue());
		// Resetting the flags means the next country list reply selects the stored country again;
		// city preselection waits until a country reply arrives.
		isFirstTimeCountry = true;
		isFirstTimeCity = false;
	}

	/**
	 * Shows a popup of three buttons over the image: sifc opens the camera (selectImage(0)), sifg
	 * the gallery (selectImage(1)), and cancel only closes it. Each button dismisses the popup.
	 */
	public void proceedWithCaptureImage() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View popupView = layoutInflater.inflate(R.layout.profileimagepopup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Button sifc = (Button) popupView.findViewById(R.id.sifc);
		Button sifg = (Button) popupView.findViewById(R.id.sifg);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		sifc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage(0);
				popupWindow.dismiss();
			}
		});

		sifg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage(1);
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup is anchored to the image view's window at the top, moved 100 pixels down.
		popupWindow.showAtLocation(iv_profileimage, Gravity.TOP, 0, 100);
	}
	/**
	 * Returns true below API 23, where permissions are granted at install. On newer versions it
	 * checks storage write and camera, and requests both with code 1 if either is missing.
	 */
	public boolean isNecessaryPermissionGranted() {
		boolean isGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG, "Permission is granted");
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
				isGranted = false;
			}
		}
		return isGranted;
	}

	/**
	 * The request code is not checked; index 0 is taken as storage and index 1 as camera, matching
	 * the order used in isNecessaryPermissionGranted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Fewer than two results, or either one denied, shows the toast and no popup.
		if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
			Log.v(TAG, "Permission: " + permissions[1] + "was " + grantResults[1]);
			proceedWithCaptureImage();
		} else {
			Toast.makeText(getBaseContext(), "Permission not available", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Any edit clears the error shown on that field's layout, so a message stays only until the
	 * user types.
	 */
	private void listenToTextChange(final EditText et){
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				clearError(et);
			}
		});
	}
	
	/**
	 * Maps a view id to its TextInputLayout; views with other ids are ignored.
	 */
	public void clearError(View view){
		if(view.getId() == R.id.et_profile_name){
			input_profile_name.setError("");
		}else if(view.getId() == R.id.et_profile_mobile){
			input_profile_mobile.setError("");
		}else if(view.getId() == R.id.et_profile_email){
			input_profile_email.setError("");
		}else if(view.getId() == R.id.sp_profile_country){
			input_profile_country.setError("");
		}else if(view.getId() == R.id.sp_profile_city){
			input_profile_city.setError("");
		}
	}

	/**
	 * The pattern is compiled on each call, and matches() needs the whole string to match, not
	 * just a part.
	 */
	public boolean validate(final String commonString, final String regex){
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(commonString);
		return matcher.matches();
	}
	
	/**
	 * The text is cleared before the error is set. setText fires this field's TextWatcher, and its
	 * clearError empties the error, so in the other order the new message would be wiped at once.
	 */
	private void setErrorValue(String value, EditText et, TextInputLayout til){
		et.setText("");
		til.setError(value);
	}

	/**
	 * For spinners only the layout error is set; the selection is left as it is.
	 */
	private void setErrorValue(String value, Spinner spn, TextInputLayout til){
		til.setError(value);
	}

	/**
	 * Sends the preferred language so the server can return country names in it; the reply is
	 * handled in getAllCountryList.
	 */
	private void obtainAllCountryList() {
		String countryListUrl = AppData.commonUrl + "country";
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("language", ssp.getPreferedLanguage());
		pDialog.show();
		jfns.makeHttpRequest(countryListUrl, "POST", hm, false, GET_COUNTRYLIST_URL_NO);

	}
	/**
	 * 0 starts the camera, 1 the gallery picker; any other value does nothing.
	 */
	private void selectImage(int value) {
		if(value == 0) {
			if (isDeviceSupportCamera()) {
				// capture picture
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this file; fileUri is kept so
				// onActivityResult can read the path back.
				fileUri = getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				// start the image capture Intent
				startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
			} else {
				Toast.makeText(getBaseContext(), "Device doesn't support camera", Toast.LENGTH_LONG).show();
			}
		}else if(value == 1){
			// The picked item comes back as a content Uri in the result intent.
			Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, GALLERY_SELECT_IMAGE_REQUEST_CODE);
		}
	}

	/**
	 * Check whether device supports capturing image
	 */
	private boolean isDeviceSupportCamera() {
		if (getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saving state of file uri
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save file url in bundle as it will be null on screen orientation
		// changes
		outState.putParcelable("file_uri", fileUri);
	}

	/**
	 * Restoring state of file uri
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// get the file url
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	/**
	 * Creating file uri to store image/video
	 */
	public Uri getOutputMediaFileUri() {
		// Wraps the file from getOutputMediaFile as a file: Uri for the camera intent.
		return Uri.fromFile(getOutputMediaFile());
	}

	/**
	 * returning image
	 */
	private static File getOutputMediaFile() {
		// External sdcard location
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		// Create the storage directory if it does not exist
		File mediaFile = null;
		// Uses a folder named IMAGE_DIRECTORY_NAME under the public Pictures directory; if it is
		// missing and cannot be created, null is returned instead of a file.
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "Oops! Failed create Image File Upload directory");
				return null;

			}else {
				// Create a media file name

				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			}
		}else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			// Names use a timestamp to the second, so two captures in the same second get the same
			// file name.
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}

		return mediaFile;
	}
	/**
	 * Both successful paths set picturePath first, since setupImage's fallback and uploadImage
	 * read it; then the image is shown and uploaded right away.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// For the camera, the path is the output file chosen in selectImage, which
				// onRestoreInstanceState brings back if the activity was recreated.
				picturePath = fileUri.getPath();
				iv_profileimage.setImageBitmap(setupImage(data));
				uploadImage();

			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				// failed to capture image
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (requestCode == GALLERY_SELECT_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// For the gallery, fileUri is replaced by the picked content Uri and the file path
				// is read from its MediaStore DATA column.
				fileUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(fileUri,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				iv_profileimage.setImageBitmap(setupImage(data));
				uploadImage();
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled image selection
				Toast.makeText(getApplicationContext(),
						"User cancelled image selection", Toast.LENGTH_SHORT)
						.show();
			} else {
				// failed to select image
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to select image", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Sends customer_id as a field and the image file under "image" through the file-map overload;
	 * the reply goes to uploadImageResult.
	 */
	private void uploadImage() {
		if (JSONFunctions.isInternetOn(EditProfileActivity.this)) {
			File file = new File(picturePath);
			String imageUrl = AppData.commonUrl + "upload_image";
			HashMap<String, String> hm = new HashMap<String, String>();
			HashMap<String, File> hmFile = new HashMap<String, File>();
			hm.put("customer_id", ssp.getUserIdLoginValue());
			hmFile.put("image", file);
			pDialog.show();
			jfns.makeHttpRequest(imageUrl, "POST", hm, hmFile, UPLOAD_IMAGE_URL_NO);
		} else {
			Toast.makeText(this, "Upload failed! Check internet connection", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the bitmap in the result's "data" extra when there is one. When getExtras() throws a
	 * NullPointerException, it decodes picturePath instead, at a reduced size.
	 */
	public Bitmap setupImage(Intent data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 8 cuts each side by 8, e.g. 4000×3000 decodes to 500×375, which keeps
		// the fallback decode small.
		options.inSampleSize = 8;
		Bitmap bm = null;
		try {
			// The result is also stored in the bitmap field, which rotateSetImage reads.
			bm = (Bitmap) data.getExtras().get("data");
			bitmap = bm;
			// log the fact that the picture seems to be valid to the console
			Log.v("ManageImage-hero", "the data.getData seems to be valid");
		} catch (NullPointerException ex) {
			// no thumbnail in the result, fall back to the file on disk
			Log.v("ManageImage-other", "another phone type");
			// load and resize the bitmap to prevent OOM
			bm = otherImageProcessing(options);
		} catch (Exception ex) {
			// this should only dump when there is a problem setting things up.
			Log.e("ManageImage-setupImage", "problem setting up the image", ex);
		}

		return bm;
	}

	/**
	 * Decodes picturePath with the given options and stores the result in bitmap; any failure is
	 * swallowed and gives null.
	 */
	private Bitmap otherImageProcessing(BitmapFactory.Options options) {
		Bitmap bm = null;
		try {
			FileInputStream fis = new FileInputStream(picturePath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			bm = BitmapFactory.decodeStream(bis, null, options);
			bitmap = bm;
			fis.close();
			bis.close();
		} catch (Exception e) {
		}
		return bm;
	}


	/**
	 * Success needs both result 1 and this exact message; any other reply shows the message and
	 * refills the fields.
	 */
	private void updateRecordResult(String jresult){
		try{
			if(jresult != null) {
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");

				if(result == 1 && message.equals("Profile has been updated successfully.")) {
					Toast.makeText(EditProfileActivity.this, message,Toast.LENGTH_LONG).show();


					// AppData is filled with the submitted values and resolved ids before the
					// login preferences are saved, then Home opens with CLEAR_TOP.
					AppData.userId = ssp.getUserIdLoginValue();
					AppData.name = strName;
					AppData.email = strEmail;
					AppData.mobile = strMobile;
					AppData.city = strCity;
					AppData.cityId = cityId;
					AppData.country = strCountry;
					AppData.countryId = countryId;

					ssp.saveLoginPreferences();

					Intent intent;
					intent = new Intent(EditProfileActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else{
					Toast.makeText(EditProfileActivity.this, message,Toast.LENGTH_LONG).show();
					setValuesInEditText();
				}
			}
		}catch (JSONException e){

		}

	}
	/**
	 * On success the returned profileImage URL is stored, so the next onCreate loads it; on
	 * failure only the message is shown.
	 */
	private void uploadImageResult(String jresult){
		try{
			if(jresult != null) {
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");

				if(result == 1 && message.equals("Image has been uploaded successfully.")) {
					String profileImage = jobj.getString("profileImage");
					Toast.makeText(EditProfileActivity.this, message,Toast.LENGTH_LONG).show();
					ssp.saveProfileImageLoginValue(profileImage);
				}else{
					Toast.makeText(EditProfileActivity.this, message,Toast.LENGTH_LONG).show();
				}
			}
		}catch (JSONException e){

		}
	}
	/**
	 * Rebuilds the city lists only for result 1 with message "Success."; other replies and JSON
	 * errors leave the spinner empty.
	 */
	private void getAllCityList(String jresult){
		if(jresult != null) {
			try {
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");
				if(result == 1 && message.equals("Success.")){
					alCityLM = new ArrayList<CityListModel>();
					alStrCityLM = new ArrayList<String>();
					// The placeholder goes first, so e.g. three cities give a four-entry spinner.
					alStrCityLM.add(getResources().getString(R.string.city));
					JSONArray data = jobj.getJSONArray("Data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						CityListModel model = new CityListModel();
						model.setCity_id(obj.getString("city_id"));
						model.setCity_name(obj.getString("city_name"));
						alCityLM.add(model);
						alStrCityLM.add(model.getCity_name());
					}

					cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, alStrCityLM);
					sp_profile_city.setAdapter(cityAdapter);

					// The stored city is selected only during the first load started by a country
					// selection, never for later country changes.
					if (isFirstTimeCity) {
						if(selectFirstTimeCity) {
							setCitySelectionFirstTime();
						}
					}

				}

			} catch (JSONException e) {
			}
		}
	}
	/**
	 * Builds the country lists the same way as the city lists and, on the first load, selects the
	 * stored country.
	 */
	private void getAllCountryList(String jresult){
		if(jresult != null) {
			try {
				JSONObject jobj = new JSONObject(jresult);
				int result = jobj.getInt("result");
				String message = jobj.getString("message");
				if(result == 1 && message.equals("Success.")){
					alCLM = new ArrayList<CountryListModel>();
					alStrCLM = new ArrayList<String>();
					alStrCLM.add(getResources().getString(R.string.country));
					JSONArray data = jobj.getJSONArray("Data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						CountryListModel model = new CountryListModel();
						model.setCountry_id(obj.getString("country_id"));
						model.setCountry_name(obj.getString("country_name"));
						alCLM.add(model);
						alStrCLM.add(model.getCountry_name());
					}

					countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, alStrCLM);
					sp_profile_country.setAdapter(countryAdapter);

					if(isFirstTimeCountry) {
						setCountrySelectionFirstTime();
					}

				}

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * getPosition matches the stored name exactly, unlike getCountryId, which ignores case.
	 */
	private void setCountrySelectionFirstTime() {
		countryId = ssp.getCountryIdLoginValue();
		sp_profile_country.setSelection(countryAdapter.getPosition(ssp.getCountryLoginValue()));
		isFirstTimeCountry = false;

	}
	/**
	 * Raised by the country listener during the first load and cleared once the stored city has
	 * been selected.
	 */
	private  boolean selectFirstTimeCity = false;
	private void setCitySelectionFirstTime() {
		cityId = ssp.getCityIdLoginValue();
		sp_profile_city.setSelection(cityAdapter.getPosition(ssp.getCityLoginValue()));
		isFirstTimeCity = false;
		selectFirstTimeCity = false;
	}

	/**
	 * The dialog is dismissed for every reply; a null result reaches no parser.
	 */
	@Override
	public void getJSONResponseResult(String result, int url_no) {
		if(pDialog.isShowing()){
			pDialog.dismiss();
		}
		if(result != null){
			switch (url_no){
				case UPLOAD_IMAGE_URL_NO:
					uploadImageResult(result);
					break;
				case GET_COUNTRYLIST_URL_NO:
					getAllCountryList(result);
					// Set after the country list is in place, so the country selection that
					// follows can mark its city request for stored-city preselection.
					isFirstTimeCity = true;
					break;
				case GET_CITYLIST_URL_NO:
					getAllCityList( result);
					break;
				case UPDATE_URL_NO:
					updateRecordResult(result);
					break;
			}
		}
	}
}
