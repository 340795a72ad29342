// Stand-in for Minecraft's SharedSuggestionProvider: offers the candidates that start with the typed text.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
	/** Suggests from a stream. */
	static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemainingLowerCase();
		candidates.filter(c -> c.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
		return builder.buildFuture();
	}

	/** Suggests from an iterable. */
	static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
		return m_82981_(StreamSupport.stream(candidates.spliterator(), false), builder);
	}
}
