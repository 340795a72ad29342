/*
 * Reads the mod's unlock settings from a TOML file into public static fields and an
 * insertion-ordered map of per-mob entries, which the rest of the mod reads after load() has run.
 * When the file is absent, load() fills everything from built-in defaults and then writes those
 * values out as a commented TOML file. When the file exists, parse() replaces the map and fields
 * from it. Any exception while reading or parsing is logged and the built-in defaults are restored
 * in its place.
 */
package net.privomex.cursedpartners.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.privomex.cursedpartners.CursedPartnersMod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Loads config/cursedpartners/unlocks.toml.
 *
 * Controls:
 *  - How much Innate Mastery is required to OPEN the Copy menu.
 *  - How much Innate Mastery is required to use the slot-preset panel inside the Copy menu.
 *  - Copied-technique leveling.
 *  - Per-entry mob/boss → CursedFate technique mapping.
 */
public final class UnlockConfig {

    private UnlockConfig() {}

    /**
     * Resolved once when the class initializes, under a cursedpartners subfolder of the Forge
     * config directory; writeDefaults() creates that folder if it is missing.
     */
    private static final Path CONFIG_PATH =
            FMLPaths.CONFIGDIR.get().resolve("cursedpartners").resolve("unlocks.toml");

    // ── Global mastery requirements ───────────────────────────────────────

    public static final int DEFAULT_MENU_MASTERY  = 25;
    public static final int DEFAULT_SLOTS_MASTERY = 45;

    /**
     * These mutable fields start at their defaults and are overwritten on every load(), either
     * from the file or by loadDefaults(); readers see whatever the last load left.
     */
    public static int menuMastery  = DEFAULT_MENU_MASTERY;
    public static int slotsMastery = DEFAULT_SLOTS_MASTERY;

    /** Max level a COPIED technique can reach. Copied abilities scale with this like Innate Mastery. */
    public static final int DEFAULT_LEVEL_CAP = 100;
    public static int levelCap = DEFAULT_LEVEL_CAP;

    /** XP needed per copied-technique level (CursedFate techniques use 100; same scale). */
    public static final int DEFAULT_XP_PER_LEVEL = 100;
    public static int xpPerLevel = DEFAULT_XP_PER_LEVEL;

    /** Every copied ability except each technique's final (ultimate/domain) is free; the ultimate unlocks at this copy level. 0 = no gating. */
    public static final int DEFAULT_ULTIMATE_UNLOCK_LEVEL = 50;
    public static int ultimateUnlockLevel = DEFAULT_ULTIMATE_UNLOCK_LEVEL;

    // ── Mob → Technique map ───────────────────────────────────────────────

    public static final class MobEntry {
        /**
         * One unlock rule; mobId is also the key it is stored under in MOB_ENTRIES, so a lookup by
         * entity id returns the rule for that mob.
         */
        public final String mobId;
        public final String technique;
        public final int requiredMastery;
        public final int requiredKills;

        public MobEntry(String mobId, String technique, int requiredMastery, int requiredKills) {
            this.mobId = mobId;
            this.technique = technique;
            this.requiredMastery = requiredMastery;
            this.requiredKills = requiredKills;
        }
    }

    /**
     * LinkedHashMap keeps file order or DEFAULT_ENTRIES order, which writeDefaults() reproduces
     * and getAllEntries() exposes; a repeated mob id replaces the value but keeps its first
     * position.
     */
    private static final Map<String, MobEntry> MOB_ENTRIES = new LinkedHashMap<>();

    /**
     * Returns null for a mob that has no entry.
     */
    public static MobEntry getEntry(String mobId) { return MOB_ENTRIES.get(mobId); }
    /**
     * Read-only view over the live map, not a copy, so it reflects later reloads; callers cannot
     * add or remove entries through it.
     */
    public static Collection<MobEntry> getAllEntries() { return Collections.unmodifiableCollection(MOB_ENTRIES.values()); }

    // ── Load ──────────────────────────────────────────────────────────────

