/*
 * Handles a client request to put a learned copy into one of the player's numbered ability slots,
 * or to clear a slot with copyId 0. The request passes through checks in a fixed order: a sender
 * exists and the slot is in 1..SLOT_COUNT, the copy is known and unlocked, InnateMastery is at
 * least slotsMastery, and the technique is Cursed Partners. Any failed check drops the request
 * without a reply; only after all of them pass is the slot written and synced.
 */
package net.privomex.cursedpartners.network;

import cursedfate.network.CursedfateModVariables;

import java.util.function.Supplier;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.privomex.cursedpartners.data.AbilitySlots;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetAbilitySlotMessage {
    private final int slot;
    private final int copyId;

    public SetAbilitySlotMessage(int slot, int copyId) {
        this.slot = slot;
        this.copyId = copyId;
    }

    public SetAbilitySlotMessage(FriendlyByteBuf buffer) {
        this.slot = buffer.readInt();
        this.copyId = buffer.readInt();
    }

    public static void encode(SetAbilitySlotMessage msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.slot);
        buffer.writeInt(msg.copyId);
    }

    public static void handle(SetAbilitySlotMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || msg.slot < 1 || msg.slot > AbilitySlots.SLOT_COUNT) return;
            // Can't equip an ability you never learned, or one whose copy
            // has not reached its unlock level. 0 = empty slot is always
            // allowed.
            if (msg.copyId != 0 && (!KnownCopiesHelper.has(player, msg.copyId)
                    || !CopyLevelHelper.isUnlocked(player, msg.copyId))) return;
            // Server-side mastery gate for editing ability slots.
            boolean tooLow = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .map(cap -> cap.InnateMastery < UnlockConfig.slotsMastery).orElse(true);
            // A missing capability makes the map step empty, so orElse(true) treats that player as
            // below the mastery gate.
            if (tooLow) return;
            player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cap -> {
                // Only Cursed Partners players have slots to edit here.
                if (!"Cursed Partners".equals(cap.Technique)) return;
                AbilitySlots.set(cap, msg.slot, msg.copyId);
                // Syncing after the write pushes the changed slot to the client; otherwise the
                // client keeps showing the old slot contents.
                cap.syncPlayerVariables(player);
            });
        });
        context.setPacketHandled(true);
    }
}
