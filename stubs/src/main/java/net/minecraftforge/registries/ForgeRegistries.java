// Stand-in for Forge's registries: only the entity type registry, keyed by each type's name.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
	public static final EntityTypes ENTITY_TYPES = new EntityTypes();

	public static class EntityTypes {
		public ResourceLocation getKey(EntityType<?> type) {
			return type == null ? null : type.name();
		}
	}
}