    public static void load() {
        try {
            // Defaults are loaded before writing because writeDefaults() serializes the current
            // in-memory values rather than the constants.
            if (!Files.exists(CONFIG_PATH)) {
                loadDefaults();
                writeDefaults();
                return;
            }
            // try-with-resources closes the file config after parsing; nothing is saved back in
            // this branch, so an existing file is only read.
            try (CommentedFileConfig cfg = CommentedFileConfig.builder(CONFIG_PATH)
                    .sync()
                    .writingMode(WritingMode.REPLACE)
                    .build()) {
                cfg.load();
                parse(cfg);
            }
        } catch (Exception e) {
            // Covers both unreadable TOML and parse errors, such as a non-string mob_id failing
            // its cast; only the message is logged, not the stack trace.
            CursedPartnersMod.LOGGER.error("[CursedPartners] Failed to load unlocks.toml, using defaults: {}", e.getMessage());
            // Resets every field and the map, replacing any partial state parse() left after it
            // had already cleared the map.
            loadDefaults();
        }
    }

    @SuppressWarnings("unchecked")
    private static void parse(CommentedFileConfig cfg) {
        // Cleared first so entries removed from the file disappear on reload instead of lingering
        // from the previous load.
        MOB_ENTRIES.clear();

        // Missing keys fall back to the defaults, and values are taken as written with no range
        // check, except xpPerLevel.
        menuMastery  = cfg.getIntOrElse("mastery_requirements.menu_mastery",  DEFAULT_MENU_MASTERY);
        slotsMastery = cfg.getIntOrElse("mastery_requirements.slots_mastery", DEFAULT_SLOTS_MASTERY);
        levelCap        = cfg.getIntOrElse("leveling.level_cap", DEFAULT_LEVEL_CAP);
        // Clamped so it is never below 1; for example, xp_per_level = 0 or -5 both yield 1.
        xpPerLevel      = Math.max(1, cfg.getIntOrElse("leveling.xp_per_level", DEFAULT_XP_PER_LEVEL));
        ultimateUnlockLevel = cfg.getIntOrElse("leveling.ultimate_unlock_level", DEFAULT_ULTIMATE_UNLOCK_LEVEL);

        // A missing mob_unlocks array yields an empty list, which leaves the map empty rather than
        // falling back to the default entries.
        List<Config> list = cfg.getOrElse("mob_unlocks", Collections.emptyList());
        for (Config entry : list) {
            String mobId     = (String) entry.getOrElse("mob_id",         "");
            String technique = (String) entry.getOrElse("technique",      "");
            int min          = entry.getIntOrElse("required_mastery",     0);
            // Missing required_kills defaults to 1 and missing required_mastery to 0, matching the
            // meanings written in the file header.
            int kills        = entry.getIntOrElse("required_kills",       1);
            // Entries lacking either mob_id or technique are skipped silently.
            if (!mobId.isEmpty() && !technique.isEmpty())
                MOB_ENTRIES.put(mobId, new MobEntry(mobId, technique, min, kills));
        }
    }

    // ── Defaults ──────────────────────────────────────────────────────────

    // [mobId, technique, requiredMastery, requiredKills]
    private static final Object[][] DEFAULT_ENTRIES = {
        // Standard mobs/bosses
        {"minecraft:wither",      "Shrine",              50,  1},
        {"minecraft:enderman",    "WoggieBoggie",        25,  10},
        {"minecraft:witch",       "Blood Manipulation",  50,  3},
        {"minecraft:blaze",       "Star Rage",           75,  25},
        {"minecraft:magma_cube",  "Disaster Flames",     50,  10},
        {"minecraft:iron_golem",  "Heavenly Restriction",75,  10},
        {"minecraft:warden",      "Calamitous Shrine",   100, 1},

        // Cursed Fate custom bosses
        {"cursedfate:yuji_itadori",                  "Soul Shrine",        50, 1},
        {"cursedfate:shinjuku_showdown_sukunaa",     "Calamitous Shrine",  100, 1},
        {"cursedfate:shinjuku_showdown_gojoa",       "LimitLess",          100, 1},
    };

