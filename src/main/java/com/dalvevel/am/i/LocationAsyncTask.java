/*
 * Reverse-geocodes one Location off the UI thread, then shows the result in the calling Activity,
 * on the home-screen widget and in shared preferences. doInBackground only fills the address
 * fields and isAddressFound, and onPostExecute reads them afterwards on the UI thread, so these
 * fields carry the result between the two steps. The field defaults stand in when the lookup fails
 * or the device is offline.
 */
package com.dalvevel.am.i;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

public class LocationAsyncTask extends AsyncTask <Void, Void, Void>
{
	private Activity ctx;
	/**
	 * widgetAddress stays empty unless an address is found, and onPostExecute then falls back to
	 * fullAddress for the widget text.
	 */
	private String fullAddress = Config.INTERNET_ERROR, widgetAddress = "", sharedPrefAddress = Config.LOCATION_UNAVAILABLE;
	private boolean isAddressFound = false;
	private Location location;
	private CommonFunctions objCF;

	public LocationAsyncTask(Activity ctx, Location location) {
		this.ctx = ctx;
		this.location = location;
		objCF = new CommonFunctions(ctx);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			if (objCF.isConnected()) //Check if network connection is active
			{
	        	List<Address> geocodeResults = objCF.getGeoCoderLocation(location);
		        // Each result overwrites the fields, so with several results the last address
		        // with lines wins.
		        for(Address a : geocodeResults)
		        {
		        	if(a.getAddressLine(0) == null) //An address without lines has nothing to show
		        		continue;
		        	fullAddress = "";
		        	// Joins the lines until the first null one, e.g. "1 Main St" and "Springfield"
		        	// give "1 Main St, Springfield, ".
		        	for(int i=0; a.getAddressLine(i) != null; i++)
						fullAddress += a.getAddressLine(i)+", ";
		        	widgetAddress = a.getAddressLine(0); //Get first address line
		        	fullAddress = fullAddress.substring(0, fullAddress.length() - 2) + "."; //Replace trailing ", " with "."
		        	sharedPrefAddress = fullAddress;
		        	isAddressFound = true;
		        }
			}
			else
				fullAddress = Config.INTERNET_ERROR;
		}
		catch (Exception e)
		{
			// The failure is swallowed so onPostExecute still runs, but fields already set by an
			// earlier result in the loop are kept.
			e.printStackTrace();
			fullAddress = Config.INTERNET_ERROR;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		TextView tvAddress = (TextView) ctx.findViewById(R.id.address), tvLocation = (TextView) ctx.findViewById(R.id.location_reference);
		ImageView save = (ImageView) ctx.findViewById(R.id.save), saveAddress = (ImageView) ctx.findViewById(R.id.saveAddress);
		ProgressBar pbBar = (ProgressBar) ctx.findViewById(R.id.progressBar);
		RelativeLayout rlAddress = (RelativeLayout) ctx.findViewById(R.id.rlAddress), rlLocation = (RelativeLayout) ctx.findViewById(R.id.rlLocation);

		// Only one of the two save icons is visible: saveAddress when a real address was found,
		// otherwise save.
		if (isAddressFound) {
			save.setVisibility(View.GONE);
			saveAddress.setVisibility(View.VISIBLE);
		} else {
			saveAddress.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
		}
		try {
			// Coordinates are shown even without an address, and the try keeps a failure here from
			// skipping the address, widget and preference updates below.
			tvLocation.setText(Html.fromHtml("<b>Longitude</b>: "
					+ objCF.convertDecimalToDegrees(location.getLongitude()) + "<br/><b>Latitude</b>: "
					+ objCF.convertDecimalToDegrees(location.getLatitude())));
			rlLocation.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvAddress.setText(fullAddress);
		rlAddress.setVisibility(View.VISIBLE);
		pbBar.setVisibility(View.GONE);
		//Update Widget
		if(widgetAddress.equals(""))
			widgetAddress = fullAddress;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
		RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_wai);
		ComponentName thisWidget = new ComponentName(ctx, WAIWidget.class);
		remoteViews.setTextViewText(R.id.widget_textview, widgetAddress );
		objCF.setPendingIntents(ctx, remoteViews);
		appWidgetManager.updateAppWidget(thisWidget, remoteViews );
		//Save address to Shared Preferences
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		// commit writes synchronously on the UI thread, and the widget's share action reads this
		// key.
		editor.putString(Config.KEY_FULL_LOC, sharedPrefAddress );
		editor.commit();
	}
}
