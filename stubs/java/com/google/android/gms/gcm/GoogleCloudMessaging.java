package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging, which is not served and needs Google's
 * push service: register gives a fresh token, getMessageType reads the intent's message_type extra
 * ("gcm", a plain message, when absent).
 */
public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// A random UUID; the real register asks Google's servers for the token.
		return UUID.randomUUID().toString();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
