// Stand-in for blaze3d's RenderSystem: the stand-in renderer always blends, so these change nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
	public static void enableBlend() {}

	public static void defaultBlendFunc() {}

	public static void disableBlend() {}
}
