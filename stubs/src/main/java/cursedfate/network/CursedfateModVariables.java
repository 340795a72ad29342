// Stand-in for the cursedfate mod's player variables (a capability attached to every player) and
// world variables. Only the fields the cursedpartners mod reads and writes exist.
package cursedfate.network;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class CursedfateModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
			CapabilityManager.get(new CapabilityToken<PlayerVariables>() {});

	@SubscribeEvent
	public static void register(RegisterCapabilitiesEvent event) {
		event.register(PlayerVariables.class);
	}

	@Mod.EventBusSubscriber
	public static class Attach {
		@SubscribeEvent
		public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
			if (event.getObject() instanceof Player)
				event.addCapability(new ResourceLocation("cursedfate", "player_variables"), new Provider());
		}
	}

	private static class Provider implements ICapabilitySerializable<CompoundTag> {
		private final PlayerVariables variables = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> variables);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public CompoundTag serializeNBT() {
			return variables.writeNBT();
		}

		@Override
		public void deserializeNBT(CompoundTag tag) {
			variables.readNBT(tag);
		}
	}

	public static class PlayerVariables {
		public String Technique = "";
		public double InnateMastery, InnateMasteryXp, InnateDamageBoost;
		public double CopyId, CopyNumHeld;
		public String RikaTargetUUID = "";
		public boolean PresetSwich;
		public boolean holdability1, holdability2, holdability3, holdability4, holdability5, holdability6,
				holdability7, holdability8, holdability9, holdability10, holdability11;
		public double AbilityNum1, AbilityNum2, AbilityNum3, AbilityNum4, AbilityNum5, AbilityNum6, AbilityNum7,
				AbilityNum8, AbilityNum9, AbilityNum10, AbilityNum11, AbilityNum12, AbilityNum13, AbilityNum14,
				AbilityNum15, AbilityNum16, AbilityNum17, AbilityNum18, AbilityNum19, AbilityNum20, AbilityNum21,
				AbilityNum22;

		/** Copies these values to the player's client-side copy. */
		public void syncPlayerVariables(Entity entity) {
			// The cursedfate mod sends these values to the player's client in a network message.
			// This stub copies them straight into the client's player in the same process, and
			// only when that player's UUID matches the server player's.
			Minecraft mc = Minecraft.m_91087_();
			if (!(entity instanceof ServerPlayer) || mc == null || mc.f_91074_ == null
					|| !mc.f_91074_.m_20148_().equals(entity.m_20148_())) return;
			mc.f_91074_.getCapability(PLAYER_VARIABLES_CAPABILITY).ifPresent(client -> client.readNBT(writeNBT()));
		}

		/** Every field under its own name. */
		CompoundTag writeNBT() {
			CompoundTag tag = new CompoundTag();
			for (Field f : PlayerVariables.class.getFields()) {
				try {
					if (f.getType() == String.class) tag.m_128359_(f.getName(), (String) f.get(this));
					else if (f.getType() == double.class) tag.m_128347_(f.getName(), f.getDouble(this));
					else tag.m_128379_(f.getName(), f.getBoolean(this));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			return tag;
		}

		void readNBT(CompoundTag tag) {
			for (Field f : PlayerVariables.class.getFields()) {
				try {
					if (f.getType() == String.class) f.set(this, tag.m_128461_(f.getName()));
					else if (f.getType() == double.class) f.setDouble(this, tag.m_128459_(f.getName()));
					else f.setBoolean(this, tag.m_128471_(f.getName()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** World-wide variables, saved with the overworld. */
	public static class MapVariables extends SavedData {
		public double MasteryMultiplier = 1.0;

		public static MapVariables get(LevelAccessor world) {
			if (!(world instanceof ServerLevel level)) return CLIENT_COPY;
			return level.getServer().m_129783_().m_8895_().m_164861_(tag -> {
				MapVariables data = new MapVariables();
				data.MasteryMultiplier = tag.m_128459_("MasteryMultiplier");
				return data;
			}, MapVariables::new, "cursedfate_mapvars");
		}

		private static final MapVariables CLIENT_COPY = new MapVariables();

		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			tag.m_128347_("MasteryMultiplier", MasteryMultiplier);
			return tag;
		}
	}
}
