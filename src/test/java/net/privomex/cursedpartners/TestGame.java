package net.privomex.cursedpartners;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.data.AbilitySlots;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.FMLPaths;
import standin.Game;

/** Boots the stand-in game once per test run, on a fresh game dir, and joins as the operator Dev. */
final class TestGame {
	private static Game game;

	private TestGame() {}

	static synchronized Game game() throws Exception {
		if (game == null) {
			System.getProperties().putIfAbsent("gamedir", "target/test-game");
			deleteTree(FMLPaths.GAMEDIR.get());
			game = Game.start("Dev", 4);
		}
		return game;
	}

	static ServerPlayer dev() throws Exception {
		return game().player;
	}

	/** Runs a chat command as Dev and returns the plain text of the last message Dev was shown. */
	static String run(String command) throws Exception {
		game().command(command);
		return dev().lastShown();
	}

	/** Saves, then starts a new server on the same world and joins again. */
	static Game restart() throws Exception {
		game.stop();
		game = Game.start("Dev", 4);
		return game;
	}

	static CursedfateModVariables.PlayerVariables cf(Entity entity) {
		return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
	}

	/**
	 * Makes Dev a Cursed Partners user with the given Innate Mastery, no copy held or bound, and a
	 * library of exactly the given techniques, each at copy level 0.
	 */
	static CursedfateModVariables.PlayerVariables partner(ServerPlayer player, double mastery, String... techniques)
			throws Exception {
		CursedfateModVariables.PlayerVariables vars = cf(player);
		vars.Technique = "Cursed Partners";
		vars.InnateMastery = mastery;
		vars.CopyId = 0;
		vars.CopyNumHeld = 0;
		AbilitySlots.apply(vars, "");
		vars.syncPlayerVariables(player);
		run("/cursedpartners library Dev reset");
		for (String technique : techniques) {
			run("/cursedpartners library Dev grantall " + technique);
			run("/cursedpartners level Dev 0 " + technique);
		}
		return vars;
	}

	static Path configDir() {
		return FMLPaths.CONFIGDIR.get().resolve("cursedpartners");
	}

	static void deleteTree(Path root) throws IOException {
		if (!Files.exists(root)) return;
		try (Stream<Path> paths = Files.walk(root)) {
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
		}
	}
}
