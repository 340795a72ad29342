// Stand-in for Minecraft's integrated server: a world folder with two dimensions, the players
// (each saved to playerdata/<uuid>.dat with its capabilities and persistent data), the command
// dispatcher filled through RegisterCommandsEvent, and the player events Forge posts.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
	private final Path worldDir;
	private final ServerLevel overworld;
	private final ServerLevel nether;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
	private final Queue<Runnable> tasks = new ArrayDeque<>();

	public MinecraftServer(Path worldDir) {
		this.worldDir = worldDir;
		this.overworld = new ServerLevel(this, worldDir);
		this.nether = new ServerLevel(this, worldDir.resolve("DIM-1"));
		MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
	}

	/** Queues work for the server's next tick, as packets from clients are. */
	public void execute(Runnable task) { tasks.add(task); }

	/** The start of a server tick: runs the queued work. */
	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) task.run();
	}

	/** The overworld. */
	public ServerLevel m_129783_() { return overworld; }

	public CommandDispatcher<CommandSourceStack> getCommands() { return commands; }

	public ServerPlayer playerByName(String name) {
		return players.stream().filter(p -> p.m_7755_().getString().equals(name)).findFirst().orElse(null);
	}

	public ServerPlayer playerByUuid(UUID uuid) {
		return players.stream().filter(p -> p.m_20148_().equals(uuid)).findFirst().orElse(null);
	}

	/** An offline-mode player joins: made in the overworld with its saved data loaded, not yet logged in. */
	public ServerPlayer addPlayer(String name, int permissionLevel) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		ServerPlayer player = new ServerPlayer(overworld, uuid, name, permissionLevel);
		CompoundTag saved = NbtIo.read(playerFile(uuid));
		if (saved != null) player.loadWithCaps(saved);
		players.add(player);
		return player;
	}

	/** Posts the login event for a player added with addPlayer. */
	public void login(ServerPlayer player) {
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** After death: a new player takes the dead one's place and id, then Clone and respawn are posted. */
	public ServerPlayer respawn(ServerPlayer dead) {
		dead.invalidateCaps();
		ServerPlayer fresh = new ServerPlayer(overworld, dead.m_20148_(), dead.m_7755_().getString(), dead.permissionLevel());
		fresh.setId(dead.m_19879_());
		players.set(players.indexOf(dead), fresh);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead));
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
		return fresh;
	}

	/** Moves the player to the other dimension. */
	public void changeDimension(ServerPlayer player) {
		player.setLevel(player.m_9236_() == overworld ? nether : overworld);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
	}

	public CommandSourceStack sourceOf(ServerPlayer player) {
		return new CommandSourceStack(this, player, player.permissionLevel());
	}

	/** Runs a chat command (without its "/") as the player; a parse or run error is shown to them. */
	public int runCommand(ServerPlayer player, String command) {
		CommandSourceStack source = sourceOf(player);
		try {
			return commands.execute(command, source);
		} catch (CommandSyntaxException e) {
			source.m_81352_(Component.m_237113_(e.getMessage()));
			return 0;
		}
	}

	/** Writes the players and every dirty saved data to the world folder. */
	public void save() {
		for (ServerPlayer player : players) NbtIo.write(player.saveWithCaps(), playerFile(player.m_20148_()));
		overworld.m_8895_().save();
		nether.m_8895_().save();
	}

	private Path playerFile(UUID uuid) {
		return worldDir.resolve("playerdata").resolve(uuid + ".dat");
	}
}
