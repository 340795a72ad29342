// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private boolean bordered = true;
	private int textColor = 0xFFE0E0E0;
	private Component hint;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height);
		this.font = font;
	}

	/** Sets the max length. */
	public void m_94199_(int maxLength) { this.maxLength = maxLength; }

	/** Sets whether a border is drawn. */
	public void m_94182_(boolean bordered) { this.bordered = bordered; }

	/** Sets the text colour. */
	public void m_94202_(int color) { this.textColor = color; }

	/** Sets the hint shown while empty. */
	public void m_257771_(Component hint) { this.hint = hint; }

	/** Sets what is told of each change. */
	public void m_94151_(Consumer<String> responder) { this.responder = responder; }

	private boolean canConsumeInput() { return f_93624_ && f_93623_ && focused; }

	private void setValue(String v) {
		value = v;
		if (responder != null) responder.accept(v);
	}

	@Override
	public boolean charTyped(char c, int mods) {
		if (!canConsumeInput() || c < ' ' || c == 127) return false;
		if (value.length() < maxLength) setValue(value + c);
		return true;
	}

	/** Backspace deletes the last character; every other key but Escape is taken while focused. */
	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		if (!canConsumeInput() || key == 256) return false;
		if (key == 259 && !value.isEmpty()) setValue(value.substring(0, value.length() - 1));
		return true;
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float partialTick) {
		if (!f_93624_) return;
		if (bordered) {
			g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
			g.m_280509_(x, y, x + width, y + height, 0xFF000000);
		}
		if (value.isEmpty() && hint != null && !focused) g.m_280056_(font, hint.getString(), x, y, 0xFF707070, true);
		else g.m_280056_(font, value + (focused ? "_" : ""), x, y, textColor, true);
	}
}
