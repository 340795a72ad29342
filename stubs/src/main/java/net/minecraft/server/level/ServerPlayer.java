// Stand-in for Minecraft's ServerPlayer: a player on the server, with an operator permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	private final int permissionLevel;

	public ServerPlayer(ServerLevel level, UUID uuid, String name, int permissionLevel) {
		super(level, uuid, name);
		this.permissionLevel = permissionLevel;
	}

	/** The level it is in. */
	public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

	public int permissionLevel() { return permissionLevel; }
}
