// Stand-in for blaze3d's Window: a window size and the GUI scale it allows.
package com.mojang.blaze3d.platform;

public class Window {
	private final int width;
	private final int height;

	public Window(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The effective GUI scale for a setting: the setting itself, or for 0 (auto) or a setting too
	 * large, the largest scale that still leaves the GUI at least 320x240; rounded up to even when unicode is forced.
	 */
	public int m_85385_(int setting, boolean forceUnicode) {
		int scale = 1;
		while (scale != setting && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
		if (forceUnicode && scale % 2 != 0) scale++;
		return scale;
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }
}
