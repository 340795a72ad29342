// Stand-in for Minecraft's OwnableEntity: a mob with an owner.
package net.minecraft.world.entity;

public interface OwnableEntity {
	/** The owner, or null. */
	LivingEntity m_269323_();
}
