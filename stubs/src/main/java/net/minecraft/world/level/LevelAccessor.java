// Stand-in for Minecraft's LevelAccessor.
package net.minecraft.world.level;

public interface LevelAccessor {
	/** True on the client. */
	boolean m_5776_();
}
