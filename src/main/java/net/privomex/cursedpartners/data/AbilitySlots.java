/*
 * Maps CursedFate's 22 numbered ability slots onto the player capability's AbilityNum fields and
 * converts a whole loadout to and from a comma-separated slot:id string. get() and set() share one
 * slot-to-field mapping, so a value written through set() reads back unchanged through get().
 * snapshot() and apply() build on them to save and restore presets.
 */
package net.privomex.cursedpartners.data;

import cursedfate.network.CursedfateModVariables;

/**
 * Helpers for the 22 CursedFate ability slots, plus CSV (de)serialization
 * of an ability preset.
 */
public final class AbilitySlots {

    public static final int SLOT_COUNT = 22;

    private AbilitySlots() {}

    /** Read the ability id for slot {@code slot} (1..22); slots 8-11 map to AbilityNum15-18 and 12-18 to AbilityNum8-14. */
    public static int get(CursedfateModVariables.PlayerVariables cap, int slot) {
        // The fields are doubles, so the cast truncates any fractional part; slots outside 1..22
        // read as 0, which snapshot() treats as empty.
        return switch (slot) {
            case 1 -> (int) cap.AbilityNum1;   case 2 -> (int) cap.AbilityNum2;
            case 3 -> (int) cap.AbilityNum3;   case 4 -> (int) cap.AbilityNum4;
            case 5 -> (int) cap.AbilityNum5;   case 6 -> (int) cap.AbilityNum6;
            case 7 -> (int) cap.AbilityNum7;   case 8 -> (int) cap.AbilityNum15;
            case 9 -> (int) cap.AbilityNum16;  case 10 -> (int) cap.AbilityNum17;
            case 11 -> (int) cap.AbilityNum18; case 12 -> (int) cap.AbilityNum8;
            case 13 -> (int) cap.AbilityNum9;  case 14 -> (int) cap.AbilityNum10;
            case 15 -> (int) cap.AbilityNum11; case 16 -> (int) cap.AbilityNum12;
            case 17 -> (int) cap.AbilityNum13; case 18 -> (int) cap.AbilityNum14;
            case 19 -> (int) cap.AbilityNum19; case 20 -> (int) cap.AbilityNum20;
            case 21 -> (int) cap.AbilityNum21; case 22 -> (int) cap.AbilityNum22;
            default -> 0;
        };
    }

    /** Write ability id for slot {@code slot} (1..22). */
    public static void set(CursedfateModVariables.PlayerVariables cap, int slot, int id) {
        // Converted once to the double the fields hold; the switch mirrors get()'s slot-to-field
        // mapping, and an out-of-range slot writes nothing.
        double v = id;
        switch (slot) {
            case 1 -> cap.AbilityNum1 = v;   case 2 -> cap.AbilityNum2 = v;
            case 3 -> cap.AbilityNum3 = v;   case 4 -> cap.AbilityNum4 = v;
            case 5 -> cap.AbilityNum5 = v;   case 6 -> cap.AbilityNum6 = v;
            case 7 -> cap.AbilityNum7 = v;   case 8 -> cap.AbilityNum15 = v;
            case 9 -> cap.AbilityNum16 = v;  case 10 -> cap.AbilityNum17 = v;
            case 11 -> cap.AbilityNum18 = v; case 12 -> cap.AbilityNum8 = v;
            case 13 -> cap.AbilityNum9 = v;  case 14 -> cap.AbilityNum10 = v;
            case 15 -> cap.AbilityNum11 = v; case 16 -> cap.AbilityNum12 = v;
            case 17 -> cap.AbilityNum13 = v; case 18 -> cap.AbilityNum14 = v;
            case 19 -> cap.AbilityNum19 = v; case 20 -> cap.AbilityNum20 = v;
            case 21 -> cap.AbilityNum21 = v; case 22 -> cap.AbilityNum22 = v;
            default -> {}
        }
    }

    /** Snapshot the 22 slots as {@code "slot:abilityId,..."} for non-empty slots only. */
    public static String snapshot(CursedfateModVariables.PlayerVariables cap) {
        StringBuilder sb = new StringBuilder();
        for (int s = 1; s <= SLOT_COUNT; s++) {
            int id = get(cap, s);
            // Only ids above 0 are kept, so empty slots are omitted; for example, slot 1 = 26 and
            // slot 3 = 27 with the rest 0 yields "1:26,3:27".
            if (id > 0) {
                // A comma goes before every pair after the first, so there is no trailing
                // separator.
                if (sb.length() > 0) sb.append(',');
                sb.append(s).append(':').append(id);
            }
        }
        return sb.toString();
    }

    /** Clear all slots then apply a {@code "slot:id,slot:id"} preset string. */
    public static void apply(CursedfateModVariables.PlayerVariables cap, String csv) {
        // Every slot is zeroed first, so slots absent from the preset end up empty, and a null or
        // blank string clears the whole loadout.
        for (int s = 1; s <= SLOT_COUNT; s++) set(cap, s, 0);
        if (csv == null || csv.isBlank()) return;
        for (String pair : csv.split(",")) {
            String[] kv = pair.split(":");
            // Pairs without exactly one colon, such as "5" or "1:2:3", are skipped; non-numeric
            // parts are dropped by the catch below, and later pairs for the same slot overwrite
            // earlier ones.
            if (kv.length != 2) continue;
            try {
                int slot = Integer.parseInt(kv[0].trim());
                int id = Integer.parseInt(kv[1].trim());
                // Slot numbers outside 1..22 are ignored, while the id itself is not
                // range-checked.
                if (slot >= 1 && slot <= SLOT_COUNT) set(cap, slot, id);
            } catch (NumberFormatException ignored) {}
        }
    }
}
