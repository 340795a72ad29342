// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final DimensionDataStorage dataStorage;

	public ServerLevel(MinecraftServer server, Path dimensionDir) {
		super(false);
		this.server = server;
		this.dataStorage = new DimensionDataStorage(dimensionDir.resolve("data"));
	}

	public MinecraftServer getServer() { return server; }

	/** The entity with this UUID, or null. */
	public Entity m_8791_(UUID uuid) {
		return entities().stream().filter(e -> e.m_20148_().equals(uuid)).findFirst().orElse(null);
	}

	/** The saved data of this dimension. */
	public DimensionDataStorage m_8895_() { return dataStorage; }
}
