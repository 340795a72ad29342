package net.privomex.cursedpartners.mixin;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.data.CopyCastContext;
import net.privomex.cursedpartners.data.CopyServerData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scales {@code InnateDamageBoost} by the server's copy damage multiplier
 * after {@code DamageValuesRegisterProcedure} runs during a copy cast.
 */
@Mixin(targets = "cursedfate.procedures.DamageValuesRegisterProcedure", remap = false)
public class CopyDamageMixin {

	/**
	 * Only active inside a copy cast on the server; a multiplier of 1.0
	 * leaves the value untouched.
	 */
	@Inject(method = "execute", at = @At("RETURN"))
	private static void cursedpartners$scaleCopyDamage(LevelAccessor world, Entity entity, CallbackInfo ci) {
		// The context is opened and closed by CopyLevelMixin around AbilitysProcedure, so only
		// damage registered inside a copy cast is scaled.
		if (!CopyCastContext.active()) return;
		if (entity == null || world.m_5776_()) return;
		MinecraftServer server = entity.m_20194_();
		if (server == null) return;
		double mult = CopyServerData.get(server).damageMultiplier;
		// An exact 1.0 skips the write and sync. For example, 0.5 turns a boost of 8 into 4.
		if (mult == 1.0) return;
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cap -> {
			// This multiplies the current value, so each run within one cast compounds: two runs
			// at 2.0 give four times the boost.
			cap.InnateDamageBoost = cap.InnateDamageBoost * mult;
			cap.syncPlayerVariables(entity);
		});
	}
}
