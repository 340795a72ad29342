// Stand-in for the cursedfate mod's ability cast: registers the cast's damage values.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilitysProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) return;
		DamageValuesRegisterProcedure.execute(world, entity);
	}
}
