package net.privomex.cursedpartners.data;

/**
 * Per-thread state for the cast in progress: the technique being cast and the
 * mastery and XP values saved when it began.
 */
public final class CopyCastContext {

	private static final class State {
		boolean active;
		String technique;
		double savedMastery;
		double savedXp;
	}

	/**
	 * Each thread gets its own State, so a cast begun on one thread is never seen on another.
	 * withInitial means get() never returns null.
	 */
	private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);

	private CopyCastContext() {}

	/** Marks a cast of {@code technique} as active and stores the saved mastery and XP. */
	public static void begin(String technique, double savedMastery, double savedXp) {
		State s = STATE.get();
		s.active = true;
		s.technique = technique;
		s.savedMastery = savedMastery;
		s.savedXp = savedXp;
	}

	/**
	 * Only the flag is reset. technique and the saved values keep the last begin() values until
	 * the next begin() overwrites them.
	 */
	public static void clear() {
		STATE.get().active = false;
	}

	public static boolean active() {
		return STATE.get().active;
	}

	public static String technique() {
		return STATE.get().technique;
	}

	public static double savedMastery() {
		return STATE.get().savedMastery;
	}

	public static double savedXp() {
		return STATE.get().savedXp;
	}
}
