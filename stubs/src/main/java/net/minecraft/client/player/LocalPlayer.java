// Stand-in for Minecraft's LocalPlayer: the client's copy of the player it plays.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	public LocalPlayer(ClientLevel level, UUID uuid, String name, int id) {
		super(level, uuid, name);
		setId(id);
	}
}
