// Stand-in for Minecraft's Font: a fixed 6px advance per character; formatting codes take no room.
package net.minecraft.client.gui;

public class Font {
	public static final int ADVANCE = 6;

	/** The width of the text in GUI pixels. */
	public int m_92895_(String text) {
		return (int) visible(text).codePoints().count() * ADVANCE;
	}

	/** The text without its formatting codes. */
	public static String visible(String text) {
		return text.replaceAll("\u00A7.", "");
	}
}
