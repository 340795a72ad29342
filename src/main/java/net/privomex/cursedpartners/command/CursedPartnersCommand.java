/*
 * Builds one command tree under the cursedpartners literal and registers it with the dispatcher
 * when the command-registration event fires. Subcommands read and change a player's copy library,
 * per-technique copy levels and a server-wide damage multiplier through helper classes. Tab
 * completion for ability ids and technique names is drawn live from AbilityTable. The puppet
 * subcommand reaches optional classes by reflection, so it still replies when they are absent.
 * Reload re-runs the same config and table loads that the mod constructor performs. Every handler
 * returns 1 on success and 0 only when the technique argument cannot be matched.
 */
package net.privomex.cursedpartners.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.CopyServerData;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// OP commands: library list/reset/grant, grant a technique's abilities, set a
// technique's copy level, list techniques, copied-ability damage multiplier,
// puppet diagnostic, reload config, info.
@Mod.EventBusSubscriber
public class CursedPartnersCommand {

    /**
     * Suggestions are rebuilt from the current table on each request, so they follow a reload. The
     * integer keys are turned into strings for the suggestion builder.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_IDS =
            (ctx, b) -> SharedSuggestionProvider.m_82981_(
                    AbilityTable.abilityInfo().keySet().stream().map(Object::toString), b);
    /**
     * Technique names come from the keys of techniqueToIds, the same map the techniques subcommand
     * prints.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_TECHS =
            (ctx, b) -> SharedSuggestionProvider.m_82970_(AbilityTable.techniqueToIds().keySet(), b);

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Every subcommand hangs off this root, so the requirement set here applies to all of
        // them.
        var root = Commands.m_82127_("cursedpartners")
                .requires(s -> s.m_6761_(2));

        root.then(Commands.m_82127_("library")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> {
                                    ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                    // The raw string is printed unchanged, and only an empty
                                    // string is reported as an empty library.
                                    String raw = KnownCopiesHelper.getRaw(p);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(raw.isEmpty()
                                            ? "[" + p.m_7755_().getString() + "] Library empty."
                                            : "[" + p.m_7755_().getString() + "] Library ids: " + raw), false);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("reset").executes(ctx -> {
                            ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                            KnownCopiesHelper.reset(p);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[" + p.m_7755_().getString() + "] Library reset."), true);
                            return 1;
                        }))
                        .then(Commands.m_82127_("grant")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer(1, 999))
                                        .suggests(SUGGEST_IDS)
                                        .executes(ctx -> {
                                            ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                            int id = IntegerArgumentType.getInteger(ctx, "id");
                                            // The boolean returned by addIfAbsent only selects the
                                            // wording: Granted when the id was added, Already had
                                            // when it was not.
                                            boolean added = KnownCopiesHelper.addIfAbsent(p, id);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[" + p.m_7755_().getString()
                                                    + "] " + (added ? "Granted " : "Already had ")
                                                    + AbilityTable.abilityName(id) + " (id " + id + ")"), true);
                                            return 1;
                                        })))
                        // Grant every copyable ability of a technique.
                        .then(Commands.m_82127_("grantall")
                                .then(Commands.m_82129_("technique", StringArgumentType.greedyString())
                                        .suggests(SUGGEST_TECHS)
                                        .executes(ctx -> {
                                            ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                            String tech = StringArgumentType.getString(ctx, "technique");
                                            // An unmatched name yields an empty array, which falls
                                            // into the same error path as a matched technique that
                                            // has no ids.
                                            String canon = AbilityTable.matchTechnique(tech);
                                            int[] ids = canon == null ? new int[0] : AbilityTable.idsForTechnique(canon);
                                            if (ids.length == 0) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Unknown technique: " + tech + " (try /cursedpartners techniques)"));
                                                return 0;
                                            }
                                            int added = 0;
                                            // Only ids reported as newly added are counted. For
                                            // example, a technique with 6 ids, 2 of them already
                                            // known, reports Granted 4/6.
                                            for (int id : ids) if (KnownCopiesHelper.addIfAbsent(p, id)) added++;
                                            // The feedback lambda needs an effectively final
                                            // value, hence this copy of the counter.
                                            int finalAdded = added;
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[" + p.m_7755_().getString()
                                                    + "] Granted " + finalAdded + "/" + ids.length + " §d" + canon + "§r abilities."), true);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("granteverything").executes(ctx -> {
                            ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                            int added = 0;
                            // Walks every ability id in the table regardless of technique. With
                            // 110 of 120 ids already known, the message reads Granted 10 new with
                            // 120 total.
                            for (int id : AbilityTable.abilityInfo().keySet()) if (KnownCopiesHelper.addIfAbsent(p, id)) added++;
                            int finalAdded = added;
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[" + p.m_7755_().getString()
                                    + "] Granted " + finalAdded + " new (every copyable ability, "
                                    + AbilityTable.abilityInfo().size() + " total)."), true);
                            return 1;
                        }))));

        root.then(Commands.m_82127_("level")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("lvl", IntegerArgumentType.integer(0, 1000))
                                .then(Commands.m_82129_("technique", StringArgumentType.greedyString())
                                        .suggests(SUGGEST_TECHS)
                                        .executes(ctx -> {
                                            ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                                            int lvl = IntegerArgumentType.getInteger(ctx, "lvl");
                                            String tech = StringArgumentType.getString(ctx, "technique");
                                            String canon = AbilityTable.matchTechnique(tech);
                                            if (canon == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Unknown technique: " + tech));
                                                return 0;
                                            }
                                            // The level is read back after setting, and the
                                            // message shows that stored value rather than the
                                            // typed one, next to UnlockConfig.levelCap.
                                            CopyLevelHelper.setLevel(p, canon, lvl);
                                            int applied = CopyLevelHelper.level(p, canon);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[" + p.m_7755_().getString()
                                                    + "] §d" + canon + "§r copy level set to §e" + applied
                                                    + "§7/§e" + UnlockConfig.levelCap), true);
                                            return 1;
                                        })))));

        root.then(Commands.m_82127_("techniques").executes(ctx -> {
            // The header carries the technique count; one line per technique follows with its
            // number of ids, in the map's iteration order.
            StringBuilder sb = new StringBuilder("§dCopyable techniques §7("
                    + AbilityTable.techniqueToIds().size() + "):");
            AbilityTable.techniqueToIds().forEach((t, ids) ->
                    sb.append("\n §7• §f").append(t).append(" §8(").append(ids.length).append(")"));
            ctx.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
            return 1;
        }));

        // Damage multiplier for copied (borrowed) abilities.
        root.then(Commands.m_82127_("damage")
                .executes(ctx -> {
                    // With no argument, the multiplier is only displayed; the saved data is
                    // fetched from the source's server on each call.
                    double m = CopyServerData.get(
                            ctx.getSource().m_81377_()).damageMultiplier;
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "§dCopied-ability damage multiplier: §e" + m + " §7(1.0 = normal, 0.5 = half)"), false);
                    return 1;
                })
                .then(Commands.m_82129_("multiplier", DoubleArgumentType.doubleArg(0.0, 100.0))
                        .executes(ctx -> {
                            double m = DoubleArgumentType.getDouble(ctx, "multiplier");
                            CopyServerData.get(
                                    ctx.getSource().m_81377_()).setDamageMultiplier(m);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "§dCopied-ability damage multiplier set to §e" + m
                                            + " §7— all copied abilities now deal §ex" + m + " §7damage."), true);
                            return 1;
                        })));

        // Diagnostic for the copied Curse Puppet "manipulate friendly puppets"
        // bypass. Reports each piece of the chain.
        root.then(Commands.m_82127_("puppet")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                    String lib = KnownCopiesHelper.getRaw(p);
                    // Matches any library id from 44 to 49 inclusive, the range the report labels
                    // as puppet ids.
                    boolean hasPuppet = KnownCopiesHelper.list(p).stream().anyMatch(id -> id >= 44 && id <= 49);
                    // A player without the capability yields -1.0. The report casts to int, so
                    // -1.0 prints as -1 and a CopyId of 3.7 would print as 3.
                    double copyId = p.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY)
                            .map(cap -> cap.CopyId).orElse(-1.0);
                    // Both reflective helpers turn every failure into a text label, so the
                    // diagnostic always builds its reply.
                    String access = reflectPuppetAccess(p);
                    String cfg = reflectMechaConfig(p);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "§dPuppet check — " + p.m_7755_().getString() + ":"
                            + "\n §7library: §f" + (lib.isEmpty() ? "(empty)" : lib)
                            + "\n §7has puppet ids 44-49: §f" + hasPuppet
                            + "\n §7CursedFate CopyId: §f" + (int) copyId
                            + "\n §7mechamaru allowCopiedPuppetManipulation: §f" + cfg
                            + "\n §7mechamaru grants access: §f" + access), false);
                    return 1;
                })));

        root.then(Commands.m_82127_("reload").executes(ctx -> {
            // These are the same two loads as the mod constructor, in the same order; suggestions
            // and the listing read the table on their next use.
            UnlockConfig.load();
            AbilityTable.reload();
            ctx.getSource().m_288197_(() -> Component.m_237113_("§dCursed Partners config + ability table reloaded."), true);
            return 1;
        }));

        root.then(Commands.m_82127_("info").executes(ctx -> {
            // Summarises the table sizes, both mastery thresholds and the number of entries
            // returned by UnlockConfig.getAllEntries.
            ctx.getSource().m_288197_(() -> Component.m_237113_("§dCursed Partners §7— abilities: §f"
                    + AbilityTable.abilityInfo().size() + " §7techniques: §f" + AbilityTable.techniqueToIds().size()
                    + " §7| menu mastery: §f" + UnlockConfig.menuMastery
                    + " §7slots mastery: §f" + UnlockConfig.slotsMastery
                    + " §7| boss unlocks: §f" + UnlockConfig.getAllEntries().size()), false);
            return 1;
        }));

        // The tree is registered only after every branch has been attached to root, so all
        // subcommands are part of the built node.
        event.getDispatcher().register(root);
    }

    // Read mechamaru-additions' PuppetTechniqueAccess.hasPuppetManipulationAccess
    // by reflection.
    private static String reflectPuppetAccess(ServerPlayer p) {
        // Loads an optional external class by name and invokes its static method with the player,
        // returning the result as text.
        try {
            Class<?> c = Class.forName("com.weakerthanman.mechamarurevivalcompat.PuppetTechniqueAccess");
            Object r = c.getMethod("hasPuppetManipulationAccess", ServerPlayer.class).invoke(null, p);
            return String.valueOf(r);
        } catch (ClassNotFoundException e) {
            return "(mechamaru-additions not installed)";
        } catch (Throwable t) {
            return "(error: " + t.getClass().getSimpleName() + " " + t.getMessage() + ")";
        }
    }

    private static String reflectMechaConfig(ServerPlayer p) {
        // Gets a config instance through a static get that takes the player's ServerLevel, then
        // calls allowCopiedPuppetManipulation on that instance.
        try {
            Class<?> cfg = Class.forName("com.weakerthanman.mechamarurevivalcompat.config.MechamaruServerConfig");
            Object inst = cfg.getMethod("get", ServerLevel.class)
                    .invoke(null, p.m_284548_());
            Object r = cfg.getMethod("allowCopiedPuppetManipulation").invoke(inst);
            return String.valueOf(r);
        } catch (ClassNotFoundException e) {
            // Unlike reflectPuppetAccess, a missing class prints n/a here, and other errors show
            // only the exception's class name.
            return "(n/a)";
        } catch (Throwable t) {
            return "(error: " + t.getClass().getSimpleName() + ")";
        }
    }
}
