// Stand-in for Minecraft's ChatFormatting: the colours the code uses.
package net.minecraft;

public enum ChatFormatting {
	LIGHT_PURPLE(0xFF55FF);

	public final int color;

	ChatFormatting(int color) {
		this.color = color;
	}
}
