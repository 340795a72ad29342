// Stand-in for the cursedfate mod's copy procedure: the caster's Rika target, if its technique is
// one the mod copies itself, lends its slot-1 ability as the caster's CopyId. One exit, at the end.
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
		if (entity != null && world instanceof ServerLevel level) {
			CursedfateModVariables.PlayerVariables vars = entity
					.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
			Entity target = vars == null ? null : find(level, vars.RikaTargetUUID);
			if (target != null) {
				target.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(t -> {
					if (COPIED_HERE.contains(t.Technique)) {
						vars.CopyId = t.AbilityNum1;
						vars.syncPlayerVariables(entity);
					}
				});
			}
		}
	}

	private static Entity find(ServerLevel level, String uuid) {
		try {
			return level.m_8791_(UUID.fromString(uuid));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
