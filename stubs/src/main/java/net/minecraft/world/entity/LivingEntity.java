// Stand-in for Minecraft's LivingEntity: has a max health and can die, which posts LivingDeathEvent.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
	private final float maxHealth;

	protected LivingEntity(EntityType<?> type, Level level, float maxHealth) {
		super(type, level);
		this.maxHealth = maxHealth;
	}

	/** The max health. */
	public float m_21233_() { return maxHealth; }

	/** Dies from the source: the event is posted, then the entity leaves its level. */
	public void die(DamageSource source) {
		MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
		invalidateCaps();
		m_9236_().removeEntity(this);
	}
}
