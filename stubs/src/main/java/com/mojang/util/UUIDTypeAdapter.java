// Stand-in for authlib's UUIDTypeAdapter: reads a UUID written with or without dashes.
package com.mojang.util;

import java.util.UUID;

public class UUIDTypeAdapter {
	public static UUID fromString(String input) {
		if (input.length() == 32 && input.indexOf('-') < 0)
			input = input.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})",
					"$1-$2-$3-$4-$5");
		return UUID.fromString(input);
	}
}
