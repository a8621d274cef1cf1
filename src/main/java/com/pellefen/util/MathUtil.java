/*
 * Static helpers for interpolation, clamping, step rounding, wrap-around modulo, vector angle and
 * length, and remapping values between ranges. map and mapExpo chain normalize, then lerp, then
 * optionally clamp. No state is held, so every method is a pure function of its arguments.
 */
package com.pellefen.util;

import android.graphics.Point;
import android.graphics.PointF;

public class MathUtil {

	/**
	 * Multiplying degrees by DEG gives radians, e.g. 90 * DEG ≈ 1.5708.
	 */
	public static final float DEG = 0.017453292F;
	public static final float DEG45 = (float) Math.PI / 4;
	public static final float DEG90 = (float) Math.PI / 2;

	public static boolean isAngleRoughlyDown(float angle) {
		return true;
	}

	public static boolean isAngleRoughlyUp(float angle) {
		return true;
	}

	public static boolean isAngleRoughlyUpWider(float angle) {
		return true;
	}

	public static boolean isAngleRoughlyHorizontal(float angle) {
		return true;
	}
	
	/**
	 * Not clamped: k=0 gives a, k=1 gives b, and k=2 with a=10, b=20 extrapolates to 30.
	 */
	public static float lerp(float k, float a, float b) {
		return a + (b - a) * k;
	}

	public static float lerp(float k, float a, float b, boolean clamp) {
		// clamp orders its bounds itself, so this also works when a > b.
		return clamp ? clamp(lerp(k, a, b), a, b) : lerp(k, a, b);
	}

	// Interpolates the RGB channels; the result is always fully opaque
	public static int lerpColor(int a, int b, float k) {
	    // Each channel is shifted down and masked to 0..255; the alpha bytes of a and b are never
	    // read.
	    final int aR = (a >> 16) & 0xff;
	    final int aG = (a >> 8) & 0xff;
	    final int aB = a & 0xff;

	    final int bR = (b >> 16) & 0xff;
	    final int bG = (b >> 8) & 0xff;
	    final int bB = b & 0xff;

	    // The int cast truncates toward zero, e.g. aR=0, bR=255, k=0.5 gives 127.
	    final int tR = (int) (aR + (bR - aR) * k);
	    final int tG = (int) (aG + (bG - aG) * k);
	    final int tB = (int) (aB + (bB - aB) * k);

	    return 0xff000000 | (tR << 16) | (tG << 8) | tB;
	}
	
	public static float clamp(float val, float a, float b) {
		// The bounds may arrive in either order; the smaller one becomes min.
		float min = a > b ? b : a;
		float max = a > b ? a : b;

		if (val < min) {
			val = min;
		} else if (val > max) {
			val = max;
		}
		return val;
	}

	public static int clamp(int val, int a, int b) {
		int min = a > b ? b : a;
		int max = a > b ? a : b;

		if (val < min) {
			val = min;
		} else if (val > max) {
			val = max;
		}
		return val;
	}

	public static float floorStep(float val, float step) {
		// Snaps down to a multiple of step, e.g. val=7, step=5 gives floor(1.4)*5 = 5, and
		// ceilStep gives 10.
		return (float) Math.floor(val / step) * step;
	}

	public static float ceilStep(float val, float step) {
		return (float) Math.ceil(val / step) * step;
	}

	public static float roundStep(float val, float step) {
		// Math.round(float) rounds half up, so val=7.5, step=5 gives round(1.5)=2, which becomes
		// 10.
		return Math.round(val / step) * step;
	}

	public static float posMod(float val, int mod) {
		// Java's % keeps the sign of the dividend, so -1 % 360 is -1; adding mod lifts it to 359.
		val = val % mod;
		if (val < 0) {
			val += mod;
		}
		return val;
	}

	public static int posMod(int val, int mod) {
		val = val % mod;
		if (val < 0) {
			val += mod;
		}
		return val;
	}

	public static float getAngle(float x, float y) {
		// atan2 lies in (-π, π], so 1.5π minus it lies in [0.5π, 2.5π), and after % 360 the result
		// is in [0, 360). For example, (0,-1) gives 0, (-1,0) gives 90, (0,1) gives 180 and (1,0)
		// gives 270.
		return (float) (((float) (Math.PI * 1.5 - Math.atan2(y, x)) / Math.PI * 180.0) % 360);
	}

	public static float getAngle(PointF p) {
		return getAngle(p.x, p.y);
	}

	public static float getLength(float x, float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float getLength(PointF a, PointF b) {
		return getLength(a.x - b.x, a.y - b.y);
	}

	public static float getLength(Point a, Point b) {
		return getLength(a.x - b.x, a.y - b.y);
	}

	public static float normalize(float val, float min, float max) {
		// Gives the fraction of the way from min to max, e.g. 15 in 10..20 gives 0.5. Float
		// division means min == max yields NaN or Infinity rather than an exception.
		return (val - min) / (max - min);
	}

	public static PointF normalize(PointF p) {
		if (p.length() == 0) {
			throw new Error("Point must not be (0,0)");
		}
		final float l = p.length();
		// Returns a new PointF, so the caller's point is left unchanged.
		p = new PointF(p.x / l, p.y / l);
		return p;
	}

	public static float map(float val, float x1, float x2, float y1, float y2) {
		return map(val, x1, x2, y1, y2, false);
	}

	public static float map(float val, float x1, float x2, float y1,
			float y2, boolean clamp) {
		// For example, val=5 mapped from 0..10 to 100..200 gives normalize 0.5, then lerp gives
		// 150.
		float result = lerp(normalize(val, x1, x2), y1, y2);
		if (clamp) {
			result = clamp(result, y1, y2);
		}
		return result;
	}

	public static float mapExpo(float val, float x1, float x2, float y1,
			float y2, boolean clamp) {
		final float k = normalize(val, x1, x2);
		// Squaring the fraction eases in, so the same val=5 gives k*k=0.25 and a result of 125.
		float result = lerp(k * k, y1, y2);
		if (clamp) {
			result = clamp(result, y1, y2);
		}
		return result;
	}

}
