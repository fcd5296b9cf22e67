package com.dalvevel.am.i;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 */
public class WAIWidget extends AppWidgetProvider
{
	private static LocationManager locationManager; //Needed here for "Location not available" to work
    private static LocationListener locationListener; //Needed here for "Location not available" to work
	private static final String INFO_TAG = "INFO_WAIW";
	/**
	 * Static so the retry in locationUnavailable can switch it; an empty string means no provider
	 * is enabled.
	 */
	private static String provider;
	/**
	 * Milliseconds the timer waits for a fix: 15000 for GPS, 10000 for network, set before each
	 * lookup.
	 */
	private int MAXIMUM_WAITING_TIME = 0;
	private Handler handler;
	private static Timer timer = new Timer(); //Static so that onDeleted, in another instance, stops it
	private CommonFunctions objCF;

	/**
	 * Reattaches click intents to every widget id, then starts a fresh location lookup.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			objCF = new CommonFunctions(context);
		    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_wai);

		    if( remoteViews != null )
		    {
		        objCF.setPendingIntents(context, remoteViews);
		        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		    }
		    checkProvider(context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops any pending location request and the timeout timer when a widget is removed.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		try
		{
			if(locationListener != null && locationManager != null)
			{
				locationManager.removeUpdates(locationListener);
				locationListener = null;
				locationManager = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			timer.cancel();
		}
	}

	/**
	 * super runs first so standard widget broadcasts still reach onUpdate and onDeleted; the
	 * custom actions are "details", "refresh" and "share".
	 */
	@Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        try
        {
			objCF = new CommonFunctions(context);
	        if(intent.getAction().equals(Config.DETAILS))
	        {
	        	Intent app = new Intent(context, DetailsView.class);
	        	// Starting an activity from a non-activity context requires
	        	// FLAG_ACTIVITY_NEW_TASK.
	        	app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	context.startActivity(app);
	        }
	        if(intent.getAction().equals(Config.REFRESH))
	        {
	        	checkProvider(context);
	        }
	        if(intent.getAction().equals(Config.SHARE))
	        {
	        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	        	// Shares the last address stored by either the activity task or the widget.
	        	String shareBody = "My Location -\n\n" + pref.getString(Config.KEY_FULL_LOC, Config.LOCATION_UNAVAILABLE);
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				Intent finalIntent = Intent.createChooser(sharingIntent, context.getResources().getString(R.string.app_name));
				finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(finalIntent);
	        }
        }
        catch(Exception e)
		{
			e.printStackTrace();
		}
    }

	/**
	 * Prefers GPS, then network; with neither enabled it only shows a toast and no lookup starts.
	 */
	private void checkProvider(final Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            provider = LocationManager.GPS_PROVIDER;
            MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_GPS;
        }
        else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            provider = LocationManager.NETWORK_PROVIDER;
            MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_NETWORK;
        }
        else
        {
        	Toast.makeText(context, "Please enable Location Access in settings for the widget to work", Toast.LENGTH_SHORT).show();
        	provider = "";
        }
        if(!provider.equals(""))
        	getLocation(context, provider, true);
	}

	/**
	 * runAgain true lets one timeout retry with the other provider; false makes the next timeout
	 * final.
	 */
	private void getLocation(final Context context, final String provider, final boolean runAgain)
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_wai);
        ComponentName thisWidget = new ComponentName(context, WAIWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		//Show Progress Bar and Hide Refresh
        remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.refresh, View.GONE);
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);

		try
		{
			// Bound to the calling thread's looper so the timer thread can post widget and toast
			// work back to it.
			handler = new Handler();
			timer.cancel(); //A cancelled Timer cannot schedule again
			timer = new Timer();
			 //Creating a timer which waits a certain time before executing the next statement. Incase it does not receive a location
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					locationUnavailable(context, provider, runAgain); //Posts its work to the UI Thread
				}
			}, MAXIMUM_WAITING_TIME);
			// Acquire a reference to the system Location Manager
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Remove Location Listener if any previous listener exists to prevent multiple listeners from running
			if(locationListener != null)
				locationManager.removeUpdates(locationListener);
			// Define a listener that responds to location updates
			locationListener = new LocationListener() {
			    // Cancelling the timer keeps the timeout path from also running once a fix has
			    // arrived.
			    public void onLocationChanged(Location location) {
			      // Called when a new location is found by the location provider.
			    	timer.cancel(); //Cancelling the timer
			    	locationManager.removeUpdates(locationListener);
			    	makeUseOfNewLocation(location, context); //makeUseOfNewLocation on UI Thread
			    }

			    public void onStatusChanged(String provider, int status, Bundle extras) {}

			    public void onProviderEnabled(String provider) {}

			    public void onProviderDisabled(String provider) {}
			};
			// Register the listener with the Location Manager to receive location updates
			locationManager.requestSingleUpdate(provider, locationListener, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The finally block always restores the refresh button, stores fullLoc and pushes the text, so
	 * the widget does not stay in its progress state even if geocoding throws.
	 */
	protected void makeUseOfNewLocation(Location location, Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_wai);
    	ComponentName thisWidget = new ComponentName(context, WAIWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		CommonFunctions objCF = new CommonFunctions(context);
		String currLoc = "No Location Found...Try Again", fullLoc = Config.LOCATION_UNAVAILABLE;
		try
		{
			if(objCF.isConnected()) //Check if network connection is active
	        {
		        List<Address> geocodeResults = objCF.getGeoCoderLocation(location);
			    for(Address a : geocodeResults)
			    {
			    	// If the first line is null, the address is skipped and currLoc keeps the "No Location Found" text.
			    	if(a.getAddressLine(0)!=null)
			    		currLoc = a.getAddressLine(0); //Get part of address
			    	else
			    		continue;
			    	fullLoc = "";
			    	for(int i=0; a.getAddressLine(i) != null; i++)
						fullLoc += a.getAddressLine(i)+", ";
					fullLoc = fullLoc.substring(0, fullLoc.length() - 2) + "."; //Replace trailing ", " with "."
			    }
	        }
	        else
	        	currLoc = Config.INTERNET_ERROR;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			//Hide Progress Bar and Show Refresh
			remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
			remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);
			//Save address to Shared Preferences
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(Config.KEY_FULL_LOC, fullLoc);
			editor.commit();
			//Update Widget
			remoteViews.setTextViewText(R.id.widget_textview, currLoc );
			objCF.setPendingIntents(context, remoteViews);
			appWidgetManager.updateAppWidget(thisWidget, remoteViews );
			if(locationListener != null)
			{
				locationManager.removeUpdates(locationListener);
				locationListener = null;
				locationManager = null;
			}
		}
	}

	/**
	 * Called on the timer thread, so all work is posted to the handler.
	 */
	private void locationUnavailable(final Context ctx, final String provider, final boolean runAgain)
	{
        Log.d(INFO_TAG, "Timer");
		handler.post(new Runnable() {
			public void run() {
				if(locationManager == null || locationListener == null)
					return; //The lookup already ended: a fix came or the widget was removed
				if(runAgain)
				{
					// If the other provider is disabled, provider and timeout stay unchanged and
					// the same provider is retried.
					if(provider.equals(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					{
						WAIWidget.provider = LocationManager.NETWORK_PROVIDER;
						MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_NETWORK;
					}
					else if(provider.equals(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					{
						WAIWidget.provider = LocationManager.GPS_PROVIDER;
						MAXIMUM_WAITING_TIME = Config.MAXIMUM_WAITING_TIME_FOR_GPS;
					}
					Toast.makeText(ctx, "Location not found...Trying Again", Toast.LENGTH_SHORT).show();
					// runAgain false here, so a second timeout ends the attempt instead of
					// looping.
					getLocation(ctx, WAIWidget.provider, false);
				}
				else
				{
					RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_wai);
					ComponentName thisWidget = new ComponentName(ctx, WAIWidget.class);
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
					//Hide Progress Bar and Show Refresh
					remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
					remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);
					//Save address to Shared Preferences
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
					// Overwrites any earlier address so sharing does not send a stale location.
					editor.putString(Config.KEY_FULL_LOC, Config.LOCATION_UNAVAILABLE);
					editor.commit();
					// Show unavailable message on the widget
					remoteViews.setTextViewText(R.id.widget_textview, "Location temporarily unavailable..Please try again after sometime");
			    	objCF = new CommonFunctions(ctx);
			        objCF.setPendingIntents(ctx, remoteViews);
					appWidgetManager.updateAppWidget(thisWidget, remoteViews );
					locationManager.removeUpdates(locationListener);
				}
			}
		});
	}
}