    /**
     * Rebuilds the map in DEFAULT_ENTRIES order and resets every scalar field; the casts rely on
     * each row being {String, String, Integer, Integer}.
     */
    private static void loadDefaults() {
        MOB_ENTRIES.clear();
        for (Object[] row : DEFAULT_ENTRIES)
            MOB_ENTRIES.put((String) row[0], new MobEntry((String) row[0], (String) row[1], (int) row[2], (int) row[3]));
        menuMastery  = DEFAULT_MENU_MASTERY;
        slotsMastery = DEFAULT_SLOTS_MASTERY;
        levelCap        = DEFAULT_LEVEL_CAP;
        xpPerLevel      = DEFAULT_XP_PER_LEVEL;
        ultimateUnlockLevel = DEFAULT_ULTIMATE_UNLOCK_LEVEL;
    }

    /**
     * Builds the whole TOML text in memory and writes it in one call, emitting the current field
     * values and one [[mob_unlocks]] table per map entry, using the same keys parse() reads back.
     */
    private static void writeDefaults() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            StringBuilder sb = new StringBuilder();
            sb.append("# Cursed Partners — Copy Library config\n");
            sb.append("# mob_id          : entity registry name (e.g. minecraft:wither, modid:boss)\n");
            sb.append("# technique       : technique name as it appears in CursedFate's Technique field\n");
            sb.append("#                   (and in ability_table.json for addon-mod techniques)\n");
            sb.append("# required_mastery: Innate Mastery needed to unlock (0 = no requirement)\n");
            sb.append("# required_kills  : kills needed before unlock (1 = first kill)\n\n");

            sb.append("[mastery_requirements]\n");
            sb.append("  # Innate Mastery required to OPEN the Copy menu (press L)\n");
            sb.append("  menu_mastery = ").append(menuMastery).append("\n");
            sb.append("  # Innate Mastery required to use the slot-preset panel inside the Copy menu\n");
            sb.append("  slots_mastery = ").append(slotsMastery).append("\n\n");

            sb.append("[leveling]\n");
            sb.append("  # Max level a COPIED technique can reach (copied abilities scale with this, like Innate Mastery)\n");
            sb.append("  level_cap = ").append(levelCap).append("\n");
            sb.append("  # XP needed per copied-technique level. CursedFate techniques use 100 (earned by killing\n");
            sb.append("  # mobs with >=7 max health; ~5-12 XP per kill). A copied technique trains the same way:\n");
            sb.append("  # kills count toward whichever copied technique you currently have loaded/active.\n");
            sb.append("  xp_per_level = ").append(xpPerLevel).append("\n");
            sb.append("  # Every copied ability is usable as soon as the set is copied EXCEPT each technique's\n");
            sb.append("  # ultimate/domain (its final ability), which unlocks at this copy level. 0 = no gating.\n");
            sb.append("  ultimate_unlock_level = ").append(ultimateUnlockLevel).append("\n\n");

            for (MobEntry e : MOB_ENTRIES.values()) {
                sb.append("[[mob_unlocks]]\n");
                sb.append("  mob_id           = \"").append(e.mobId).append("\"\n");
                sb.append("  technique        = \"").append(e.technique).append("\"\n");
                sb.append("  required_mastery = ").append(e.requiredMastery).append("\n");
                sb.append("  required_kills   = ").append(e.requiredKills).append("\n\n");
            }

            // Files.writeString creates the file, or truncates an existing one, before writing.
            Files.writeString(CONFIG_PATH, sb.toString());
            CursedPartnersMod.LOGGER.info("[CursedPartners] Wrote default unlocks.toml to {}", CONFIG_PATH);
        } catch (Exception e) {
            // A write failure is only logged; the in-memory defaults that were already loaded stay
            // in effect.
            CursedPartnersMod.LOGGER.error("[CursedPartners] Failed to write unlocks.toml: {}", e.getMessage());
        }
    }
}
