// Stand-in for Minecraft's GuiGraphics: a plain renderer that paints fills, text, tooltips and
// clipping into an image of the GUI size. Textures are missing art and stay blank.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
	private final BufferedImage image;
	private final Graphics2D g;
	private final PoseStack pose = new PoseStack();
	private Rectangle scissor;
	private final List<String> drawnText = new ArrayList<>();

	public GuiGraphics(BufferedImage image) {
		this.image = image;
		this.g = image.createGraphics();
		g.setComposite(AlphaComposite.SrcOver);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
	}

	public BufferedImage image() { return image; }

	/** Every text drawn, in order, so a run or a test can read the frame. */
	public List<String> drawnText() { return drawnText; }

	/** The pose stack. */
	public PoseStack m_280168_() { return pose; }

	private void prepare(int argb) {
		g.setTransform(new AffineTransform());
		g.setClip(scissor);
		g.setTransform(pose.current());
		g.setColor(new Color(argb, true));
	}

	/** Fills the rectangle between two corners. */
	public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
		prepare(argb);
		g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** Draws text with its top-left at x, y; returns the x after it. */
	public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
		prepare((argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb);
		drawnText.add(Font.visible(text));
		int cx = x;
		for (int cp : Font.visible(text).codePoints().toArray()) {
			g.drawString(new String(Character.toChars(cp)), cx, y + 8);
			cx += Font.ADVANCE;
		}
		return cx;
	}

	/** Draws text centred on x. */
	public void m_280137_(Font font, String text, int x, int y, int argb) {
		m_280056_(font, text, x - font.m_92895_(text) / 2, y, argb, true);
	}

	/** Clips drawing to the rectangle between two corners. */
	public void m_280588_(int x1, int y1, int x2, int y2) {
		scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	/** Ends clipping. */
	public void m_280618_() {
		scissor = null;
	}

	/** Draws part of a texture; the stand-in has no textures, so nothing is drawn. */
	public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {}

	/** Draws a tooltip box with one line per component, beside the cursor. */
	public void m_280666_(Font font, List<Component> lines, int x, int y) {
		int w = lines.stream().mapToInt(l -> font.m_92895_(l.getString())).max().orElse(0);
		int tx = x + 12, ty = y - 12;
		m_280509_(tx - 3, ty - 3, tx + w + 3, ty + lines.size() * 10 + 1, 0xF0100010);
		for (int i = 0; i < lines.size(); i++) {
			Integer color = lines.get(i).getStyle().color();
			m_280056_(font, lines.get(i).getString(), tx, ty + i * 10, color == null ? 0xFFFFFFFF : color, true);
		}
	}
}
