package net.privomex.cursedpartners.mixin;

import com.renmedor.cursedpartnersunleashed.AbilityCopyGetter;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyCastContext;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks around cf's {@code AbilitysProcedure}. At HEAD we gate copy casts by
 * copy level and open a {@link CopyCastContext} window; at RETURN we close the
 * window and restore the saved Innate mastery values.
 */
@Mixin(targets = "cursedfate.procedures.AbilitysProcedure", remap = false)
public class CopyLevelMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void cursedpartners$preCopyCast(LevelAccessor world, double x, double y, double z,
	                                                Entity entity, CallbackInfo ci) {
		// Cleared first so a context from a previous cast never carries into this one, even when
		// this call returns early.
		CopyCastContext.clear();
		if (entity == null || world.m_5776_()) return;
		CursedfateModVariables.PlayerVariables cap =
			entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
		if (cap == null) return;
		// Only Cursed Partners casts are handled; everything else passes through untouched.
		if (!"Cursed Partners".equals(cap.Technique)) return;
		// Resolve the ability id from the held copy or the held preset slot.
		int id = resolveAbilityId(cap);
		// A result of 0 means nothing is held. Negative ids are also ignored.
		if (id <= 0) return;
		// Ids 51–56 are never treated as copy casts.
		if (id >= 51 && id <= 56) {
			return;
		}
		// Can't cast a copy we don't have.
		if (!KnownCopiesHelper.has(entity, id)) return;
		String technique = AbilityTable.techniqueOf(id);
		// Ids with no technique in the table are not copy casts and run unmodified.
		if (technique == null || technique.isBlank()) return;
		// Level gate: non-unlocked ids block the cast. Cancel so cf's body
		// never runs.
		if (!CopyLevelHelper.isUnlocked(entity, id)) {
			if (entity instanceof Player p) {
				p.m_5661_(Component.m_237113_(
					"\u00A7c" + AbilityTable.abilityName(id)
						+ " \u00A77unlocks at \u00A7e" + technique
						+ " \u00A77copy level \u00A7e" + CopyLevelHelper.unlockLevel(id)), true);
			}
			// Cancelling at HEAD skips the RETURN hook. The context was cleared above and never
			// begun, so there is nothing to restore.
			ci.cancel();
			return;
		}
		CopyLevelHelper.setActiveTech(entity, technique);
		AbilityCopyGetter.set(entity.m_20148_(), id);
		// The saved values must be captured before InnateMastery is overwritten below, or the copy
		// level would be restored as the player's own.
		CopyCastContext.begin(technique, cap.InnateMastery, cap.InnateMasteryXp);
		// Use the copy's level as cf's InnateMastery for this cast; the saved
		// values are restored at RETURN.
		cap.InnateMastery = CopyLevelHelper.level(entity, id);
	}

	@Inject(method = "execute", at = @At("RETURN"))
	private static void cursedpartners$postCopyCast(LevelAccessor world, double x, double y, double z,
	                                                 Entity entity, CallbackInfo ci) {
		// Only casts that passed every HEAD gate opened a context. All other casts leave the
		// Innate fields alone.
		if (!CopyCastContext.active()) return;
		if (entity == null) return;
		// Read before clear(), which discards them.
		double savedMastery = CopyCastContext.savedMastery();
		double savedXp = CopyCastContext.savedXp();
		// Close the cast context, then restore Innate fields.
		CopyCastContext.clear();
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cap -> {
			cap.InnateMastery = savedMastery;
			cap.InnateMasteryXp = savedXp;
			cap.syncPlayerVariables(entity);
		});
	}

	/** Returns the id of the ability being cast: the held copy, else the
	 *  held slot of the active preset, else 0. */
	private static int resolveAbilityId(CursedfateModVariables.PlayerVariables c) {
		// Held copy takes precedence.
		if (c.CopyNumHeld != 0) return (int) c.CopyId;
		// A held copy (non-zero CopyNumHeld) overrides every hold flag. With PresetSwich set,
		// slots map to AbilityNum8–14 and 19–22. The first set flag from 1 to 11 wins.
		if (c.PresetSwich) {
			if (c.holdability1) return (int) c.AbilityNum8;
			if (c.holdability2) return (int) c.AbilityNum9;
			if (c.holdability3) return (int) c.AbilityNum10;
			if (c.holdability4) return (int) c.AbilityNum11;
			if (c.holdability5) return (int) c.AbilityNum12;
			if (c.holdability6) return (int) c.AbilityNum13;
			if (c.holdability7) return (int) c.AbilityNum14;
			if (c.holdability8) return (int) c.AbilityNum19;
			if (c.holdability9) return (int) c.AbilityNum20;
			if (c.holdability10) return (int) c.AbilityNum21;
			if (c.holdability11) return (int) c.AbilityNum22;
		} else {
			if (c.holdability1) return (int) c.AbilityNum1;
			if (c.holdability2) return (int) c.AbilityNum2;
			if (c.holdability3) return (int) c.AbilityNum3;
			if (c.holdability4) return (int) c.AbilityNum4;
			if (c.holdability5) return (int) c.AbilityNum5;
			if (c.holdability6) return (int) c.AbilityNum6;
			if (c.holdability7) return (int) c.AbilityNum7;
			if (c.holdability8) return (int) c.AbilityNum15;
			if (c.holdability9) return (int) c.AbilityNum16;
			if (c.holdability10) return (int) c.AbilityNum17;
			if (c.holdability11) return (int) c.AbilityNum18;
		}
		return 0;
	}
}
