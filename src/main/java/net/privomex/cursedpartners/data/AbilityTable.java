package net.privomex.cursedpartners.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.privomex.cursedpartners.CursedPartnersMod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Curated ability id → {name, technique} database.
 *
 * IDs are the raw integers stored in CursedFate's per-slot ability fields.
 * Any id that's missing renders as "ID 123".
 *
 * Other CursedFate addon mods can register extra abilities by dropping a file at
 * {@code config/cursedpartners/ability_table.json}:
 * <pre>{ "abilities": [ { "id": 200, "name": "Domain X", "technique": "Mantle Technique" } ] }</pre>
 * The overlay merges over (and overrides) the built-in table on each load.
 */
public final class AbilityTable {

    private AbilityTable() {}

    /** rows: {@code {technique, id, name}} */
    private static final Object[][] SEED = {
        {"LimitLess", 1, "Lapse Blue"}, {"LimitLess", 2, "Infinity"}, {"LimitLess", 3, "Reversal Red"},
        {"LimitLess", 4, "Hollow Purple"}, {"LimitLess", 5, "Maximum Output"}, {"LimitLess", 6, "Infinite Void"},
        {"Shrine", 26, "Dismantle"}, {"Shrine", 27, "Cleave"}, {"Shrine", 28, "Spiderweb"},
        {"Shrine", 29, "Divine Flame"}, {"Shrine", 30, "Cleave Rush"}, {"Shrine", 31, "Malevolent Shrine"},
        {"WoggieBoggie", 32, "Clap"}, {"WoggieBoggie", 33, "Block Clap"}, {"WoggieBoggie", 34, "Swap"},
        {"WoggieBoggie", 35, "Faint Clap"}, {"WoggieBoggie", 36, "Pebble Throw"}, {"WoggieBoggie", 37, "Clap Downslam"},
        {"PrivatePureLoveTrain", 38, "Pachinko Ball"}, {"PrivatePureLoveTrain", 39, "Shutter Doors"},
        {"PrivatePureLoveTrain", 40, "Container Slam"}, {"PrivatePureLoveTrain", 41, "Rough Energy Barrage"},
        {"PrivatePureLoveTrain", 42, "Energy Punch"}, {"PrivatePureLoveTrain", 43, "Idle Death Gamble"},
        {"Puppet Manipulation", 44, "Transfer"}, {"Puppet Manipulation", 45, "Ultra Spin"},
        {"Puppet Manipulation", 46, "Ultra Shield"}, {"Puppet Manipulation", 47, "Boost On"},
        {"Puppet Manipulation", 48, "Ultra Cannon"}, {"Puppet Manipulation", 49, "Ultimate Cannon"},
        {"Vessel", 50, "Takeover"},
        {"Cursed Partners", 51, "Rika"}, {"Cursed Partners", 52, "Rika Downslam"},
        {"Cursed Partners", 53, "Copy"}, {"Cursed Partners", 54, "Energy Blast"},
        {"Cursed Partners", 56, "Authentic Mutual Love"},
        {"Heavenly Restriction", 57, "Immense Punch"}, {"Heavenly Restriction", 58, "Blood Slices"},
        {"Heavenly Restriction", 59, "Quick Slash"}, {"Heavenly Restriction", 60, "Blitz"},
        {"Heavenly Restriction", 61, "Backslash Uppercut"}, {"Heavenly Restriction", 62, "Cuts of a Thousand Miles"},
        {"Heavenly Restriction", 63, "Leaping Crush"}, {"Heavenly Restriction", 64, "Killing Slash"},
        {"Heavenly Restriction", 65, "Heavy Endurance"}, {"Heavenly Restriction", 66, "Surprise Attack"},
        {"Heavenly Restriction", 67, "Slash Run"}, {"Heavenly Restriction", 68, "Divine Slashes"},
        {"Star Rage", 69, "Garuda"}, {"Star Rage", 70, "Garuda Orbit"}, {"Star Rage", 71, "Saturn"},
        {"Star Rage", 72, "Jupiter"},
        {"Star Rage", 74, "Event Horizon"},
        {"Disaster Flames", 75, "Ember Insects"}, {"Disaster Flames", 76, "Molten Ground"},
        {"Disaster Flames", 77, "Eruption"}, {"Disaster Flames", 78, "Lava Palm"},
        {"Disaster Flames", 79, "Maximum Output"}, {"Disaster Flames", 80, "Coffin of the Iron Mountain"},
        {"Soul Shrine", 81, "Soul Punch"}, {"Soul Shrine", 82, "Dismantling Scissors"},
        {"Soul Shrine", 83, "Severed"}, {"Soul Shrine", 84, "Surprise Cut"},
        {"Soul Shrine", 85, "Murderous Intent"}, {"Soul Shrine", 86, "Domain Expansion"},
        {"Blood Manipulation", 87, "Blood Meteorite"}, {"Blood Manipulation", 88, "Slicing Exorcism"},
        {"Blood Manipulation", 89, "Supernova"}, {"Blood Manipulation", 90, "Convergence"},
        {"Blood Manipulation", 91, "Flowing Red Scale"}, {"Blood Manipulation", 92, "Piercing Blood"},
        {"Blood Manipulation", 93, "Crimson Blood"}, {"Blood Manipulation", 94, "Cursed Inventory"},
        {"Calamitous Shrine", 95, "120% Dismantle"}, {"Calamitous Shrine", 96, "Maximum Cleave"},
        {"Calamitous Shrine", 97, "Enhanced Spiderweb"}, {"Calamitous Shrine", 98, "True Divine Flame"},
        {"Calamitous Shrine", 99, "Chant Mastery"}, {"Calamitous Shrine", 100, "Incomplete Malevolent Shrine"},
        {"Unsealed LimitLess", 101, "Unsealed Lapse Blue"}, {"Unsealed LimitLess", 102, "Unsealed Infinity"},
        {"Unsealed LimitLess", 103, "Unsealed Reversal Red"}, {"Unsealed LimitLess", 104, "Unsealed Hollow Purple"},
        {"Unsealed LimitLess", 105, "Unsealed Max Output"}, {"Unsealed LimitLess", 106, "Unsealed Stun"},
        {"Idle Transfiguration", 107, "Soul Expel"}, {"Idle Transfiguration", 108, "Transfigure"},
        {"Idle Transfiguration", 109, "Body Slam"}, {"Idle Transfiguration", 110, "Merging"},
        {"Idle Transfiguration", 111, "Idle Death Gamble"}, {"Idle Transfiguration", 112, "Domain Expansion"},
    };

