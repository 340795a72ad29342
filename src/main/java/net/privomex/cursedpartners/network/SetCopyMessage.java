package net.privomex.cursedpartners.network;

import com.renmedor.cursedpartnersunleashed.AbilityCopyGetter;

import cursedfate.network.CursedfateModVariables;

import java.util.function.Supplier;

import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: load a learned copy as the active copy.
 *
 * Besides the capability's CopyId, this also switches the technique being
 * leveled and tells the other mod which ability the player is using.
 */
public class SetCopyMessage {
    private final int copyId;

    public SetCopyMessage(int copyId) {
        this.copyId = copyId;
    }

    public SetCopyMessage(FriendlyByteBuf buffer) {
        this.copyId = buffer.readInt();
    }

    public static void encode(SetCopyMessage msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.copyId);
    }

    public static void handle(SetCopyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Ids must lie in 1 to 999. 0 means no copy loaded and is never a valid target.
            if (player == null || msg.copyId <= 0 || msg.copyId > 999) return;
            if (!KnownCopiesHelper.has(player, msg.copyId)) return; // anti-cheat
            // The unlock check runs before the technique check, so a player with another technique
            // can still get this lock message.
            if (!CopyLevelHelper.isUnlocked(player, msg.copyId)) {
                String tech = AbilityTable.techniqueOf(msg.copyId);
                player.m_5661_(Component.m_237113_("§c" + AbilityTable.abilityName(msg.copyId)
                        + " §7unlocks at §e" + tech + " §7copy level §e"
                        + CopyLevelHelper.unlockLevel(msg.copyId)), true);
                // A locked copy changes nothing: CopyId, the active tech and the other mod's state
                // all stay as they were.
                return;
            }

            player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cap -> {
                // Only Cursed Partners players use CopyId; leave other
                // techniques untouched.
                if (!"Cursed Partners".equals(cap.Technique)) return;
                // CopyId, the active tech and the other mod's state are only ever changed
                // together, and only for Cursed Partners players.
                cap.CopyId = msg.copyId;
                cap.syncPlayerVariables(player);
                // Switching copies also switches the technique being leveled.
                CopyLevelHelper.setActiveTech(player, AbilityTable.techniqueOf(msg.copyId));
                // Tell the other mod which ability this player is using.
                AbilityCopyGetter.set(player.m_20148_(), msg.copyId);
                player.m_5661_(Component.m_237113_("Loaded copy: ").m_7220_(Component.m_237113_(
                        AbilityTable.abilityName(msg.copyId)
                ).m_130938_(s -> s.m_131140_(ChatFormatting.LIGHT_PURPLE).m_131136_(true))), true);
            });
        });
        context.setPacketHandled(true);
    }
}
