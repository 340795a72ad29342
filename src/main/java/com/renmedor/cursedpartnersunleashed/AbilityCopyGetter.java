/*
 * Keeps one double per player in a concurrent map keyed by UUID; get returns 0.0 for a null or
 * unknown player, and set silently ignores a null player.
 */
package com.renmedor.cursedpartnersunleashed;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Holds each player's currently-copied ability id. */
public final class AbilityCopyGetter {
    private static final Map<UUID, Double> ACTIVE = new ConcurrentHashMap<>();
    private AbilityCopyGetter() {}

    public static double get(UUID player) {
        return player == null ? 0.0 : ACTIVE.getOrDefault(player, 0.0);
    }

    public static void set(UUID player, double ability) {
        if (player != null) ACTIVE.put(player, ability);
    }
}
