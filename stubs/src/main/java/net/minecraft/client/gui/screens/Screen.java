// Stand-in for Minecraft's Screen: widgets, and the mouse, key and character input the game
// delivers to the screen on top (clicks focus the widget clicked; keys and characters go to it).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	protected final Component title;
	/** Width in GUI pixels. */
	public int f_96543_;
	/** Height in GUI pixels. */
	public int f_96544_;
	/** The font. */
	protected Font f_96547_;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private AbstractWidget focused;

	protected Screen(Component title) {
		this.title = title;
	}

	/** The game's part: sizes the screen and rebuilds its widgets. */
	public final void init(Minecraft minecraft, int width, int height) {
		f_96547_ = minecraft.font;
		f_96543_ = width;
		f_96544_ = height;
		widgets.clear();
		focused = null;
		m_7856_();
	}

	/** Adds the widgets. */
	protected void m_7856_() {}

	/** Adds a widget that is drawn and takes input. */
	protected <T extends AbstractWidget> T m_142416_(T widget) {
		widgets.add(widget);
		return widget;
	}

	public List<AbstractWidget> widgets() { return widgets; }

	/** Draws the widgets. */
	public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
		for (AbstractWidget w : widgets) w.render(g, mx, my, partialTick);
	}

	/** Dims what lies behind the screen. */
	public void m_280273_(GuiGraphics g) {
		g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
	}

	/** Mouse wheel. */
	public boolean m_6050_(double mx, double my, double delta) { return false; }

	/** Mouse press: the widget under the cursor takes the click and the focus. */
	public boolean m_6375_(double mx, double my, int button) {
		for (AbstractWidget w : widgets) {
			if (w.mouseClicked(mx, my, button)) {
				setFocused(w);
				return true;
			}
		}
		setFocused(null);
		return false;
	}

	private void setFocused(AbstractWidget widget) {
		if (focused != null) focused.setFocused(false);
		focused = widget;
		if (widget != null) widget.setFocused(true);
	}

	/** Mouse move with a button held. */
	public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return false; }

	/** Mouse release. */
	public boolean m_6348_(double mx, double my, int button) { return false; }

	/** Key press: Escape closes; other keys go to the focused widget. */
	public boolean m_7933_(int key, int scan, int mods) {
		if (key == 256) {
			m_7379_();
			return true;
		}
		return focused != null && focused.keyPressed(key, scan, mods);
	}

	/** A typed character goes to the focused widget. */
	public boolean m_5534_(char c, int mods) {
		return focused != null && focused.charTyped(c, mods);
	}

	/** Closes the screen. */
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(null);
	}

	/** Called when the screen is replaced or closed. */
	public void m_7861_() {}

	/** Whether the game pauses behind the screen. */
	public boolean m_7043_() { return true; }

	/** Whether a Shift key is held. */
	public static boolean m_96638_() {
		return Minecraft.m_91087_().isKeyDown(340) || Minecraft.m_91087_().isKeyDown(344);
	}
}
