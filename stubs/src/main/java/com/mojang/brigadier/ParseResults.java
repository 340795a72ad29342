// Stand-in for brigadier's ParseResults: how far a command text was parsed, and why it stopped.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * node is the last node matched; parent and tokenStart are where the last (or unmatched) token
 * begins and the node whose children may complete it.
 */
public record ParseResults<S>(S source, String input, Map<String, Object> arguments, CommandNode<S> node,
		boolean complete, CommandSyntaxException error, CommandNode<S> parent, int tokenStart) {}