    /**
     * Read on every reload(). When it is missing, a template is written in its place.
     */
    private static final Path OVERLAY_PATH =
            FMLPaths.CONFIGDIR.get().resolve("cursedpartners").resolve("ability_table.json");

    /** id → {name, technique} */
    private static volatile Map<Integer, String[]> abilityInfo = Collections.emptyMap();
    /** technique → ordered list of ability ids (table order) */
    private static volatile Map<String, int[]> techniqueToIds = Collections.emptyMap();
    /** normalized(technique) → canonical technique name, so any reasonable spelling
     *  of e.g. "Star Rage" ({@code StarRage}, {@code star_rage}, …) maps back to the
     *  exact CursedFate name. */
    private static volatile Map<String, String> looseToCanonical = Collections.emptyMap();

    /**
     * Returns the map from the most recent reload(). A caller holding it keeps that snapshot after
     * later reloads. It is empty until reload() has run, so names fall back to "ID n" until then.
     */
    public static Map<Integer, String[]> abilityInfo() { return abilityInfo; }

    public static Map<String, int[]> techniqueToIds() { return techniqueToIds; }

    /** Lowercase + strip everything that isn't a letter/digit, for loose name matching. */
    public static String normalize(String s) {
        // Only ASCII letters and digits survive, so "Star Rage", "star_rage" and "StarRage" all
        // become "starrage". Non-ASCII letters are dropped entirely. Null becomes "".
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
    }

    /** Canonical technique name for a loose spelling, or null if unknown. */
    public static String matchTechnique(String technique) {
        // Only matches technique names present in the current table. Returns null for anything
        // else, including null or blank input.
        return looseToCanonical.get(normalize(technique));
    }

    /** Curated copy-id list for a technique matched loosely (any spelling/case/spacing).
     *  Returns empty if the technique is unknown. */
    public static int[] idsForTechniqueLoose(String technique) {
        String canon = matchTechnique(technique);
        // An unknown technique yields a fresh empty array rather than null.
        return canon == null ? new int[0] : techniqueToIds.getOrDefault(canon, new int[0]);
    }

    /** Techniques that cannot be copied at all (all their ability ids are excluded). */
    private static final Set<String> BLOCKED_TECHNIQUES =
            Set.of("Puppet Manipulation");

    /** True if {@code technique} is blocked from copying. */
    public static boolean isBlockedTechnique(String technique) {
        // Exact, case-sensitive match, unlike matchTechnique(). A loose spelling is not treated as
        // blocked.
        return technique != null && BLOCKED_TECHNIQUES.contains(technique);
    }

    /** True if ability {@code id} belongs to a blocked technique and must never be copied. */
    public static boolean isBlockedId(int id) {
        // Unknown ids map to technique "", so they are never reported as blocked.
        return isBlockedTechnique(techniqueOf(id));
    }

    /** {name, technique} or null if unknown. */
    public static String[] info(int id) { return abilityInfo.get(id); }

    /** Display name for an id, or a generic fallback. */
    public static String abilityName(int id) {
        String[] info = abilityInfo.get(id);
        return info != null ? info[0] : "ID " + id;
    }

    /** Technique name for an id, or "" if unknown. */
    public static String techniqueOf(int id) {
        String[] info = abilityInfo.get(id);
        return info != null ? info[1] : "";
    }

    /** Ordered ability ids for a technique (exact name). */
    public static int[] idsForTechnique(String technique) {
        return techniqueToIds.getOrDefault(technique, new int[0]);
    }

