// Stand-in for the cursedfate mod's copy procedure: the caster's Rika target, if its technique is
// one the mod copies itself, lends its slot-1 ability as the caster's CopyId.
package cursedfate.procedures;

import java.util.Set;
import java.util.UUID;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CopyProcedure {
	private static final Set<String> COPIED_HERE = Set.of("LimitLess", "Shrine", "WoggieBoggie", "PrivatePureLoveTrain",
			"Puppet Manipulation", "Vessel", "Star Rage", "Disaster Flames", "Blood Manipulation");

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || !(world instanceof ServerLevel level)) return;
		CursedfateModVariables.PlayerVariables vars = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY)
				.orElse(null);
		if (vars == null || vars.RikaTargetUUID.isEmpty()) return;
		Entity target;
		try {
			target = level.m_8791_(UUID.fromString(vars.RikaTargetUUID));
		} catch (IllegalArgumentException e) {
			return;
		}
		if (target == null) return;
		target.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(t -> {
			if (!COPIED_HERE.contains(t.Technique)) return;
			vars.CopyId = t.AbilityNum1;
			vars.syncPlayerVariables(entity);
		});
	}
}
