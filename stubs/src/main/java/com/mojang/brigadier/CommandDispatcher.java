// Stand-in for brigadier's CommandDispatcher: registers command trees, parses command text
// word by word against the nodes the source may use, runs the command and completes text.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Parses greedily: it takes the first usable child that reads the next word, literals first, where
 * brigadier tries every relevant child and keeps the best parse. There are also no redirects or
 * forks.
 */
public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public CommandNode<S> getRoot() {
		return root;
	}

	public ParseResults<S> parse(String input, S source) {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new LinkedHashMap<>();
		CommandNode<S> node = root, parent = root;
		int tokenStart = 0;
		CommandSyntaxException error = null;
		while (reader.canRead()) {
			int start = reader.getCursor();
			CommandNode<S> matched = null;
			for (CommandNode<S> child : ordered(node, source)) {
				reader.setCursor(start);
				try {
					Object value = child.isLiteral() ? matchLiteral(reader, child.getName()) : child.getType().parse(reader);
					if (reader.canRead() && reader.peek() != ' ')
						throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
					if (!child.isLiteral()) arguments.put(child.getName(), value);
					matched = child;
					break;
				} catch (CommandSyntaxException e) {
					if (!child.isLiteral() || error == null) error = e;
				}
			}
			parent = node;
			tokenStart = start;
			if (matched == null) {
				reader.setCursor(start);
				return new ParseResults<>(source, input, arguments, node, false, error, parent, tokenStart);
			}
			error = null;
			node = matched;
			if (reader.canRead()) {
				reader.skip();
				parent = node;
				tokenStart = reader.getCursor();
			}
		}
		return new ParseResults<>(source, input, arguments, node, true, null, parent, tokenStart);
	}

	private List<CommandNode<S>> ordered(CommandNode<S> node, S source) {
		List<CommandNode<S>> literals = new ArrayList<>(), others = new ArrayList<>();
		for (CommandNode<S> child : node.getChildren())
			if (child.canUse(source)) (child.isLiteral() ? literals : others).add(child);
		literals.addAll(others);
		return literals;
	}

	private static String matchLiteral(StringReader reader, String literal) throws CommandSyntaxException {
		String word = reader.readUnquotedString();
		if (!word.equals(literal)) throw new CommandSyntaxException("Unknown or incomplete command");
		return word;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		if (!parse.complete())
			throw parse.error() != null ? parse.error() : new CommandSyntaxException("Unknown or incomplete command");
		Command<S> command = parse.node().getCommand();
		if (command == null || parse.node() == root) throw new CommandSyntaxException("Unknown or incomplete command");
		return command.run(new CommandContext<>(parse.source(), parse.arguments()));
	}

	/** Completions for the last word of the parsed text, from every child that could take it. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		CommandContext<S> context = new CommandContext<>(parse.source(), parse.arguments());
		List<String> all = new ArrayList<>();
		for (CommandNode<S> child : ordered(parse.parent(), parse.source())) {
			SuggestionsBuilder builder = new SuggestionsBuilder(parse.input(), parse.tokenStart());
			try {
				if (child.isLiteral()) {
					if (child.getName().startsWith(builder.getRemainingLowerCase())) builder.suggest(child.getName());
					all.addAll(builder.build().getList());
				} else if (child.getCustomSuggestions() != null) {
					all.addAll(child.getCustomSuggestions().getSuggestions(context, builder).join().getList());
				} else {
					all.addAll(child.getType().listSuggestions(context, builder).join().getList());
				}
			} catch (CommandSyntaxException ignored) {}
		}
		// Completes at once and keeps every child's texts in order, duplicates included, whereas
		// brigadier merges them into one sorted set.
		return CompletableFuture.completedFuture(new Suggestions(parse.tokenStart(), all));
	}
}
