// Stand-in for brigadier's command tree: a literal word or a named argument, its children,
// the requirement that hides it from a source, and the command it runs.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class CommandNode<S> {
	private final String name;
	private final ArgumentType<?> type;
	private final SuggestionProvider<S> suggestions;
	private final Predicate<S> requirement;
	private Command<S> command;
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

	/** A literal node when type is null, else an argument node. */
	public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Predicate<S> requirement,
			Command<S> command) {
		this.name = name;
		this.type = type;
		this.suggestions = suggestions;
		this.requirement = requirement;
		this.command = command;
	}

	public String getName() { return name; }

	public boolean isLiteral() { return type == null; }

	public ArgumentType<?> getType() { return type; }

	public SuggestionProvider<S> getCustomSuggestions() { return suggestions; }

	public Command<S> getCommand() { return command; }

	public boolean canUse(S source) { return requirement.test(source); }

	public Collection<CommandNode<S>> getChildren() { return children.values(); }

	/** Adds a child, merging it into an existing child of the same name. */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> existing = children.get(node.name);
		if (existing == null) {
			children.put(node.name, node);
			return;
		}
		if (node.command != null) existing.command = node.command;
		node.getChildren().forEach(existing::addChild);
	}
}
