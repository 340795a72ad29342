// Stand-in for Minecraft's TamableAnimal: a mob a player can own.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob implements OwnableEntity {
	private LivingEntity owner;

	public TamableAnimal(EntityType<?> type, Level level, float maxHealth) {
		super(type, level, maxHealth);
	}

	public void tame(LivingEntity owner) { this.owner = owner; }

	@Override
	public LivingEntity m_269323_() { return owner; }
}
