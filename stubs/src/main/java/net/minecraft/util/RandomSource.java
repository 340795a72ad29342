// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	/** A new randomly seeded source. */
	static RandomSource m_216327_() {
		Random random = new Random();
		return random::nextInt;
	}

	/** The next int in [0, bound). */
	int m_188503_(int bound);
}
