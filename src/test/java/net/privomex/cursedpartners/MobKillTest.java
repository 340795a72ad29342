/*
 * Tests the mob-death handling: kills credited to a Cursed Partners player count toward the
 * configured mob unlocks, reaching the count grants every ability of that technique once, and
 * kills give copy XP to the active technique. Each test starts from a mastery-30 partner with an
 * empty library, no active technique and an empty kill-count tag. kill lets a 40-health mob of the
 * given id die from a damage source with the given direct and causing entities, and returns Dev's
 * last message.
 */
package net.privomex.cursedpartners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;

/** Job 22: mob kills unlock techniques and give copy XP. */
class MobKillTest {
	private ServerPlayer dev;
	private CursedfateModVariables.PlayerVariables cf;

	@BeforeEach
	void freshPartner() throws Exception {
		dev = TestGame.dev();
		cf = TestGame.partner(dev, 30);
		CopyLevelHelper.setActiveTech(dev, "");
		// Kill counts live in this persistent-data tag and would otherwise carry over between
		// tests.
		dev.getPersistentData().m_128365_("cursedpartners_killed_mobs", new CompoundTag());
	}

	private Mob mob(String id, float maxHealth) {
		// The id gets the "minecraft" namespace, so messages name it as e.g. minecraft:enderman.
		return new Mob(new EntityType<>(new ResourceLocation("minecraft", id)), dev.m_284548_(), maxHealth);
	}

	private int shown() {
		return dev.shown.size();
	}

	private String kill(String id, Entity direct, Entity causing) {
		mob(id, 40).die(new DamageSource(direct, causing));
		return dev.lastShown();
	}

	@Test
	void tenEndermanKillsUnlockWoggieBoggieOnce() throws Exception {
		for (int i = 1; i <= 9; i++)
			assertEquals("Kill " + i + "/10 of minecraft:enderman to unlock WoggieBoggie", kill("enderman", dev, dev));
		// Restarting between the 9th and 10th kill shows the count is saved with the player.
		dev = TestGame.restart().player;
		TestGame.partner(dev, 30);
		// The 10th kill unlocks ids 32-37. A further kill changes nothing and shows no message.
		assertEquals("Unlocked all WoggieBoggie abilities! (6 new)", kill("enderman", dev, dev));
		assertEquals(List.of(32, 33, 34, 35, 36, 37), KnownCopiesHelper.list(dev));
		int before = shown();
		kill("enderman", dev, dev);
		assertEquals(before, shown());
	}

	@Test
	void masteryAndCreditRules() throws Exception {
		cf.InnateMastery = 10;
		// The witch unlock needs mastery 50, so at 10 the kill only reports the requirement.
		assertEquals("Need Mastery 50 to unlock Blood Manipulation from this kill.", kill("witch", dev, dev));
		cf.InnateMastery = 50;
		TamableAnimal wolf = new TamableAnimal(new EntityType<>(new ResourceLocation("minecraft", "wolf")), dev.m_284548_(), 8);
		wolf.tame(dev);
		// A kill by a wolf tamed by Dev is credited to Dev.
		assertEquals("Unlocked all Shrine abilities! (6 new)", kill("wither", wolf, wolf));
		int before = shown();
		// No message and no new ids come from a kill with no source, a kill by an unowned mob, or
		// a kill while the player's technique is not Cursed Partners.
		kill("warden", null, null);
		kill("warden", mob("zombie", 20), null);
		cf.Technique = "Shrine";
		kill("warden", dev, dev);
		assertEquals(before, shown());
		assertEquals(6, KnownCopiesHelper.list(dev).size());
	}

	@Test
	void killsOfSevenHealthMobsTrainTheActiveTechnique() throws Exception {
		// Level 0 resets Star Rage's XP so the gains below can be measured from zero.
		TestGame.run("/cursedpartners level Dev 0 Star Rage");
		mob("zombie", 20).die(new DamageSource(dev, dev));
		assertEquals(0, CopyLevelHelper.totalXp(dev, "Star Rage"), "no active technique, no XP");
		CopyLevelHelper.setActiveTech(dev, "Star Rage");
		// A 4-health chicken gives no XP, while a 20-health zombie does.
		mob("chicken", 4).die(new DamageSource(dev, dev));
		assertEquals(0, CopyLevelHelper.totalXp(dev, "Star Rage"));
		int xp = 0;
		// Each zombie adds 5-12 XP, and 100 XP makes level 1 (30 levels are stored as 3000 XP in
		// PlayerDataTest).
		while (xp < 100) {
			mob("zombie", 20).die(new DamageSource(dev, dev));
			int gain = CopyLevelHelper.totalXp(dev, "Star Rage") - xp;
			assertTrue(gain >= 5 && gain <= 12, "gain " + gain);
			xp += gain;
		}
		assertEquals("Star Rage copy level up! 1/100", dev.lastShown());
		// MasteryMultiplier is world data shared by every player, so it is set back to 1
		// afterwards. At 3 one kill gives at least 15.
		CursedfateModVariables.MapVariables.get(dev.m_9236_()).MasteryMultiplier = 3;
		mob("zombie", 20).die(new DamageSource(dev, dev));
		assertTrue(CopyLevelHelper.totalXp(dev, "Star Rage") - xp >= 15);
		CursedfateModVariables.MapVariables.get(dev.m_9236_()).MasteryMultiplier = 1;
	}

	@Test
	void anEntryFromTheEditedConfigIsUsed() throws Exception {
		Path unlocks = TestGame.configDir().resolve("unlocks.toml");
		String defaults = Files.readString(unlocks);
		// Replaces the file with a single zombie entry that needs 2 kills and no mastery.
		Files.writeString(unlocks, "[[mob_unlocks]]\n  mob_id = \"minecraft:zombie\"\n  technique = \"Star Rage\"\n"
				+ "  required_mastery = 0\n  required_kills = 2\n");
		try {
			TestGame.run("/cursedpartners reload");
			cf.InnateMastery = 0;
			assertEquals("Kill 1/2 of minecraft:zombie to unlock Star Rage", kill("zombie", dev, dev));
			assertEquals("Unlocked all Star Rage abilities! (5 new)", kill("zombie", dev, dev));
		} finally {
			// The defaults are restored and reloaded even on failure, so other tests still see the
			// default entries.
			Files.writeString(unlocks, defaults);
			TestGame.run("/cursedpartners reload");
		}
	}
}
