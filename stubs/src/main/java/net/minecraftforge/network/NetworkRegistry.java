// Stand-in for Forge's NetworkRegistry: makes the channels the mods send messages on.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
	/** Client and server run the same code here, so each side's check is made against the one version. */
	public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
			Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
		String v = version.get();
		if (!clientAccepts.test(v) || !serverAccepts.test(v))
			throw new IllegalStateException("Channel " + name + " rejects its own version " + v);
		return new SimpleChannel(name);
	}
}
