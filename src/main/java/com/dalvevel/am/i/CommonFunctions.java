package com.dalvevel.am.i;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Wraps one Context, which every instance method uses for system services, resources and starting
 * activities.
 */
public class CommonFunctions {
	private Context ctx;

	public CommonFunctions(Context ctx) {
		this.ctx = ctx;
	}

	private static final String INFO_TAG = "INFO_CF";

	// hides the virtual keyboard
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// Validate edittext to avoid empty fields
	public boolean validate(EditText v) {
		Drawable err_indicator = ctx.getResources().getDrawable(
				R.drawable.indicator_input_error);

		// Trimming makes a whitespace-only field count as empty; the error icon goes in the
		// right-hand compound drawable slot and is cleared again once text is present.
		if (v.getText().toString().trim().equals("")) {
			v.setCompoundDrawablesWithIntrinsicBounds(null, null,
					err_indicator, null);
			return false;
		} else {
			v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			return true;
		}
	}

	/**
	 * Read the input stream and convert it into a string
	 * 
	 * @param is
	 * @return String
	 */
	public String inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			// readLine drops line terminators, so lines are joined with no separator; on an
			// IOException the text read so far is returned.
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return total.toString();

	}

	/**
	 * To get the Geocoder location
	 * 
	 * @param gpsLocation
	 * @return List<Address>
	 */
	public List<Address> getGeoCoderLocation(Location gpsLocation) {
		double latitude = gpsLocation.getLatitude();
		double longitude = gpsLocation.getLongitude();
		Log.d(INFO_TAG, longitude + " - " + latitude);
		List<Address> addresses = new ArrayList<Address>();
		int counter = 5;
		// Retries up to five times, but only when getFromLocation throws. A call that succeeds
		// returns at once, even with an empty list, and null comes back only after five failures.
		while (addresses.size() == 0 && counter > 0) {
			Log.d(INFO_TAG, counter + " - counter");
			Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
			try {
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				return addresses;
			} catch (Exception e) {
				e.printStackTrace();
			}
			counter--;
		}
		return null;

	}

	/**
	 * Share location on social media
	 * 
	 * @param header
	 * @param text
	 */
	public void shareLocation(String header, String text) {
		String shareBody = header + " -\n\n" + text;
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		// Needed because ctx may not be an Activity, and starting an activity from a non-Activity
		// context requires a new task.
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(Intent.createChooser(sharingIntent, ctx
				.getResources().getString(R.string.app_name)));

	}

	/**
	 * Check if the phone is connected to internet or not
	 * 
	 * @return true if connected...false if not.
	 */
	public boolean isConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, so this is checked before the connected and available
		// flags.
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		if (i == null)
			return false;
		if (!i.isConnected())
			return false;
		if (!i.isAvailable())
			return false;
		return true;
	}

	/**
	 * set the number of characters remaining in the EditText
	 * 
	 * @param et
	 *            EditText name
	 * @param tv
	 *            TextView holding the remaining count
	 * @param endCount
	 *            not used
	 * @param context
	 *            Application context
	 */
	public void charRemaining(final EditText et, final TextView tv,
			final int endCount, final Context context) {

		// Posting defers the work until after layout. Before that the TextView can still be 0 by 0
		// in size, and createBitmap throws on a zero width or height.
		tv.post(new Runnable() {
			@Override
			public void run() {
				// Renders the counter TextView into a bitmap and shows it as the EditText's
				// right-hand drawable.
				Bitmap pageBmp = Bitmap.createBitmap(tv.getWidth(),
						tv.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(pageBmp);
				tv.draw(canvas);
				Drawable counter = new BitmapDrawable(context.getResources(),
						pageBmp);
				et.setCompoundDrawablesWithIntrinsicBounds(null, null, counter,
						null);
			}
		});

	}

	/**
	 * create a text watcher
	 * 
	 * @param et
	 * @param tv
	 * @param maxLength
	 * @param context
	 * @return
	 */
	public TextWatcher createTextWatcher(final EditText et, final TextView tv,
			final int maxLength, final Context context) {
		TextWatcher mTextEditorWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A max length of 140 with 25 characters typed shows "115"; the value goes
				// negative if the text is longer than maxLength.
				String remaining = String.valueOf(maxLength
						- et.getText().length());
				tv.setText(remaining);
				charRemaining(et, tv, count, context);

			}

			public void afterTextChanged(Editable s) {

			}

		};
		return mTextEditorWatcher;
	}

	/**
	 * Round the latitude longitude to four decimals
	 * 
	 * @param unrounded
	 * @return
	 */
	public double roundFourDecimals(double unrounded) {
		int precision = 4;
		// mult is 10000, so 12.345678 becomes 123456.78, rounds to 123457 and gives 12.3457.
		int mult = (int) Math.pow(10.0, precision);
		long roundedLong = Math.round(unrounded * mult);
		double rounded = (double) roundedLong / mult;

		return rounded;
	}

	/**
	 * Decimal to degrees
	 * 
	 * @param latlong
	 * @return
	 */
	public String convertDecimalToDegrees(double latlong) {
		int sign = 1;

		if (latlong < 0)
			sign = -1;
		double val = Math.abs(latlong); //The sign goes on the degrees alone
		int deg = (int) Math.floor(val / 1) * sign;

		// Java's % keeps the sign of the dividend. For 12.5 the steps give deg 12, min 30.0 and
		// sec 0.0, which prints as 12° 30' 0.0".
		val = val % 1;
		double min = val * 60;

		val = min % 1;
		double sec = roundFourDecimals(val * 60);
		String output = deg + "\u00b0 " + (int) min + "' " + sec + "\"";
		return output;

	}
	
	/**
	 * Set pending intents for the refresh button and widget to do various operations.
	 * @param ctx
	 * @param views
	 */
	public void setPendingIntents(Context ctx,RemoteViews views){
		// The refresh button and the whole layout both send REFRESH. The text sends DETAILS and
		// the share button sends SHARE.
		views.setOnClickPendingIntent(R.id.refresh,
				getPendingSelfIntent(ctx, Config.REFRESH));
		views.setOnClickPendingIntent(R.id.layout,
				getPendingSelfIntent(ctx, Config.REFRESH));
		views.setOnClickPendingIntent(R.id.widget_textview,
				getPendingSelfIntent(ctx, Config.DETAILS));
		views.setOnClickPendingIntent(R.id.share,
				getPendingSelfIntent(ctx, Config.SHARE));
	}
	
	/**
	 * Set pending intent on the widget
	 * 
	 * @param context
	 * @param action
	 * @return
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, WAIWidget.class);

		intent.setAction(action);
		// All four intents share request code 0, yet they stay distinct PendingIntents because the
		// action is part of Intent equality.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

}
