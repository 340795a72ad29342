// Stand-in for brigadier's DoubleArgumentType: a double within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
	private final double min;
	private final double max;

	private DoubleArgumentType(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public static DoubleArgumentType doubleArg(double min, double max) {
		return new DoubleArgumentType(min, max);
	}

	public static double getDouble(CommandContext<?> context, String name) {
		return context.getArgument(name, Double.class);
	}

	@Override
	public Double parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		double value = reader.readDouble();
		if (value < min || value > max) {
			reader.setCursor(start);
			// Brigadier attaches the reader's input and cursor to this error; this stub's
			// exception carries only the message.
			throw new CommandSyntaxException("Double must not be " + (value < min ? "less than " + min : "more than " + max)
					+ ", found " + value);
		}
		return value;
	}
}
