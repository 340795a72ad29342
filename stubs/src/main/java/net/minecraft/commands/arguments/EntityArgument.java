// Stand-in for Minecraft's EntityArgument: only a player given by the name of an online player.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
	/** A single player argument. */
	public static EntityArgument m_91466_() {
		return new EntityArgument();
	}

	/** The online player the argument names. */
	public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
			throws CommandSyntaxException {
		ServerPlayer player = context.getSource().m_81377_().playerByName(context.getArgument(name, String.class));
		if (player == null) throw new CommandSyntaxException("No player was found");
		return player;
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		String name = reader.readUnquotedString();
		if (name.isEmpty()) throw new CommandSyntaxException("Expected a player");
		return name;
	}
}
