/*
 * Shows the device's current position as an address and a location reference. It finds the
 * position through a single location update from GPS or the network provider, with a timeout that
 * falls back once to the other provider. Coordinates land in Config statics, which the save and
 * share actions later embed in a map URL. Saving goes through a location-type dialog, the system
 * contact picker and then the contacts editor with prefilled rows. Shared preferences drive the
 * tutorial overlay, the remembered sender name and a rating prompt gated by launch count and
 * elapsed days.
 */
package com.dalvevel.am.i;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DetailsView extends Activity {
	/**
	 * Static, so onPause and the listener callback reach the same manager; onPause nulls both
	 * after removing updates so a later lookup starts fresh.
	 */
	private static LocationManager locationManager;
	private static LocationListener locationListener;
	private Activity ctx;
	private ProgressBar pbBar;
	private ImageView btnRefresh, save, shareURL, saveAddress, addCopy, locCopy;
	private RelativeLayout rlAddress, rlLocation, rlTutOverlay;
	private TextView tvAddress, tvLocation;
	/**
	 * Location type chosen in a dialog ("" when Others is left blank); being static it survives
	 * until onActivityResult reads it, even if the activity instance is recreated while the
	 * contact picker is open.
	 */
	private static String type = "";
	private CommonFunctions objCF = new CommonFunctions(this);
	private CheckBox cbTutorial;
	private static final String INFO_TAG = "INFO_DV";
	private Animation animationFadeOut;
	/**
	 * Provider last chosen; locationUnavailable qualifies it as DetailsView.provider because its
	 * parameter of the same name shadows it.
	 */
	private static String provider;
	/**
	 * Set by the save buttons: false adds only the map URL to the contact, true also adds a postal
	 * address taken from tvAddress.
	 */
	private boolean isAddressFound = false;
	private static final int CONTACT_PICKER_RESULT = 1000;
	/**
	 * Set when the user leaves for location settings, so onResume retries the lookup on return.
	 */
	private boolean locationSettingsEnabled = false;
	private SharedPreferences mPrefs;
	/**
	 * Timeout for the pending location request; cancelled when a fix arrives or on pause.
	 */
	private Timer timer;
	/**
	 * Milliseconds to wait for a fix, set from Config per provider before each getLocation call,
	 * since Timer.schedule rejects a negative delay.
	 */
	private static int MAXIMUM_WAITING_TIME = 0;
	/**
	 * True while Others is checked in a dialog; each dialog resets it to false when built.
	 */
	private boolean isOthers = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details);
		ctx = this;
		tvAddress = (TextView) findViewById(R.id.address);
		tvLocation = (TextView) findViewById(R.id.location_reference);
		pbBar = (ProgressBar) findViewById(R.id.progressBar);
		rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
		rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
		rlTutOverlay = (RelativeLayout) findViewById(R.id.tutorialOverlay);
		btnRefresh = (ImageView) findViewById(R.id.refreshButton);
		addCopy = (ImageView) findViewById(R.id.addCopy);
		locCopy = (ImageView) findViewById(R.id.locCopy);
		save = (ImageView) findViewById(R.id.save);
		shareURL = (ImageView) findViewById(R.id.shareURL);
		saveAddress = (ImageView) findViewById(R.id.saveAddress);
		cbTutorial = (CheckBox) findViewById(R.id.showTutorial);
		animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// Preferences must be loaded before checkCheckbox and getFirstRun read them.
		firstRunPreferences();
		checkCheckbox();
		app_launched();
		// KEY_DETAILS defaults to true, so the overlay shows on the first launch; setRunned(false)
		// right after clears it, and only onDestroy with the box ticked sets it true again for the
		// next launch.
		if (getFirstRun())
			rlTutOverlay.setVisibility(View.VISIBLE);
		setRunned(false);

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkProviderStatus();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog shows without blocking, so the flag below is set before the user can
				// pick a contact and onActivityResult reads it.
				openLocationDialog();
				isAddressFound = false;
			}
		});

		saveAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLocationDialog();
				isAddressFound = true;
			}
		});

		shareURL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDialogForSendingLocation();
			}
		});

		rlTutOverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rlTutOverlay.startAnimation(animationFadeOut);
				rlTutOverlay.setVisibility(View.GONE);
			}
		});

		addCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the displayed address text with a fixed title to the shared helper;
				// locCopy does the same for the location reference.
				objCF.shareLocation("My Location", tvAddress.getText()
						.toString());
			}
		});

		locCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				objCF.shareLocation("My Location", tvLocation.getText()
						.toString());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the tutorial choice: a ticked box means the overlay shows on the next launch.
		checkTutorial();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		// Any non-OK result, whatever the request code, only shows a toast.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				try {
					// The picked contact URI is used both to read the name and as the target of
					// the edit intent.
					Uri result = resultData.getData();
					String name = "";
					// get the contact name from the Uri
					Cursor c = ctx.getContentResolver().query(result, null,
							null, null, null);
					// With an empty cursor the name stays "", so the label becomes, for example,
					// "('s Home)".
					if (c.moveToFirst()) {
						int nameFieldColumnIndex = c
								.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
						name = c.getString(nameFieldColumnIndex);
					}
					c.close();

					ArrayList<ContentValues> data = new ArrayList<ContentValues>();

					ContentValues geoURL = new ContentValues();
					geoURL.put(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					// Label example: name "Ann", type "Home" gives "(Ann's Home)", encoded to
					// "%28Ann%27s+Home%29" and appended right after the longitude; an empty type
					// gives "(Ann)".
					String url = Config.MAP_URL + "q="
							+ Config.DEC_LATITUDE
							+ ","
							+ Config.DEC_LONGITUDE
							+ URLEncoder.encode(
									"(" + name
											+ (type.equals("") ? "" : "'s "
													+ type) + ")", "UTF-8");
					geoURL.put(ContactsContract.CommonDataKinds.Website.URL,
							url);
					data.add(geoURL);
					if (isAddressFound) {
						ContentValues address = new ContentValues();
						address.put(Data.MIMETYPE,
								StructuredPostal.CONTENT_ITEM_TYPE);
						// Matching uses the displayed radio text: the home and office strings map
						// to the built-in kinds, blank to TYPE_OTHER, and anything else such as
						// "Gym" to TYPE_CUSTOM with "Gym" as its label.
						if (type.equals(getString(R.string.home))) {
							address.put(StructuredPostal.TYPE,
									StructuredPostal.TYPE_HOME);
						} else if (type.equals(getString(R.string.office))) {
							address.put(StructuredPostal.TYPE,
									StructuredPostal.TYPE_WORK);
						} else if (type.trim().equals("")) {
							address.put(StructuredPostal.TYPE,
									StructuredPostal.TYPE_OTHER);
						} else {
							address.put(StructuredPostal.TYPE,
									StructuredPostal.TYPE_CUSTOM);
							address.put(StructuredPostal.LABEL, type);
						}
						address.put(StructuredPostal.FORMATTED_ADDRESS, tvAddress
								.getText().toString());
						data.add(address);
					}
					// ACTION_EDIT on the picked contact with the "data" extra, which the contacts
					// editor reads as rows to add, so the user confirms the new website and
					// address there.
					Intent intent = new Intent(Intent.ACTION_EDIT, result);
					intent.putParcelableArrayListExtra("data", data);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(ctx, "Error in opening contacts",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		} else {
			try {
				Toast.makeText(ctx, "No Contact Selected", Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				Toast.makeText(ctx, "Error in opening contacts",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A visible progress bar means a lookup was pending when onPause removed updates and
		// cancelled its timer, so it is restarted; the flag covers the return from location
		// settings.
		if ((pbBar.getVisibility() == View.VISIBLE) || locationSettingsEnabled) {
			locationSettingsEnabled = false;
			checkProviderStatus();
		}
	}

	public void onStart() {
		super.onStart();
		// Analytics session start, paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	protected void onPause() {
		super.onPause();
		// Both are released together; nulling them lets the next getLocation create a fresh
		// listener.
		if ((locationManager != null) && (locationListener != null)) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
			locationManager = null;
		}
		// Stops a timeout from firing locationUnavailable while the activity is paused.
		if (timer != null) {
			timer.cancel();
		}
	}

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Cancelled first so the fallback timeout cannot replace the result once a fix has
			// arrived.
			timer.cancel();
			// Both URL builders embed these Config values.
			Config.DEC_LATITUDE = location.getLatitude();
			Config.DEC_LONGITUDE = location.getLongitude();
			// The async task takes the location onward; this listener does no view work itself.
			new LocationAsyncTask(ctx, location).execute();
			locationManager.removeUpdates(this);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private void checkProviderStatus() {
		// Stored in the static field, which locationUnavailable later uses to check providers.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// // getting GPS status
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
			MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_GPS;
		} else if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
			MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_NETWORK;
		} else {
			// // Show Alert while no GPS and Network Provider
			pbBar.setVisibility(View.GONE);
			showSettingsAlert();
			provider = "";
		}
		// runAgain true permits one fallback attempt when the first timeout fires.
		if (!provider.equals(""))
			getLocation(provider, true);
	}

	private void getLocation(final String provider, final boolean runAgain) {
		try {
			// Shows the progress bar and hides the results and the save button for the new
			// attempt.
			resetValues();

			// Any earlier timer is cancelled so only one timeout is pending.
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			// Runs on the Timer thread, not the UI thread; locationUnavailable posts its work to
			// the UI thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					locationUnavailable(provider, runAgain);
				}
			}, MAXIMUM_WAITING_TIME);

			locationManager = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
			// Removing the old listener keeps a single pending request.
			if (locationListener != null)
				locationManager.removeUpdates(locationListener);
			locationListener = new MyLocationListener();
			// A null looper delivers the callback on the calling thread's looper, here the main
			// thread.
			locationManager.requestSingleUpdate(provider, locationListener,
					null);

		} catch (Exception e) {
			// Errors are only logged; the timeout already scheduled still reports the failure.
			e.printStackTrace();
		}
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);

		// // Setting Dialog Title
		alertDialog.setTitle("Location Access Disabled!");

		// // Setting Dialog Message
		alertDialog
				.setMessage("Location access is not enabled. Do you want to go to settings menu?");

		// // On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						// Lets onResume re-check the providers when the user comes back.
						locationSettingsEnabled = true;
					}
				});

		// // On pressing cancel button
		alertDialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After cancel only this message is visible, in place of the location
						// reference.
						tvAddress
								.setText("Please enable Location Access in settings for the widget to work");
						rlAddress.setVisibility(View.VISIBLE);
						rlLocation.setVisibility(View.GONE);
						dialog.cancel();
					}
				});

		// // Showing Alert Message
		alertDialog.show();
	}

	private void resetValues() {
		tvAddress.setText(getString(R.string.address));
		tvLocation.setText("");
		pbBar.setVisibility(View.VISIBLE);
		rlAddress.setVisibility(View.GONE);
		rlLocation.setVisibility(View.GONE);
		save.setVisibility(View.GONE);
	}

	private void locationUnavailable(final String provider,
			final boolean runAgain) {
		// Called from the Timer thread; views and the location manager are touched on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(INFO_TAG, "Timer - " + runAgain);
				// Example: GPS times out with network enabled, so the retry uses network and its
				// wait time; with GPS as the only provider the retry repeats GPS. The retry passes
				// false, so a second timeout shows the message.
				if (runAgain) {
					if (provider.equals(LocationManager.GPS_PROVIDER)
							&& locationManager
									.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						DetailsView.provider = LocationManager.NETWORK_PROVIDER;
						MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_NETWORK;
					} else if (provider.equals(LocationManager.NETWORK_PROVIDER)
							&& locationManager
									.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						DetailsView.provider = LocationManager.GPS_PROVIDER;
						MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_GPS;
					}
					getLocation(DetailsView.provider, false);
				} else {
					// Final failure: hide progress, show the message and drop the pending request.
					pbBar.setVisibility(View.GONE);
					tvAddress
							.setText("Location is temporarily unavailable. Please try again later");
					rlAddress.setVisibility(View.VISIBLE);
					locationManager.removeUpdates(locationListener);
				}
			}
		});
	}

	private void openLocationDialog() {
		// get an instance of the layout
		final LayoutInflater factory = getLayoutInflater();
		final View dialogView = factory.inflate(R.layout.dialog_location, null);
		final EditText etOthers = (EditText) dialogView
				.findViewById(R.id.etOthers);
		final RadioGroup rdLocation = (RadioGroup) dialogView
				.findViewById(R.id.rdLocation);
		final TextView tvCounter = (TextView) dialogView
				.findViewById(R.id.tvcounter);

		// Limits Others to 20 characters; the counter starts at 20 minus the current length, so 20
		// for an empty field.
		etOthers.addTextChangedListener(objCF.createTextWatcher(etOthers,
				tvCounter, 20, this));
		tvCounter.setText(String.valueOf(20 - etOthers.getText().length()));
		objCF.charRemaining(etOthers, tvCounter, 20, this);

		final String title = "Select Location Type";
		isOthers = false;
		// Selecting Others reveals the free-text field; any other choice hides it and the
		// keyboard.
		rdLocation
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedId) {
						if (checkedId == R.id.others) {
							etOthers.setVisibility(View.VISIBLE);
							isOthers = true;
						} else {
							objCF.hideKeyboard(etOthers);
							etOthers.setVisibility(View.GONE);
							isOthers = false;
						}
					}
				});

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// The empty handlers only create the buttons; the positive action is replaced in onShow.
		builder.setTitle(title)
				.setView(dialogView)
				.setPositiveButton(R.string.select,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		final AlertDialog alert = builder.create();
		alert.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// The buttons exist only once the dialog is shown, so the click listener is set
				// here, replacing the default dismiss-on-click.
				Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Others uses the trimmed text, which may be empty; otherwise the checked
						// radio button's label is used.
						if (isOthers) {
							type = etOthers.getText().toString().trim();
						} else {
							RadioButton selected = (RadioButton) dialogView
									.findViewById(rdLocation
											.getCheckedRadioButtonId());
							type = selected.getText().toString();
						}
						Intent contactPickerIntent = new Intent(
								Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						// Handled in onActivityResult under CONTACT_PICKER_RESULT.
						startActivityForResult(contactPickerIntent,
								CONTACT_PICKER_RESULT);
						alert.dismiss();
					}
				});
			}
		});

		alert.show();
	}

	private void openDialogForSendingLocation() {
		// get an instance of the layout
		final LayoutInflater factory = getLayoutInflater();
		final View dialogView = factory.inflate(
				R.layout.dialog_location_send, null);
		final EditText etOthers = (EditText) dialogView
				.findViewById(R.id.etOthers);
		final EditText etName = (EditText) dialogView.findViewById(R.id.etName);
		final RadioGroup rdLocation = (RadioGroup) dialogView
				.findViewById(R.id.rdLocation);
		final TextView tvCounter = (TextView) dialogView
				.findViewById(R.id.tvcounter);
		final TextView tvNameCntr = (TextView) dialogView
				.findViewById(R.id.tvNameCntr);
		// Prefilled with the name saved last time, or "" before any save.
		etName.setText(mPrefs.getString(Config.SHARED_PREF_KEY_MY_NAME, ""));

		etOthers.addTextChangedListener(objCF.createTextWatcher(etOthers,
				tvCounter, 20, this));
		etName.addTextChangedListener(objCF.createTextWatcher(etName,
				tvNameCntr, 20, this));
		tvCounter.setText(String.valueOf(20 - etOthers.getText().length()));
		objCF.charRemaining(etOthers, tvCounter, 20, this);
		// Example: a saved name "Ann" starts this counter at 17.
		tvNameCntr.setText(String.valueOf(20 - etName.getText().length()));
		objCF.charRemaining(etName, tvNameCntr, 20, this);

		final String title = "Select Location Type";

		isOthers = false;

		rdLocation
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedId) {
						if (checkedId == R.id.others) {
							etOthers.setVisibility(View.VISIBLE);
							isOthers = true;
						} else {
							objCF.hideKeyboard(etOthers);
							etOthers.setVisibility(View.GONE);
							isOthers = false;
						}
					}
				});

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title)
				.setView(dialogView)
				.setPositiveButton(R.string.select,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		final AlertDialog alert = builder.create();
		alert.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// When the name fails validation the dialog stays open, because this
						// handler skips dismiss.
						if (objCF.validate(etName)) {
							if (isOthers) {
								type = etOthers.getText().toString().trim();
							} else {
								RadioButton selected = (RadioButton) dialogView
										.findViewById(rdLocation
												.getCheckedRadioButtonId());
								type = selected.getText().toString();
							}

							String header = "Copy the below URL and save it as a website in my contact";
							// Stores the trimmed name for next time before building the URL.
							SharedPreferences.Editor edit = mPrefs.edit();
							edit.putString(Config.SHARED_PREF_KEY_MY_NAME, etName.getText().toString()
									.trim());
							edit.commit();
							try {
								// Same format as the contact URL, but labelled with the sender's
								// name rather than a picked contact's.
								String url = Config.MAP_URL + "q="
										+ Config.DEC_LATITUDE
										+ ","
										+ Config.DEC_LONGITUDE
										+ URLEncoder.encode(
												"("
														+ etName.getText()
																.toString()
																.trim()
														+ (type.equals("") ? ""
																: "'s " + type)
														+ ")", "UTF-8");
								objCF.shareLocation(header, url);
								alert.dismiss();
							} catch (Exception e) {
							}
						}
					}
				});
			}
		});
		alert.show();
	}

	public boolean getFirstRun() {
		// Defaults to true, so a fresh install shows the overlay.
		return mPrefs.getBoolean(Config.SHARED_PREF_KEY_DETAILS, true);
	}

	// Function to save a default value to the preferences file
	public void setRunned(boolean runned) {
		// Writes the first-run flag and mirrors the checkbox into KEY_CHECKBOX, which
		// checkCheckbox reads on the next create.
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putBoolean(Config.SHARED_PREF_KEY_DETAILS, runned);
		if (cbTutorial.isChecked())
			edit.putBoolean(Config.SHARED_PREF_KEY_CHECKBOX, true);
		else
			edit.putBoolean(Config.SHARED_PREF_KEY_CHECKBOX, false);
		edit.commit();
	}

	// Retrieves the application's SharedPreference file
	public void firstRunPreferences() {
		// Opened through the application context; app_launched reopens the same named file through
		// the activity.
		mPrefs = getApplicationContext().getSharedPreferences(Config.SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public void checkTutorial() {
		// A ticked box stores true, so the overlay shows on the next launch.
		if (cbTutorial.isChecked())
			setRunned(true);
		else
			setRunned(false);
	}

	public void checkCheckbox() {
		cbTutorial.setChecked(mPrefs.getBoolean(Config.SHARED_PREF_KEY_CHECKBOX, false));
	}

	public void app_launched() {
		mPrefs = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// Once the user has chosen Rate Now or No, Thanks, counting stops entirely.
		if (mPrefs.getBoolean(Config.SHARED_PREF_KEY_SHOW_AGAIN, false)) {
			return;
		}

		SharedPreferences.Editor editor = mPrefs.edit();

		// Increment launch counter
		long launch_count = mPrefs.getLong(Config.SHARED_PREF_KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(Config.SHARED_PREF_KEY_LAUNCH_COUNT, launch_count);

		// Get date of first launch
		Long date_firstLaunch = mPrefs.getLong(Config.SHARED_PREF_KEY_FIRST_LAUNCH, 0);
		// 0 means no date was recorded, so the first counted launch stores the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(Config.SHARED_PREF_KEY_FIRST_LAUNCH, date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= Config.LAUNCH_UNTIL_PROMPT) {
			// Example: with 3 days the threshold is 3 × 86,400,000 = 259,200,000 ms after the
			// first launch; the launch count and the elapsed time must both be met.
			if (System.currentTimeMillis() >= date_firstLaunch + (Config.DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(editor);
			}
		}

		// Committed after the dialog is shown, since show does not block, so the count and first
		// date persist whatever the user picks.
		editor.commit();
	}

	public void showRateDialog(final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"If you enjoy using WHERE AM I ??, please take a moment to rate the app. Thank you for your support!")
				.setTitle("Rate WHERE AM I ??")
				.setCancelable(false)
				.setPositiveButton("Rate Now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Rate Now and No, Thanks set SHOW_AGAIN, so app_launched returns
								// early from then on; Later leaves it unset, so the prompt
								// reappears on later launches while the conditions hold.
								editor.putBoolean(Config.SHARED_PREF_KEY_SHOW_AGAIN, true);
								editor.commit();
								// Opens the store details page for this package through the market
								// scheme.
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ getPackageName())));
								dialog.dismiss();
							}
						})
				.setNeutralButton("Later",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton("No, Thanks",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (editor != null) {
									editor.putBoolean(Config.SHARED_PREF_KEY_SHOW_AGAIN, true);
									editor.commit();
								}
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
