// Stand-in for Minecraft's Level: a side's world and the entities in it.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public abstract class Level implements LevelAccessor {
	private final boolean clientSide;
	private final Map<Integer, Entity> entities = new LinkedHashMap<>();

	protected Level(boolean clientSide) {
		this.clientSide = clientSide;
	}

	@Override
	public boolean m_5776_() { return clientSide; }

	/** The entity with this id, or null. */
	public Entity m_6815_(int id) { return entities.get(id); }

	public void addFreshEntity(Entity entity) { entities.put(entity.m_19879_(), entity); }

	public void removeEntity(Entity entity) { entities.remove(entity.m_19879_(), entity); }

	public Collection<Entity> entities() { return entities.values(); }
}
