/*
 * Hands the data map of each incoming Firebase message to BaseDrawerActivity.handlePushExtra with
 * the application context, skipping messages that have no data map.
 */
package com.pellefen.services;

import com.pellefen.ui.activities.BaseDrawerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FBMessagingService extends FirebaseMessagingService {
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String,String> datas = remoteMessage.getData ();
		if (datas != null)
			BaseDrawerActivity.handlePushExtra(getApplicationContext(), datas);
	}
}
