/*
 * Keeps three per-player strings (known copy ids, per-technique XP, active technique) in a Forge
 * capability attached to each non-fake Player. The provider persists them through NBT, and a sync
 * message sends a full snapshot to the owning client. KnownCopiesHelper and CopyLevelHelper change
 * the fields and then call syncPlayerVariables. The event handlers resync on login, respawn and
 * dimension change, and copy the data onto the new player entity when it is cloned. On the client,
 * received snapshots are handed to PartnerVarSync.
 */
package net.privomex.cursedpartners.data;

import java.util.function.Supplier;

import net.privomex.cursedpartners.CursedPartnersMod;
import net.privomex.cursedpartners.client.PartnerVarSync;
import net.privomex.cursedpartners.network.ConfigSyncMessage;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player capability for the Copy Library.
 *
 * Fields:
 *  - KnownCopies : comma-separated recorded copy IDs (1..999), e.g. "207,404,521".
 *  - CopyLevels  : comma-separated "Technique:XP" entries.
 *  - ActiveTech  : technique of the active copy.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class CopyLibraryVariables {
	/**
	 * Shared handle used by every helper; lookups on entities without the attached provider yield
	 * an empty optional, so reads fall back to defaults and writes are skipped.
	 */
	public static final Capability<CopyLibraryVariables.PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager
			.get(new CapabilityToken<PlayerVariables>() {});

	/**
	 * Runs on the MOD bus, per the class annotation, unlike the two nested handler classes.
	 */
	@SubscribeEvent
	public static void register(RegisterCapabilitiesEvent event) {
		event.register(PlayerVariables.class);
	}

	public static class PlayerVariables {
		public String KnownCopies = "";
		public String CopyLevels = "";
		/** Active copy's technique. Empty when none is set. */
		public String ActiveTech = "";
		/**
		 * Sends only when the entity is a ServerPlayer, so the helpers can call this after every
		 * write without checking sides. Each send carries all three fields plus the entity id, not
		 * just the changed one.
		 */
		public void syncPlayerVariables(Entity entity) {
			if (entity instanceof ServerPlayer serverPlayer) {
				CursedPartnersMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
						new CopyLibraryVariables.PlayerVariablesSyncMessage(this, entity.m_19879_()));
			}
		}

		public Tag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			nbt.m_128359_("KnownCopies", KnownCopies);
			nbt.m_128359_("CopyLevels", CopyLevels);
			nbt.m_128359_("ActiveTech", ActiveTech);
			return nbt;
		}

		/**
		 * A tag that is not a compound leaves the current values unchanged.
		 */
		public void readNBT(Tag tag) {
			if (tag instanceof CompoundTag nbt) {
				KnownCopies = nbt.m_128461_("KnownCopies");
				CopyLevels = nbt.m_128461_("CopyLevels");
				ActiveTech = nbt.m_128461_("ActiveTech");
			}
		}

		public void copyFrom(CopyLibraryVariables.PlayerVariables other) {
			KnownCopies = other.KnownCopies;
			CopyLevels = other.CopyLevels;
			ActiveTech = other.ActiveTech;
		}
	}

	/**
	 * When the capability is absent this returns a fresh detached instance, so changes made to it
	 * are neither stored nor synced.
	 */
	public static PlayerVariables get(Entity entity) {
		return entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
	}

	@Mod.EventBusSubscriber
	public static class EventHandlers {
		@SubscribeEvent
		public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
			// The purge uses the same side check as syncSelf and runs before it, so the first
			// snapshot the client gets already lacks blocked ids. purgeBlocked also syncs on its
			// own when it removes something.
			if (!event.getEntity().m_9236_().m_5776_())
				KnownCopiesHelper.purgeBlocked(event.getEntity());
			syncSelf(event.getEntity());
			// The config snapshot follows the variables sync and goes only to a ServerPlayer.
			if (event.getEntity() instanceof ServerPlayer player)
				CursedPartnersMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
						ConfigSyncMessage.current());
		}

		@SubscribeEvent
		public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
			syncSelf(event.getEntity());
		}

		@SubscribeEvent
		public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
			syncSelf(event.getEntity());
		}

		@SubscribeEvent
		public static void onClone(PlayerEvent.Clone event) {
			// The dead original's capabilities are invalidated, so it is revived first to let
			// get() reach its stored data rather than the empty fallback.
			event.getOriginal().revive();
			CopyLibraryVariables.PlayerVariables original = CopyLibraryVariables.get(event.getOriginal());
			event.getEntity().getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.ifPresent(clone -> clone.copyFrom(original));
		}

		private static void syncSelf(Player player) {
			if (!player.m_9236_().m_5776_())
				CopyLibraryVariables.get(player).syncPlayerVariables(player);
		}
	}

	@Mod.EventBusSubscriber
	public static class ProviderHandler {
		@SubscribeEvent
		public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
			// Fake players get no data, so get() hands them throwaway instances.
			if (event.getObject() instanceof Player && !(event.getObject() instanceof FakePlayer))
				event.addCapability(new ResourceLocation("cursedpartners", "player_variables"),
						new CopyLibraryVariables.PlayerVariablesProvider());
		}
	}

	private static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
		/**
		 * The provider owns exactly one instance per player; the LazyOptional always hands out
		 * that same object, and NBT load and save work on it.
		 */
		private final CopyLibraryVariables.PlayerVariables playerVariables = new CopyLibraryVariables.PlayerVariables();
		private final LazyOptional<CopyLibraryVariables.PlayerVariables> instance = LazyOptional
				.of(() -> playerVariables);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			return cap == CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public Tag serializeNBT() {
			return playerVariables.writeNBT();
		}

		@Override
		public void deserializeNBT(Tag nbt) {
			playerVariables.readNBT(nbt);
		}
	}

	public static class PlayerVariablesSyncMessage {
		private final int target;
		private final PlayerVariables data;

		/**
		 * The read order (compound, then int) must mirror buffer(); swapping either side corrupts
		 * decoding.
		 */
		public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
			this.data = new PlayerVariables();
			this.data.readNBT(buffer.m_130260_());
			this.target = buffer.readInt();
		}

		public PlayerVariablesSyncMessage(PlayerVariables data, int entityId) {
			this.data = data;
			this.target = entityId;
		}

		public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
			buffer.m_130079_((CompoundTag) message.data.writeNBT());
			buffer.writeInt(message.target);
		}

		public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> ctxSupplier) {
			NetworkEvent.Context context = ctxSupplier.get();
			// The work is queued so it runs off the network thread. DistExecutor runs
			// PartnerVarSync only on the client, keeping that class from being touched on a
			// dedicated server.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
					() -> () -> PartnerVarSync.apply(message)));
			context.setPacketHandled(true);
		}

		public int target() {
			return target;
		}

		public PlayerVariables data() {
			return data;
		}
	}

	private CopyLibraryVariables() {}
}
