// Stand-in for Minecraft's DamageSource: what hit (direct) and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
	private final Entity direct;
	private final Entity causing;

	public DamageSource(Entity direct, Entity causing) {
		this.direct = direct;
		this.causing = causing;
	}

	/** The entity that dealt the damage directly (an arrow, a wolf, a player). */
	public Entity m_7640_() { return direct; }

	/** The entity responsible for it. */
	public Entity m_7639_() { return causing; }
}
