// Stand-in for Minecraft's chat Component.
package net.minecraft.network.chat;

public interface Component {
	/** A literal text component. */
	static MutableComponent m_237113_(String text) {
		return new MutableComponent(text);
	}

	/** The text of this component and its siblings, formatting codes included. */
	String getString();

	Style getStyle();
}
