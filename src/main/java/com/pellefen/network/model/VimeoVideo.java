/*
 * Serializable holder of small, medium and large thumbnail strings for a video.
 */
package com.pellefen.network.model;

import java.io.Serializable;

public class VimeoVideo implements Serializable {
	public String thumbnail_small;
	public String thumbnail_medium;
	public String thumbnail_large;
}
