// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerPlayer player;
	private final int permissionLevel;

	public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
		this.server = server;
		this.player = player;
		this.permissionLevel = permissionLevel;
	}

	/** True when the source has at least this permission level. */
	public boolean m_6761_(int level) { return permissionLevel >= level; }

	/** Sends a success message to the source. */
	public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
		if (player != null) player.m_5661_(message.get(), false);
	}

	/** Sends a failure message (red) to the source. */
	public void m_81352_(Component message) {
		if (player != null) player.m_5661_(Component.m_237113_(message.getString()).m_130938_(s -> s.m_178520_(0xFF5555)), false);
	}

	/** The server. */
	public MinecraftServer m_81377_() { return server; }
}
