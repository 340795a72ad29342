package net.privomex.cursedpartners.network;

import cursedfate.network.CursedfateModVariables;

import java.util.function.Supplier;

import net.privomex.cursedpartners.data.AbilitySlots;
import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: forget (delete) a learned copy.
 *
 * The copy is removed from the known copies first; only if it was known
 * are the capability's references to it (loaded copy and ability slots)
 * cleared.
 */
public class ForgetCopyMessage {
    private final int copyId;

    public ForgetCopyMessage(int copyId) {
        this.copyId = copyId;
    }

    public ForgetCopyMessage(FriendlyByteBuf buffer) {
        this.copyId = buffer.readInt();
    }

    public static void encode(ForgetCopyMessage msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.copyId);
    }

    public static void handle(ForgetCopyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Ids of 0 or below are ignored, since 0 marks "no copy" in CopyId and in the slots.
            if (player == null || msg.copyId <= 0) return;

            // Remove from the known copies first; nothing to do if it wasn't known.
            if (!KnownCopiesHelper.remove(player, msg.copyId)) return;

            // Then clear any capability references (loaded copy + slots).
            player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cf -> {
                boolean changed = false;
                // CopyId is compared as an int, so it must hold the same whole-number id the
                // client sent.
                if ((int) cf.CopyId == msg.copyId) {
                    cf.CopyId = 0;
                    changed = true;
                }
                // Slots run 1 to 22, the same range SetAbilitySlotMessage accepts. Every slot
                // holding this id is cleared, not just the first one found.
                for (int slot = 1; slot <= AbilitySlots.SLOT_COUNT; slot++) {
                    if (AbilitySlots.get(cf, slot) == msg.copyId) {
                        AbilitySlots.set(cf, slot, 0);
                        changed = true;
                    }
                }
                // Syncs only if CopyId or at least one slot was actually cleared.
                if (changed) {
                    cf.syncPlayerVariables(player);
                }
            });
            // Sent even without a capability, because the copy was already removed from the known
            // copies above.
            player.m_5661_(Component.m_237113_("§7Forgot §d" + AbilityTable.abilityName(msg.copyId)), true);
        });
        context.setPacketHandled(true);
    }
}
