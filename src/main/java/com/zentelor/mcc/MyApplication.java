/*
 * Holds the state shared by the app's screens and services, reached by casting getApplication().
 * Schedule search inputs and results, agency lists and a hotlist flag live only in memory.
 * First-run state, email and company name are stored in the default SharedPreferences. onCreate
 * starts an analytics tracker session and builds a device UUID; onTerminate sends any queued
 * tracker data and ends the session. The preference methods and getUUID rely on fields that are
 * set in onCreate.
 */
package com.zentelor.mcc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zentelor.mcc.Util.DeviceUuidFactory;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import greendroid.app.GDApplication;
import greendroid.widget.item.Item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The two overrides give GDApplication its home activity and the intent for its main application
 * link.
 */
public class MyApplication extends GDApplication{
	/* INITIAL SCHEDULE VARIABLES */
	public ArrayList<Item> agencies_result_list;
	/**
	 * The three schedule result lists are null until their setters run; the getters return the
	 * same list reference that was stored.
	 */
	public ArrayList<HashMap<String, String>> schedule_from_result_list;
	public ArrayList<HashMap<String, String>> schedule_to_result_list;
	public ArrayList<HashMap<String, String>> schedule_vessel_result_list;
	public String schedule_from_name = "";
	public String schedule_to_name = "";
	public String sDate ="";
	public String FromLocID = "";
	public String ToLocID = "";
	/**
	 * Raw list that starts empty and is replaced as a whole by setAgenciesIDs, never merged.
	 */
	public ArrayList AgencyIds = new ArrayList(); 
	public boolean tHotlist;

	/* DEVICE VARIABLES */
	UUID uuid;
	/**
	 * Null until onCreate, so the preference getters and setters below only work after the
	 * application has been created.
	 */
	SharedPreferences sharedPrefs;
	public static final String APP_NAME ="Shipline for Android" ;  

	/* TRACKER VARIABLES */
	public GoogleAnalyticsTracker tracker; 

	@Override
	public Class<?> getHomeActivityClass(){
		return TabHostActivity.class;
	}

	@Override
	public Intent getMainApplicationIntent() {
		return new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.shipline.example" ));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		tracker = GoogleAnalyticsTracker.getInstance();
        // The number passed here is the tracker's automatic dispatch interval; trackPageView also
        // dispatches on its own.
        tracker.startNewSession("UA-XXXXXXXX-X", 20, this);
		sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		// GENERATE UUID FOR THIS DEVICE //
		DeviceUuidFactory dFac = new DeviceUuidFactory(this);
		// getUUID reads this value, and both the service's sync request and registration use it as
		// the device id.
		uuid = dFac.getDeviceUuid();
	}
	
	@Override
	public void onTerminate() {
		// Sends queued hits before the session is stopped, so views recorded since the last
		// dispatch are not dropped.
		tracker.dispatch();
		tracker.stopSession();
		super.onTerminate();
	}
	
	/**
	 * URL-encodes the UUID for use as a query value. A UUID string holds only hex digits and
	 * hyphens, so in practice it comes back unchanged. If UTF-8 encoding throws, the literal
	 * "empty" is returned.
	 */
	public String getUUID(){
		String uuid_encoded = "empty";
		try {
			uuid_encoded = URLEncoder.encode(uuid.toString(),"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return uuid_encoded;
	}
	
	
	public boolean getFirstRun(){
		// A missing key reads as true, so the first call on a fresh install reports a first run
		// until setRunned stores false.
		return sharedPrefs.getBoolean("firstRun", true);
	}
	public void setRunned(){
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putBoolean("firstRun", false);
		// commit writes synchronously and returns a boolean that is ignored here, as in the
		// setters below.
		edit.commit();
		
	}
	public void setEmail(String email){
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("email", email);
		edit.commit();
	}
	public void setCompanyName(String companyName){
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("company", companyName);
		edit.commit();
	}
	public String getEmail(){
		// Returns the literal "email" when nothing has been saved, so callers cannot get null.
		return sharedPrefs.getString("email", "email");
	}
	public String getCompanyName(){
		// Reads the "company" key and falls back to the literal default given here when it is
		// unset.
		return sharedPrefs.getString("company", "email");
	}
	public ArrayList<HashMap<String, String>> getScheduleToResult(){
		return schedule_to_result_list;
	}
	public ArrayList<HashMap<String, String>> getScheduleFromResult(){
		return schedule_from_result_list;
	}
	public ArrayList<HashMap<String, String>> getScheduleVesselResult(){
		return schedule_vessel_result_list;
	}
	public void setScheduleToResult(ArrayList<HashMap<String, String>> _schedres){
		schedule_to_result_list = _schedres;
	}
	public void setScheduleFromResult(ArrayList<HashMap<String, String>> _schedres){
		schedule_from_result_list = _schedres;
	}
	public void setScheduleVesselResult(ArrayList<HashMap<String, String>> _schedres){
		schedule_vessel_result_list = _schedres;
	}
	public ArrayList<Item> getAgenciesResult(){
		return agencies_result_list;
	}
	public void setAgenciesResult(ArrayList<Item> _agres){
		agencies_result_list = _agres;
	}
	public String getSchedule_from_name() {
		return schedule_from_name;
	}
	public void setSchedule_from_name(String schedule_from_name) {
		this.schedule_from_name = schedule_from_name;
	}
	public String getSchedule_to_name() {
		return schedule_to_name;
	}
	public void setSchedule_to_name(String schedule_to_name) {
		this.schedule_to_name = schedule_to_name;
	}
	/**
	 * Records the page view and dispatches it right away instead of waiting for the session's
	 * dispatch interval.
	 */
	public void trackPageView(String page){
		Log.v("tracker", "Track page view");
		tracker.trackPageView(page);
		tracker.dispatch();
	}
	public ArrayList getAgenciesIDs() {
		return AgencyIds;
	}
	public void setAgenciesIDs(ArrayList _agres) {
		AgencyIds = _agres;
	}
	public String getsDate() {
		return sDate;
	}
	public void setsDate(String sDate) {
		this.sDate = sDate;
	}
	public boolean istHotlist() {
		return tHotlist;
	}
	public void settHotlist(boolean tHotlist) {
		this.tHotlist = tHotlist;
	}
	public String getFromLocID() {
		return FromLocID;
	}
	public void setFromLocID(String fromLocID) {
		FromLocID = fromLocID;
	}
	public String getToLocID() {
		return ToLocID;
	}
	public void setToLocID(String toLocID) {
		ToLocID = toLocID;
	}
	public SharedPreferences getPrefs(){
		// Looks up the default preferences again on every call; this is the same store that
		// sharedPrefs points to.
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
