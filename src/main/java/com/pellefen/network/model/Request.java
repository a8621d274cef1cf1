/*
 * Connection request record: sta holds one of the status codes below, and the constructor tags it
 * "request" through k_name for the Mapalize base. setAccept and setReject only change sta on this
 * object.
 */
package com.pellefen.network.model;

import com.google.gson.annotations.SerializedName;

public class Request extends Mapalize<Request>{
	public static final int PENDING_REQUEST_STATUS = 0;
	public static final int ACCEPT_REQUEST_STATUS = 1;
	public static final int REJECT_REQUEST_STATUS = 2;
	public static final int EXPIRED_REQUEST_STATUS = 3;
	public static final int INSTANT_CONNECTED_REQUEST_STATUS = 4;


	public static final int MODE_NORMAL_REQUEST_STATUS = 0;
	public static final int MODE_INSTANT_CONNECT_REQUEST_STATUS = 1;

	public String id;
	public long ts;
	public String usr;
	public int sta;
	public boolean ic;

	/**
	 * Sent and received under the key "rsn".
	 */
	@SerializedName("rsn")
	public String message;

	public Request() {
		k_name="request";
	}

	public void setAccept(){
		sta=ACCEPT_REQUEST_STATUS;
	}
	public void setReject(){
		sta=REJECT_REQUEST_STATUS;
	}

	/**
	 * Instant-connect status 4 also counts as approved, so only status 1 or 4 returns true.
	 */
	public boolean isApproved() {
		return sta == ACCEPT_REQUEST_STATUS || sta == INSTANT_CONNECTED_REQUEST_STATUS;
	}
}
