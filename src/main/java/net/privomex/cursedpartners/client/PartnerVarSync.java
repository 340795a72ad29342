/*
 * Looks up msg.target() in the local player's level and hands msg.data() to that entity's
 * capability copyFrom. The message is dropped when there is no local player, when the lookup
 * returns null, or when the entity lacks the capability.
 */
package net.privomex.cursedpartners.client;

import net.privomex.cursedpartners.data.CopyLibraryVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

// Applies a synced player-variables packet to the target entity's capability
// on the client.
public final class PartnerVarSync {
    private PartnerVarSync() {}

    public static void apply(CopyLibraryVariables.PlayerVariablesSyncMessage msg) {
        Player self = Minecraft.m_91087_().f_91074_;
        if (self == null) return;
        Entity e = self.m_9236_().m_6815_(msg.target());
        if (e == null) return;
        e.getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null)
         .ifPresent(cap -> cap.copyFrom(msg.data()));
    }
}
