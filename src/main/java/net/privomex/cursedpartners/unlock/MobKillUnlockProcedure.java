/*
 * On each server-side death that can be credited to a Cursed Partners player, including kills
 * through a projectile's shooter or a tamed mob's owner, two things happen in order. First,
 * victims with at least 7 max health give copy XP to the active technique. Then, if the victim's
 * type has an UnlockConfig entry and the mastery requirement is met, a per-mob counter in
 * persistent NBT advances until requiredKills is reached. At that point every ability id of the
 * technique is added once.
 */
package net.privomex.cursedpartners.unlock;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlocks techniques by killing specific mobs.
 *
 * The kill -> technique mapping lives in {@link UnlockConfig} and is gated on
 * the killer's cursedfate {@code InnateMastery} value. Kills also give copy
 * XP to the active technique.
 */
@Mod.EventBusSubscriber
public class MobKillUnlockProcedure {
    /**
     * Compound in the player's persistent data that holds the per-mob kill counters and done
     * flags.
     */
    private static final String NBT_KEY = "cursedpartners_killed_mobs";

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return; // server-side only

        Player player = findResponsiblePlayer(event.getSource());
        if (player == null) return;

        // Only Cursed Partners players level copies and unlock techniques here.
        CursedfateModVariables.PlayerVariables cfCap = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (cfCap == null || !"Cursed Partners".equals(cfCap.Technique)) return;
        // XP is granted before the unlock lookup below, so a qualifying kill levels the active
        // copy even when the mob has no unlock entry.
        if (event.getEntity().m_21233_() >= 7.0f) {
            // XP goes to the active technique; no active technique, no XP.
            // The world's mastery multiplier scales the gain.
            String active = CopyLevelHelper.activeTech(player);
            if (active != null && !active.isBlank()) {
                double mult = CursedfateModVariables.MapVariables.get(player.m_9236_()).MasteryMultiplier;
                if (mult <= 0) mult = 1.0;
                // The base gain is 5 plus a roll of 0 to 7, scaled by the multiplier and rounded.
                // For example, a roll of 3 with a multiplier of 1.5 gives 8 * 1.5 = 12. The max
                // keeps very small multipliers from giving 0 XP.
                int gain = Math.max(1, (int) Math.round(
                        (5 + RandomSource.m_216327_().m_188503_(8)) * mult));
                boolean leveled = CopyLevelHelper.addXp(player, active, gain);
                if (leveled) {
                    player.m_5661_(Component.m_237113_("§6" + active + " §7copy level up! §e"
                            + CopyLevelHelper.level(player, active) + "§7/§e" + CopyLevelHelper.cap()), true);
                }
            }
        }

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (key == null) return;

        String mobId = key.toString();
        UnlockConfig.MobEntry entry = UnlockConfig.getEntry(mobId);
        if (entry == null) return;

        if (AbilityTable.isBlockedTechnique(entry.technique)) return;

        if (cfCap.InnateMastery < entry.requiredMastery) {
            // With requiredMastery of 0 or less, only a negative InnateMastery reaches this point,
            // and it returns without a message.
            if (entry.requiredMastery > 0) {
                player.m_5661_(Component.m_237113_("§cNeed Mastery §4" + entry.requiredMastery
                        + " §cto unlock §d" + entry.technique + " §cfrom this kill."), true);
            }
            return;
        }

        CompoundTag persist = player.getPersistentData();
        CompoundTag killed = persist.m_128441_(NBT_KEY) ? persist.m_128469_(NBT_KEY) : new CompoundTag();

        // Flatten the registry id into a plain NBT key.
        String doneFlag = mobId.replace(":", "_").replace("/", "_");
        // For example, minecraft:zombie gives the flag "minecraft_zombie" and the counter
        // "minecraft_zombie_count".
        String counter = doneFlag + "_count";

        // For multi-kill entries, a set done flag stops processing here, so the counter stops
        // growing. Single-kill entries fall through, increment the counter, and are stopped by the
        // second done check.
        if (entry.requiredKills != 1 && killed.m_128471_(doneFlag)) return;

        int count = killed.m_128451_(counter) + 1;
        killed.m_128405_(counter, count);

        // With requiredKills of 3, the first two kills save counts 1 and 2 and show progress. The
        // third kill makes the count 3, skips this branch and unlocks. A value of 0 or less
        // unlocks on the first kill.
        if (count < entry.requiredKills) {
            persist.m_128365_(NBT_KEY, killed);
            player.m_5661_(Component.m_237113_("§7Kill §e" + count + "§7/§e" + entry.requiredKills
                    + " §7of §f" + mobId + " §7to unlock §d" + entry.technique), true);
            return;
        }

        if (killed.m_128471_(doneFlag)) return;
        // The done flag is stored before abilities are granted, so each player gets the unlock
        // only once per mob type.
        killed.m_128379_(doneFlag, true);
        persist.m_128365_(NBT_KEY, killed);

        int[] ids = AbilityTable.idsForTechnique(entry.technique);
        int added = 0;
        for (int id : ids) {
            if (KnownCopiesHelper.addIfAbsent(player, id)) added++;
        }
        if (ids.length > 0) {
            player.m_5661_(Component.m_237113_("§aUnlocked all §d" + entry.technique
                    + " §aabilities! §7(" + added + " new)"), true);
        } else {
            player.m_5661_(Component.m_237113_("§eNo abilities registered for §d" + entry.technique
                    + " §e— add them to ability_table.json."), true);
        }
    }

    private static Player findResponsiblePlayer(DamageSource source) {
        Player found = extractPlayer(source.m_7640_());
        if (found != null) return found;
        Entity indirect = source.m_7639_();
        // The causing entity is tried only when it differs from the direct one. For an arrow kill,
        // the arrow is not a player, so its shooter is tried next.
        if (indirect != source.m_7640_()) found = extractPlayer(indirect);
        return found;
    }

    private static Player extractPlayer(Entity entity) {
        if (entity instanceof Player player) return player;
        // Kills by tamed mobs credit their owner.
        if (entity instanceof OwnableEntity ownable
                && ownable.m_269323_() instanceof Player owner) {
            return owner;
        }
        return null;
    }
}
