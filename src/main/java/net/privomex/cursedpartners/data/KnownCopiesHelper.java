package net.privomex.cursedpartners.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * Read/write facade over {@link CopyLibraryVariables.PlayerVariables#KnownCopies},
 * the comma-separated list of recorded copy IDs.
 */
public final class KnownCopiesHelper {

	private KnownCopiesHelper() {}

	/** Records {@code copyId} if it is absent and not blocked. Returns true only when newly added. */
	public static boolean addIfAbsent(Entity entity, int copyId) {
		// Only ids from 1 to 999 are recorded. Blocked ids are never added.
		if (copyId <= 0 || copyId > 999 || AbilityTable.isBlockedId(copyId)) return false;
		boolean[] added = {false};
		entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			List<Integer> ids = parse(vars.KnownCopies);
			if (!ids.contains(copyId)) {
				ids.add(copyId);
				vars.KnownCopies = join(ids);
				vars.syncPlayerVariables(entity);
				added[0] = true;
			}
		});
		return added[0];
	}

	/** Removes {@code copyId}. Returns true only when it was present and removed. */
	public static boolean remove(Entity entity, int copyId) {
		boolean[] found = {false};
		entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			List<Integer> ids = parse(vars.KnownCopies);
			// Boxing makes this remove by value; a plain int would remove by index.
			if (ids.remove(Integer.valueOf(copyId))) {
				vars.KnownCopies = join(ids);
				vars.syncPlayerVariables(entity);
				found[0] = true;
			}
		});
		return found[0];
	}

	/** Strips every blocked id out of the stored list. No-op if none present. */
	public static void purgeBlocked(Entity entity) {
		entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			List<Integer> ids = parse(vars.KnownCopies);
			// removeIf reports whether anything changed, so an unchanged list causes no write and
			// no sync.
			if (ids.removeIf(AbilityTable::isBlockedId)) {
				vars.KnownCopies = join(ids);
				vars.syncPlayerVariables(entity);
			}
		});
	}

	/** Wipes the recorded Copy Library (CopyLevels untouched). Stored format is cleared to an empty string. */
	public static void reset(Entity entity) {
		entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			// Syncs even when the list was already empty.
			vars.KnownCopies = "";
			vars.syncPlayerVariables(entity);
		});
	}

	public static boolean has(Entity entity, int copyId) {
		return parse(getRaw(entity)).contains(copyId);
	}

	public static String getRaw(Entity entity) {
		return entity.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(vars -> vars.KnownCopies == null ? "" : vars.KnownCopies)
				.orElse("");
	}

	public static List<Integer> list(Entity entity) {
		return parse(getRaw(entity));
	}

	/** Parses a comma-separated id string into an ordered, de-duplicated list. Tolerant of whitespace and junk tokens. */
	public static List<Integer> parse(String csv) {
		List<Integer> out = new ArrayList<>();
		if (csv == null || csv.isBlank()) return out;
		// Keeps first-seen order while dropping duplicates, so "5, 3,5,x,-2" gives [5, 3].
		LinkedHashSet<Integer> seen = new LinkedHashSet<>();
		for (String s : csv.split(",")) {
			s = s.trim();
			if (s.isEmpty()) continue;
			try {
				int id = Integer.parseInt(s);
				// Zero and negative ids are dropped; ids above 999 are kept.
				if (id > 0) seen.add(id);
			} catch (NumberFormatException ignored) {}
		}
		out.addAll(seen);
		return out;
	}

	private static String join(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) sb.append(',');
			sb.append(ids.get(i));
		}
		return sb.toString();
	}
}
