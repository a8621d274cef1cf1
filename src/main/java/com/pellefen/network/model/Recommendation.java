/*
 * Serializable holder of fromusr, usr, comment, ts, displayat and a list of trait strings, with no
 * behaviour.
 */
package com.pellefen.network.model;

import java.io.Serializable;
import java.util.List;

public class Recommendation implements Serializable {
	public String fromusr;
	public String usr;
	public String comment;
	public String ts;

	private static final String TRAIT = "s:";
	public Integer displayat;
	public List<String> traits;

}
