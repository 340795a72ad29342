// Stand-in for Minecraft's EntityType: a kind of entity, known by its registry name.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public record EntityType<T extends Entity>(ResourceLocation name) {
	public static final EntityType<Entity> PLAYER = new EntityType<>(new ResourceLocation("minecraft", "player"));
}
