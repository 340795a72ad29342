// Stand-in for Minecraft's KeyMapping: a named key whose presses queue until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
	private final int key;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int key, String category) {
		this.key = key;
	}

	/** Consumes one queued press; false when none is left. */
	public boolean m_90859_() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public void click() { clickCount++; }

	public int getKey() { return key; }
}
