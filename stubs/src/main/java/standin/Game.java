// The stand-in game's start: the mod loader, an integrated server with a world folder under the
// game dir (system property "gamedir"), and a client whose player joins. main() runs each line of
// standard input that begins with "/" as that player's chat command and prints what the player is
// shown; end of input saves the world and exits.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Game {
	private static Minecraft client;
	public final MinecraftServer server;
	public final ServerPlayer player;

	private Game(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	/** Loads the mods (once), starts the server on the game dir's world and joins as the named player. */
	public static Game start(String playerName, int permissionLevel) throws Exception {
		if (client == null) {
			client = new Minecraft();
			ModLoader.load(client.keyMappings);
		}
		MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("saves").resolve("world"));
		ServerPlayer player = server.addPlayer(playerName, permissionLevel);
		client.join(server, player);
		return new Game(server, player);
	}

	public Minecraft client() {
		return client;
	}

	/** Runs a chat command (with its "/") as the joined player. */
	public int command(String line) {
		return server.runCommand(player, line.substring(1));
	}

	/** Saves the world, as quitting does. */
	public void stop() {
		server.save();
	}

	public static void main(String[] args) throws Exception {
		Player.echo = System.out;
		Game game = start("Dev", 4);
		System.out.println("Joined the world in "
				+ FMLPaths.GAMEDIR.get() + " as Dev (operator). Type /commands; end of input saves and quits.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.startsWith("/")) {
				System.out.println("> " + line);
				game.command(line);
			}
			game.client().tick();
		}
		game.stop();
		System.out.println("World saved.");
	}
}
