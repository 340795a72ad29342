package net.privomex.cursedpartners.mixin;

import com.mojang.util.UUIDTypeAdapter;

import cursedfate.network.CursedfateModVariables;

import java.util.Set;

import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records copy acquisitions. Injects around
 * {@code CopyProcedure.execute}: capture the CopyId at HEAD, check at
 * TAIL whether it changed.
 */
@Mixin(targets = "cursedfate.procedures.CopyProcedure", remap = false)
public class CopyCaptureMixin {

	/** Techniques that are never auto-copied from a Rika target. */
	private static final Set<String> NATIVE_TECHNIQUES = Set.of(
		"LimitLess",
		"Shrine",
		"WoggieBoggie",
		"PrivatePureLoveTrain",
		"Puppet Manipulation",
		"Vessel",
		"Star Rage",
		"Disaster Flames",
		"Blood Manipulation"
	);

	/**
	 * Per-thread so the value captured at HEAD reaches the TAIL hook of the same execute call. The
	 * default 0 means no copy held.
	 */
	private static final ThreadLocal<Integer> cursedpartners$before = ThreadLocal.withInitial(() -> 0);

	@Inject(method = "execute", at = @At("HEAD"))
	private static void cursedpartners$captureBefore(LevelAccessor world, Entity entity, CallbackInfo ci) {
		int before = 0;
		if (entity != null) {
			before = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(cap -> (int) cap.CopyId)
				.orElse(0);
		}
		// This is set even when the entity is null, so TAIL never reads a value left over from an
		// earlier call on this thread.
		cursedpartners$before.set(before);
	}

	@Inject(method = "execute", at = @At("TAIL"))
	private static void cursedpartners$onCopy(LevelAccessor world, Entity entity, CallbackInfo ci) {
		int before = cursedpartners$before.get();
		if (entity == null || world.m_5776_()) return;
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cfCap -> {
			int after = (int) cfCap.CopyId;
			// If the copy we just got is on the blocklist, reject it — reset
			// CopyId back to 0 so nothing counts as copied.
			if (after > 0 && AbilityTable.isBlockedId(after)) {
				// The blocklist check runs before Case 1, so a blocked id is never added to known
				// copies.
				cfCap.CopyId = 0.0;
				cfCap.syncPlayerVariables(entity);
				if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
					player.m_5661_(Component.m_237113_(
						"\u00A77" + AbilityTable.techniqueOf(after) + " can't be copied."),
						true);
				}
				return;
			}
			// Case 1: the procedure set a different CopyId — record it as-is.
			if (after > 0 && after != before) {
				KnownCopiesHelper.addIfAbsent(entity, after);
				return;
			}
			// Case 2: Rika target. Grab one random ability of the target's
			// technique and write it directly to cfCap.CopyId.
			if (!(world instanceof ServerLevel serverLevel)) return;
			String targetUuid = cfCap.RikaTargetUUID;
			if (targetUuid == null || targetUuid.isEmpty()) return;
			Entity target;
			try {
				// A malformed stored UUID string makes the lookup throw. That is treated the same
				// as having no target.
				target = serverLevel.m_8791_(UUIDTypeAdapter.fromString(targetUuid));
			} catch (Exception e) {
				return;
			}
			if (target == null) return;
			target.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(targetCap -> {
				String technique = targetCap.Technique;
				if (technique == null || technique.isBlank()) return;
				// Exception list: don't auto-copy native techniques.
				if (NATIVE_TECHNIQUES.contains(technique)) return;
				// Loose matching of the technique name against the ability table.
				int[] ids = AbilityTable.idsForTechniqueLoose(technique);
				if (ids.length == 0) return;
				// ids is non-empty here, so one of its entries is always picked.
				int picked = ids[RandomSource.m_216327_().m_188503_(ids.length)];
				KnownCopiesHelper.addIfAbsent(entity, picked);
				// This overwrites whatever CopyId the procedure left, including 0 or an unchanged
				// earlier id.
				cfCap.CopyId = picked;
				cfCap.syncPlayerVariables(entity);
				if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
					player.m_5661_(Component.m_237113_(
						"\u00A77Copied \u00A7d" + technique + " \u00A77ability: \u00A7e"
							+ AbilityTable.abilityName(picked)), true);
				}
			});
		});
	}
}
