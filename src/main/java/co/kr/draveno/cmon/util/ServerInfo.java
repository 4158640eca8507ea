/*
 * Holds the server endpoint strings and one process-wide instance that carries the latest location
 * and the session ID. getAddress builds request URLs by appending a path to SERVERADDR.
 */
package co.kr.draveno.cmon.util;

import com.google.android.gms.maps.model.LatLng;

public class ServerInfo  {
	public static String SERVERADDR = "http://203.0.113.10:8080/CMONServer/";
	public static String PLACESEARCHADDR = "https://maps.googleapis.com/maps/api/place/textsearch/json?"
			+ "sensor=true&key=YOUR_API_KEY&language=en&query=";

	private LatLng latestLocation;
	private String sessionID;
	/**
	 * Created eagerly when the class loads. The private constructor means this is the only
	 * instance.
	 */
	static ServerInfo instance = new ServerInfo();

	
	public LatLng getLatestLocation() {
		return latestLocation;
	}

	public void setLatestLocation(LatLng latlng) {
		this.latestLocation = latlng;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	private ServerInfo() {

	}

	public static ServerInfo getInstance() {
		return instance;
	}

	public static String getAddress(String url) {
		// getAddress("GetImage") yields SERVERADDR followed by "GetImage", which the grid adapter
		// uses for thumbnails.
		return SERVERADDR + url;
	}

}
