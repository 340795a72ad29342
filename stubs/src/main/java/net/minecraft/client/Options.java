// Stand-in for Minecraft's Options: only the GUI scale (0 = auto).
package net.minecraft.client;

public class Options {
	private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

	/** The GUI scale option. */
	public OptionInstance<Integer> m_231928_() { return guiScale; }
}
