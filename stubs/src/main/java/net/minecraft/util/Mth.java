// Stand-in for Minecraft's Mth.
package net.minecraft.util;

public class Mth {
	/** Clamps an int to [min, max]. */
	public static int m_14045_(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}
}
