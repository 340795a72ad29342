// Stand-in for Minecraft's AbstractWidget: a positioned, focusable GUI element.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public abstract class AbstractWidget {
	protected int x, y;
	protected final int width, height;
	/** Whether it takes input. */
	public boolean f_93623_ = true;
	/** Whether it is drawn and takes input. */
	public boolean f_93624_ = true;
	protected boolean focused;

	protected AbstractWidget(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Sets x. */
	public void m_252865_(int x) { this.x = x; }

	/** Sets y. */
	public void m_253211_(int y) { this.y = y; }

	public void setFocused(boolean focused) { this.focused = focused; }

	public boolean isMouseOver(double mx, double my) {
		return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + width && my < y + height;
	}

	public boolean mouseClicked(double mx, double my, int button) {
		return button == 0 && isMouseOver(mx, my);
	}

	public boolean keyPressed(int key, int scan, int mods) { return false; }

	public boolean charTyped(char c, int mods) { return false; }

	public abstract void render(GuiGraphics g, int mx, int my, float partialTick);
}
