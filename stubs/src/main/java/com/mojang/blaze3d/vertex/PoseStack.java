// Stand-in for blaze3d's PoseStack: a stack of 2D transforms applied to what the GUI draws.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
	private final Deque<AffineTransform> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(new AffineTransform());
	}

	/** Push a copy of the current transform. */
	public void m_85836_() { stack.push(new AffineTransform(stack.peek())); }

	/** Pop back to the previous transform. */
	public void m_85849_() { stack.pop(); }

	/** Translate. */
	public void m_252880_(float x, float y, float z) { stack.peek().translate(x, y); }

	/** Scale. */
	public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y); }

	public AffineTransform current() { return stack.peek(); }
}
