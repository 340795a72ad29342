// Stand-in for brigadier's Suggestions: the completions offered for the text being typed.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(int start, List<String> getList) {}
