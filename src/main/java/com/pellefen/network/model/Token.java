/*
 * Token record whose constructor sets k_name to "token" for its Mapalize base.
 */
package com.pellefen.network.model;

public class Token extends Mapalize<Token>{
	public String tok;
	public String usr;
	public String cli;
	public long ts;
	public long expi;

	public Token() {
		k_name="token";
	}
}