    /** Index of ability id within its technique list, or -1 if not found. */
    public static int indexInTechnique(int id) {
        // The position comes from table order: seed row order first, then overlay additions.
        // Reordering rows in SEED changes these indexes. Returns -1 for unknown ids.
        int[] ids = idsForTechnique(techniqueOf(id));
        for (int i = 0; i < ids.length; i++)
            if (ids[i] == id) return i;
        return -1;
    }

    /** Number of known abilities in an id's technique, or 0 if technique unknown. */
    public static int techniqueSize(int id) {
        return idsForTechnique(techniqueOf(id)).length;
    }

    /** Rebuild the table from seed + overlay. */
    public static synchronized void reload() {
        Map<Integer, String[]> info = new LinkedHashMap<>();
        Map<String, List<Integer>> techLists = new LinkedHashMap<>();
        // Seed goes in before the overlay, so an overlay entry with an existing id replaces that
        // id's name and technique.
        for (Object[] row : SEED) put(info, techLists, (String) row[0], (Integer) row[1], (String) row[2]);
        loadOverlay(info, techLists);

        Map<String, int[]> tech = new LinkedHashMap<>();
        Map<String, String> loose = new LinkedHashMap<>();
        techLists.forEach((t, ids) -> {
            // The list order, and so the index order, is preserved in the array.
            tech.put(t, ids.stream().mapToInt(Integer::intValue).toArray());
            // If two techniques normalize to the same key, the later one in table order wins the
            // loose lookup.
            loose.put(normalize(t), t);
        });
        abilityInfo = Collections.unmodifiableMap(info);
        techniqueToIds = Collections.unmodifiableMap(tech);
        looseToCanonical = Collections.unmodifiableMap(loose);
    }

    private static void put(Map<Integer, String[]> info, Map<String, List<Integer>> techLists,
                            String technique, int id, String name) {
        String[] old = info.put(id, new String[]{name, technique});
        // An id registered again under another technique leaves the old technique's list.
        if (old != null && !old[1].equals(technique)) techLists.get(old[1]).remove((Integer) id);
        List<Integer> list = techLists.computeIfAbsent(technique, k -> new ArrayList<>());
        // The contains check keeps an id from appearing twice in one technique's list when it is
        // registered again.
        if (!list.contains(id)) list.add(id);
    }

    private static void loadOverlay(Map<Integer, String[]> info, Map<String, List<Integer>> techLists) {
        try {
            // The template is not parsed on this call. Its example entry (id 200, "Example
            // Technique") is registered from the next reload onward, like any other entry.
            if (!Files.exists(OVERLAY_PATH)) {
                writeTemplate();
                return;
            }
            JsonElement root = JsonParser.parseString(Files.readString(OVERLAY_PATH));
            // A non-object root or a missing "abilities" array leaves only the seed, without a log
            // line.
            if (!root.isJsonObject()) return;
            JsonArray entries = root.getAsJsonObject().getAsJsonArray("abilities");
            if (entries == null) return;
            for (JsonElement el : entries) {
                // A non-object element, or a non-numeric id, throws and stops the rest of the
                // overlay. Entries already added are kept and still published by reload().
                JsonObject o = el.getAsJsonObject();
                if (!o.has("id") || !o.has("technique")) continue;
                int id = o.get("id").getAsInt();
                String technique = o.get("technique").getAsString();
                // Missing names use the same "ID n" form as abilityName().
                String name = o.has("name") ? o.get("name").getAsString() : "ID " + id;
                put(info, techLists, technique, id, name);
            }
            // Counts the raw array size, including entries skipped for lacking id or technique.
            CursedPartnersMod.LOGGER.info("[CursedPartners] Loaded ability_table.json overlay ({} entries).", entries.size());
        } catch (Exception e) {
            CursedPartnersMod.LOGGER.warn("[CursedPartners] Failed to read ability_table.json overlay: {}", e.getMessage());
        }
    }

    /**
     * Failure is only logged. The file stays absent, so each reload tries to write it again.
     */
    private static void writeTemplate() {
        try {
            Files.createDirectories(OVERLAY_PATH.getParent());
            String template = "{\n"
                    + "  \"_comment\": \"Add abilities from OTHER CursedFate addon mods here. Each entry adds/overrides an id.\",\n"
                    + "  \"_format\": \"{ \\\"technique\\\": \\\"<name as in CursedFate's Technique field>\\\", \\\"id\\\": <copy id>, \\\"name\\\": \\\"<display>\\\" }\",\n"
                    + "  \"abilities\": [\n"
                    + "    { \"technique\": \"Example Technique\", \"id\": 200, \"name\": \"Example Ability\" }\n"
                    + "  ]\n"
                    + "}\n";
            Files.writeString(OVERLAY_PATH, template);
            CursedPartnersMod.LOGGER.info("[CursedPartners] Wrote ability_table.json template to {}", OVERLAY_PATH);
        } catch (Exception e) {
            CursedPartnersMod.LOGGER.warn("[CursedPartners] Failed to write ability_table.json template: {}", e.getMessage());
        }
    }
}
