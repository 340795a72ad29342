// Stand-in for Minecraft's chat Style: a colour and bold.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold) {
	public static final Style EMPTY = new Style(null, null);

	/** With an RGB colour. */
	public Style m_178520_(int rgb) {
		return new Style(rgb, bold);
	}

	/** With a formatting colour. */
	public Style m_131140_(ChatFormatting format) {
		return new Style(format.color, bold);
	}

	/** With bold on or off. */
	public Style m_131136_(Boolean isBold) {
		return new Style(color, isBold);
	}
}
