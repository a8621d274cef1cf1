/*
 * When Firebase refreshes the registration token, keeps it in a static field, stores it through
 * Preferences.storeDeviceId and notifies the registered LoginActivity, if any.
 */
package com.pellefen.services;

import com.pellefen.ui.activities.LoginActivity;
import com.pellefen.util.Preferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdService extends FirebaseInstanceIdService {
	public static String FCMRegistrationToken = null;

	public static LoginActivity listener = null;

	public void onTokenRefresh() {
		FCMRegistrationToken = FirebaseInstanceId.getInstance ().getToken ();
		Preferences.storeDeviceId (FCMRegistrationToken);
		if (listener != null)
			listener.FCMRegistered ();
	}
}
