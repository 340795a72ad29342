package net.privomex.cursedpartners.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.minecraft.world.entity.Entity;

/**
 * Pure-XP reading of the earned Copy Level.
 *
 * <p>Everything here derives from the stored accrued-XP total and
 * {@link UnlockConfig}: a copy's level is simply how much XP it has earned.
 */
public final class CopyLevelHelper {

	private CopyLevelHelper() {}

	/**
	 * Floored at 1 so the division in levelForXp and the modulo in xpIntoLevel never divide by
	 * zero, even when the config holds 0 or a negative value.
	 */
	public static int xpPerLevel() { return Math.max(1, UnlockConfig.xpPerLevel); }

	public static int cap() { return Math.max(1, UnlockConfig.levelCap); }

	/** Copy Level implied by an accrued-XP total. Pure stepped thresholds. */
	public static int levelForXp(int totalXp) {
		// Example: with 100 XP per level and a cap of 10, 250 XP gives level 2, 5000 XP gives 10,
		// and a negative total gives 0.
		return Math.min(cap(), Math.max(0, totalXp / xpPerLevel()));
	}

	/** Lifetime XP {@code entity} has earned on {@code technique}. */
	public static int totalXp(Entity entity, String technique) {
		return parse(raw(entity)).getOrDefault(AbilityTable.normalize(technique), 0);
	}

	/** Earned Copy Level in {@code technique}, 0-cap. */
	public static int level(Entity entity, String technique) {
		return levelForXp(totalXp(entity, technique));
	}

	/** XP carried toward the next level (0 at the cap). */
	public static int xpIntoLevel(Entity entity, String technique) {
		// At the cap addXp has already stopped accrual at cap * xpPerLevel, so no progress toward
		// another level exists.
		if (level(entity, technique) >= cap()) return 0;
		return totalXp(entity, technique) % xpPerLevel();
	}

	/** {@link #level} keyed by absolute Copy Library id, resolved to its technique. */
	public static int level(Entity entity, int copyId) {
		return level(entity, AbilityTable.techniqueOf(copyId));
	}

	/**
	 * Copy level a card must be at to be castable. Only a multi-copy
	 * technique's LAST listed card is gated, at the configured ultimate unlock
	 * level; its other cards need level 0.
	 */
	public static int unlockLevel(int copyId) {
		int n = AbilityTable.techniqueSize(copyId);
		int i = AbilityTable.indexInTechnique(copyId);
		// Example: in a three-card technique only index 2 is gated; a single-card technique is
		// never gated. The level is clamped to 0..cap so it can always be reached.
		if (n > 1 && i >= n - 1) return Math.min(cap(), Math.max(0, UnlockConfig.ultimateUnlockLevel));
		return 0;
	}

	public static boolean isUnlocked(Entity entity, int copyId) {
		return level(entity, copyId) >= unlockLevel(copyId);
	}

	// -------------------- writes (server side) --------------------

	/**
	 * Adds earned XP to {@code technique}, capping at the highest level's
	 * threshold so overflow is discarded. Returns true when derived level rose.
	 */
	public static boolean addXp(Entity entity, String technique, int amount) {
		if (amount <= 0 || technique == null || technique.isBlank()) return false;
		String key = AbilityTable.normalize(technique);
		// A one-element array lets the lambda report back. It stays false when the entity has no
		// capability.
		boolean[] leveled = {false};
		entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			Map<String, Integer> map = parse(vars.CopyLevels);
			int before = map.getOrDefault(key, 0);
			int beforeLvl = levelForXp(before);
			// XP beyond the top threshold is dropped. With a cap of 10 and 100 per level, at most
			// 1000 is stored.
			int maxXp = cap() * xpPerLevel();
			int after = Math.min(maxXp, before + amount);
			map.put(key, after);
			vars.CopyLevels = join(map);
			vars.syncPlayerVariables(entity);
			leveled[0] = levelForXp(after) > beforeLvl;
		});
		return leveled[0];
	}

	/** The stored active technique, or an empty string when none is set. */
	public static String activeTech(Entity entity) {
		return entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(vars -> vars.ActiveTech == null ? "" : vars.ActiveTech)
				.orElse("");
	}

	/** Stores the active copy, resolved to the library's canonical technique name when recognized. */
	public static void setActiveTech(Entity entity, String technique) {
		String canon = AbilityTable.matchTechnique(technique);
		String value = canon != null ? canon : technique;
		entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			if (!value.equals(vars.ActiveTech)) {
				vars.ActiveTech = value;
				vars.syncPlayerVariables(entity);
			}
		});
	}

	/** Sets {@code technique} to exactly {@code lvl}, capped. */
	public static void setLevel(Entity entity, String technique, int lvl) {
		String key = AbilityTable.normalize(technique);
		// Stores exactly the level's threshold, so any partial progress is discarded. lvl is
		// clamped to 0..cap first.
		int xp = Math.max(0, Math.min(cap(), lvl)) * xpPerLevel();
		entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			Map<String, Integer> map = parse(vars.CopyLevels);
			map.put(key, xp);
			vars.CopyLevels = join(map);
			vars.syncPlayerVariables(entity);
		});
	}

	// -------------------- internals --------------------

	private static String raw(Entity entity) {
		return entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(vars -> vars.CopyLevels == null ? "" : vars.CopyLevels)
				.orElse("");
	}

	private static Map<String, Integer> parse(String csv) {
		Map<String, Integer> map = new LinkedHashMap<>();
		if (csv == null || csv.isBlank()) return map;
		for (String entry : csv.split(",")) {
			String[] kv = entry.split(":");
			// Entries that are not a single key:value pair are skipped, and non-numeric values are
			// dropped. A repeated key keeps its last value.
			if (kv.length != 2) continue;
			try {
				map.put(kv[0].trim(), Integer.parseInt(kv[1].trim()));
			} catch (NumberFormatException ignored) {}
		}
		return map;
	}

	private static String join(Map<String, Integer> map) {
		StringBuilder sb = new StringBuilder();
		map.forEach((k, v) -> {
			// Totals of zero or below are left out, so setting a level of 0 removes the entry
			// entirely.
			if (v > 0) {
				if (sb.length() > 0) sb.append(',');
				sb.append(k).append(':').append(v);
			}
		});
		return sb.toString();
	}
}
