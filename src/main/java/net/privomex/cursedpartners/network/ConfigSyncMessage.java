/*
 * Mirrors the server's five leveling values to a client, where they overwrite the static fields of
 * UnlockConfig. The sender builds the message with current(), encode writes the values as ints,
 * the receiver rebuilds them with the buffer constructor, and handle copies them into
 * UnlockConfig. Encode and the buffer constructor must keep the same field order, since the ints
 * carry no tags.
 */
package net.privomex.cursedpartners.network;

import java.util.function.Supplier;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client mirror of the leveling config, so the client uses the
 * server's values instead of its own.
 */
public class ConfigSyncMessage {
    private final int levelCap;
    private final int xpPerLevel;
    private final int menuMastery;
    private final int slotsMastery;
    private final int ultimateUnlockLevel;

    public ConfigSyncMessage(int levelCap, int xpPerLevel, int menuMastery, int slotsMastery, int ultimateUnlockLevel) {
        this.levelCap = levelCap;
        this.xpPerLevel = xpPerLevel;
        this.menuMastery = menuMastery;
        this.slotsMastery = slotsMastery;
        this.ultimateUnlockLevel = ultimateUnlockLevel;
    }

    /**
     * Reads the five ints in exactly the order encode writes them. Swapping any two reads would
     * silently place one value in another field, for example xpPerLevel landing in levelCap.
     */
    public ConfigSyncMessage(FriendlyByteBuf buffer) {
        this.levelCap = buffer.readInt();
        this.xpPerLevel = buffer.readInt();
        this.menuMastery = buffer.readInt();
        this.slotsMastery = buffer.readInt();
        this.ultimateUnlockLevel = buffer.readInt();
    }

    /** Snapshot of the current config values. */
    public static ConfigSyncMessage current() {
        return new ConfigSyncMessage(
                UnlockConfig.levelCap,
                UnlockConfig.xpPerLevel,
                UnlockConfig.menuMastery,
                UnlockConfig.slotsMastery,
                UnlockConfig.ultimateUnlockLevel);
    }

    public static void encode(ConfigSyncMessage msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.levelCap);
        buffer.writeInt(msg.xpPerLevel);
        buffer.writeInt(msg.menuMastery);
        buffer.writeInt(msg.slotsMastery);
        buffer.writeInt(msg.ultimateUnlockLevel);
    }

    public static void handle(ConfigSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The writes run inside enqueueWork, so they happen on the game's main thread rather than
        // the network thread, where the rest of the game reads these static fields.
        context.enqueueWork(() -> {
            UnlockConfig.levelCap = msg.levelCap;
            UnlockConfig.xpPerLevel = msg.xpPerLevel;
            UnlockConfig.menuMastery = msg.menuMastery;
            UnlockConfig.slotsMastery = msg.slotsMastery;
            UnlockConfig.ultimateUnlockLevel = msg.ultimateUnlockLevel;
        });
        context.setPacketHandled(true);
    }
}
