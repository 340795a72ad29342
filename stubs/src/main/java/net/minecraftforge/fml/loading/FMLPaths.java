// Stand-in for Forge's FMLPaths. The game dir is the system property "gamedir" (default "run").
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
	GAMEDIR, CONFIGDIR;

	public Path get() {
		Path game = Paths.get(System.getProperty("gamedir", "run")).toAbsolutePath().normalize();
		return this == GAMEDIR ? game : game.resolve("config");
	}
}
