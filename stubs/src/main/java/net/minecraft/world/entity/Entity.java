// Stand-in for Minecraft's Entity: id, UUID, level, type, name, Forge's persistent data and the
// capabilities attached through AttachCapabilitiesEvent when it is made. It joins its level.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements ICapabilityProvider {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	private int id = NEXT_ID.getAndIncrement();
	private UUID uuid = UUID.randomUUID();
	private final EntityType<?> type;
	private Level level;
	private final Map<ResourceLocation, ICapabilityProvider> capabilities;
	private boolean capabilitiesValid = true;
	private CompoundTag persistentData = new CompoundTag();

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(this);
		MinecraftForge.EVENT_BUS.post(event);
		capabilities = event.getCapabilities();
		level.addFreshEntity(this);
	}

	/** The entity id, shared by the server entity and its client copy. */
	public int m_19879_() { return id; }

	public void setId(int id) {
		level.removeEntity(this);
		this.id = id;
		level.addFreshEntity(this);
	}

	/** The UUID. */
	public UUID m_20148_() { return uuid; }

	public void setUUID(UUID uuid) { this.uuid = uuid; }

	/** The level it is in. */
	public Level m_9236_() { return level; }

	public void setLevel(Level level) {
		this.level.removeEntity(this);
		this.level = level;
		level.addFreshEntity(this);
	}

	/** The server, or null on the client. */
	public MinecraftServer m_20194_() {
		return level instanceof ServerLevel server ? server.getServer() : null;
	}

	/** The entity's type. */
	public EntityType<?> m_6095_() { return type; }

	/** The display name. */
	public Component m_7755_() { return Component.m_237113_(type.name().path()); }

	public CompoundTag getPersistentData() { return persistentData; }

	/** Makes the capabilities of a dead or removed entity readable again. */
	public void revive() { capabilitiesValid = true; }

	/** Death or removal leaves the capabilities unreadable until revive(). */
	public void invalidateCaps() { capabilitiesValid = false; }

	@Override
	public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
		if (!capabilitiesValid) return LazyOptional.empty();
		for (ICapabilityProvider provider : capabilities.values()) {
			LazyOptional<T> found = provider.getCapability(cap, side);
			if (found.isPresent()) return found;
		}
		return LazyOptional.empty();
	}

	/** The saved form: each serializable capability under its key, and the persistent data. */
	public CompoundTag saveWithCaps() {
		CompoundTag caps = new CompoundTag();
		capabilities.forEach((key, provider) -> {
			if (provider instanceof ICapabilitySerializable<?> s && s.serializeNBT() instanceof CompoundTag tag)
				caps.m_128365_(key.toString(), tag);
		});
		CompoundTag saved = new CompoundTag();
		saved.m_128365_("ForgeCaps", caps);
		saved.m_128365_("ForgeData", persistentData);
		return saved;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void loadWithCaps(CompoundTag saved) {
		CompoundTag caps = saved.m_128469_("ForgeCaps");
		capabilities.forEach((key, provider) -> {
			if (provider instanceof ICapabilitySerializable s && caps.m_128441_(key.toString()))
				s.deserializeNBT(caps.m_128469_(key.toString()));
		});
		persistentData = saved.m_128469_("ForgeData");
	}
}
