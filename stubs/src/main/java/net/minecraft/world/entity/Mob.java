// Stand-in for Minecraft's Mob: any living mob of a given type and max health.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
	public Mob(EntityType<?> type, Level level, float maxHealth) {
		super(type, level, maxHealth);
	}
}
