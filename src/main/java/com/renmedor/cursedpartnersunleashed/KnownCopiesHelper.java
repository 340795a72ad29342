package com.renmedor.cursedpartnersunleashed;

import net.minecraft.world.entity.Entity;

/** Exposes an entity's known-copy ids in raw form. */
public final class KnownCopiesHelper {
    private KnownCopiesHelper() {}

    /**
     * Passes straight through to the data helper of the same name in the cursedpartners package.
     */
    public static String getRaw(Entity player) {
        return net.privomex.cursedpartners.data.KnownCopiesHelper.getRaw(player);
    }
}
