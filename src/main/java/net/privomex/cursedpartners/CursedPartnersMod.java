/*
 * Sets the mod up during construction: it loads the unlock config, reloads the ability table, adds
 * a common-setup listener on the mod bus and registers the instance on the Forge event bus. Common
 * setup then registers five message types on one shared channel, each with its encoder, decoder
 * and handler. Discriminators come from a static counter, so both sides must register the same
 * messages in the same order for the ids to match. The channel accepts a peer only when its
 * protocol string equals this side's.
 */
package net.privomex.cursedpartners;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyLibraryVariables;
import net.privomex.cursedpartners.network.ConfigSyncMessage;
import net.privomex.cursedpartners.network.ForgetCopyMessage;
import net.privomex.cursedpartners.network.SetAbilitySlotMessage;
import net.privomex.cursedpartners.network.SetCopyMessage;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Common entrypoint: loads the config + the copyable-ability table, registers
// the network messages, and exposes the PACKET_HANDLER channel.
@Mod("cursedpartners")
public class CursedPartnersMod {
    public static final String MODID = "cursedpartners";
    public static final Logger LOGGER = LogManager.getLogger(CursedPartnersMod.class);

    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both acceptance predicates compare against PROTOCOL_VERSION, so a connection is accepted
     * only when the other side reports exactly the same version string.
     */
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, MODID),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);
    /**
     * Next discriminator to hand out: each addNetworkMessage call uses the current value and then
     * increments it, so the first message gets 0, the second 1, and so on.
     */
    private static int messageID = 0;

    public CursedPartnersMod() {
        // Both loads run in the constructor, ahead of listener registration, so command and client
        // code reading UnlockConfig or AbilityTable later sees loaded data.
        UnlockConfig.load();
        AbilityTable.reload();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);

        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Registration is queued with enqueueWork because common setup may run off the main
        // thread. The queued block runs in the order written, so these five messages get
        // discriminators 0 through 4.
        event.enqueueWork(() -> {
            addNetworkMessage(CopyLibraryVariables.PlayerVariablesSyncMessage.class,
                    CopyLibraryVariables.PlayerVariablesSyncMessage::buffer,
                    CopyLibraryVariables.PlayerVariablesSyncMessage::new,
                    CopyLibraryVariables.PlayerVariablesSyncMessage::handler);
            addNetworkMessage(SetCopyMessage.class, SetCopyMessage::encode,
                    SetCopyMessage::new, SetCopyMessage::handle);
            addNetworkMessage(SetAbilitySlotMessage.class, SetAbilitySlotMessage::encode,
                    SetAbilitySlotMessage::new, SetAbilitySlotMessage::handle);
            addNetworkMessage(ForgetCopyMessage.class, ForgetCopyMessage::encode,
                    ForgetCopyMessage::new, ForgetCopyMessage::handle);
            addNetworkMessage(ConfigSyncMessage.class, ConfigSyncMessage::encode,
                    ConfigSyncMessage::new, ConfigSyncMessage::handle);
        });
    }

    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder,
                                              Function<FriendlyByteBuf, T> decoder,
                                              BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // The counter is read before it is incremented, so any later caller of this public method
        // gets ids after the five registered in commonSetup.
        PACKET_HANDLER.registerMessage(messageID, messageType, encoder, decoder, handler);
        messageID++;
    }
}
