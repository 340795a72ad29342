// Stand-in for the cursedfate mod's damage registration: the damage boost follows Innate Mastery.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DamageValuesRegisterProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) return;
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
			vars.InnateDamageBoost = vars.InnateMastery;
			vars.syncPlayerVariables(entity);
		});
	}
}
