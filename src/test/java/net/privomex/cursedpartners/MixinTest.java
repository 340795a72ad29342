/*
 * Calls cursedfate's CopyProcedure, AbilitysProcedure and DamageValuesRegisterProcedure directly
 * on Dev, then checks the library, the loaded CopyId and InnateDamageBoost afterwards. Setup makes
 * Dev a partner at mastery 60 with Star Rage at copy level 30 and a damage multiplier of 0.5. A
 * cast of a known, unlocked copy therefore uses 30 × 0.5 = 15 in place of the mastery of 60.
 */
package net.privomex.cursedpartners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilitysProcedure;
import cursedfate.procedures.CopyProcedure;
import cursedfate.procedures.DamageValuesRegisterProcedure;

import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.server.level.ServerPlayer;

/** Jobs 23-25: the mixins, as applied by the agent, when cursedfate runs its procedures. */
class MixinTest {
	private ServerPlayer dev;
	private CursedfateModVariables.PlayerVariables cf;

	@BeforeEach
	void partnerWithStarRage() throws Exception {
		dev = TestGame.dev();
		cf = TestGame.partner(dev, 60, "Star Rage");
		// Set to a distinct value so the cast test can show the XP is left unchanged.
		cf.InnateMasteryXp = 7;
		TestGame.run("/cursedpartners level Dev 30 Star Rage");
		TestGame.run("/cursedpartners damage 0.5");
	}

	/**
	 * Adds a non-operator player with the given technique and slot-1 ability, and points Dev's
	 * RikaTargetUUID at them.
	 */
	private void rikaTarget(String technique, int slot1) throws Exception {
		ServerPlayer target = TestGame.game().server.addPlayer(technique.replace(" ", ""), 0);
		TestGame.cf(target).Technique = technique;
		TestGame.cf(target).AbilityNum1 = slot1;
		cf.RikaTargetUUID = target.m_20148_().toString();
	}

	/**
	 * InnateDamageBoost is preset to -1, so a -1 result means the procedure never set it.
	 */
	private double cast(double copyId) {
		cf.CopyNumHeld = 1;
		cf.CopyId = copyId;
		cf.InnateDamageBoost = -1;
		AbilitysProcedure.execute(dev.m_9236_(), 0, 64, 0, dev);
		return cf.InnateDamageBoost;
	}

	@Test
	void copyRecordsTheNewCopyOrOneAbilityOfARikaTarget() throws Exception {
		rikaTarget("Shrine", 27);
		CopyProcedure.execute(dev.m_9236_(), dev);
		assertTrue(KnownCopiesHelper.has(dev, 27));

		rikaTarget("Idle Transfiguration", 0);
		// A UUID with the dashes removed still finds the target.
		cf.RikaTargetUUID = cf.RikaTargetUUID.replace("-", "");
		CopyProcedure.execute(dev.m_9236_(), dev);
		int picked = (int) cf.CopyId;
		// With no ability in the target's slot 1, the copy takes one of Idle Transfiguration's ids
		// 107-112 and also loads it as CopyId.
		assertTrue(picked >= 107 && picked <= 112 && KnownCopiesHelper.has(dev, picked), "picked " + picked);
		assertTrue(dev.lastShown().startsWith("Copied Idle Transfiguration ability: "), dev.lastShown());
	}

	@Test
	void aBlockedTechniqueIsRejected() throws Exception {
		rikaTarget("Puppet Manipulation", 45);
		CopyProcedure.execute(dev.m_9236_(), dev);
		assertEquals(0, cf.CopyId);
		assertEquals("Puppet Manipulation can't be copied.", dev.lastShown());
		// The library still holds only Star Rage's ids, so nothing from the blocked technique was
		// added.
		assertEquals(List.of(69, 70, 71, 72, 74), KnownCopiesHelper.list(dev));
	}

	@Test
	void aCopyCastsAtItsCopyLevelWithTheDamageScaled() throws Exception {
		// 15 = copy level 30 × multiplier 0.5.
		assertEquals(15, cast(69));
		assertEquals(List.of(60.0, 7.0), List.of(cf.InnateMastery, cf.InnateMasteryXp));
		assertEquals("Star Rage", CopyLevelHelper.activeTech(dev));

		// Event Horizon is locked below level 50, so the cast is refused and the boost stays -1.
		assertEquals(-1, cast(74));
		assertEquals("Event Horizon unlocks at Star Rage copy level 50", dev.lastShown());

		cf.CopyNumHeld = 0;
		// Casting from a bound preset slot rather than the held copy gets the same scaling of 15.
		cf.PresetSwich = true;
		cf.holdability8 = true;
		cf.AbilityNum19 = 70;
		cf.InnateDamageBoost = -1;
		AbilitysProcedure.execute(dev.m_9236_(), 0, 64, 0, dev);
		cf.holdability8 = false;
		assertEquals(15, cf.InnateDamageBoost);
	}

	@Test
	void otherCastsAndDamageOutsideACastPassUntouched() throws Exception {
		// Each case below keeps the mastery value 60: an own id, a copy not in the library, a
		// non-partner technique, and damage registered outside a cast.
		assertEquals(60, cast(53), "ids 51-56 are Cursed Partners' own");
		assertEquals(60, cast(27), "a copy not in the library");
		cf.Technique = "Star Rage";
		assertEquals(60, cast(69));
		cf.Technique = "Cursed Partners";
		cf.InnateDamageBoost = -1;
		DamageValuesRegisterProcedure.execute(dev.m_9236_(), dev);
		assertEquals(60, cf.InnateDamageBoost);
	}
}
