/*
 * Drives the /cursedpartners operator commands as chat input and checks each reply against the
 * stored library, copy levels and server settings. TestGame.run executes a command as Dev and
 * returns the last text Dev was shown, so every assertion compares one reply line. emptyLibrary
 * resets Dev's library before each test, and the expected id lists and grant counts depend on that
 * empty start. Tab completion is tested by parsing a partial command for a chosen player through
 * the server's Brigadier dispatcher.
 */
package net.privomex.cursedpartners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;

import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Jobs 4-12 and 14: the /cursedpartners commands, typed as an operator would. */
class CommandsTest {
	/**
	 * Fetched anew before each test, because TestGame.restart in other test classes replaces the
	 * game and its player object.
	 */
	private ServerPlayer dev;

	@BeforeEach
	void emptyLibrary() throws Exception {
		dev = TestGame.dev();
		TestGame.run("/cursedpartners library Dev reset");
	}

	/**
	 * The typed text has no leading slash, as Brigadier parses it. join blocks until the
	 * suggestion future completes. The player's own command source decides which command nodes can
	 * be seen, so a non-operator gets a different list.
	 */
	private List<String> completions(ServerPlayer player, String typed) throws Exception {
		CommandDispatcher<CommandSourceStack> commands = TestGame.game().server.getCommands();
		return commands.getCompletionSuggestions(commands.parse(typed, TestGame.game().server.sourceOf(player)))
				.join().getList();
	}

	@Test
	void listAndReset() throws Exception {
		assertEquals("[Dev] Library empty.", TestGame.run("/cursedpartners library Dev list"));
		KnownCopiesHelper.addIfAbsent(dev, 27);
		KnownCopiesHelper.addIfAbsent(dev, 26);
		// Ids are listed in the order they were added (27 before 26), not sorted.
		assertEquals("[Dev] Library ids: 27,26", TestGame.run("/cursedpartners library Dev list"));
		assertEquals("[Dev] Library reset.", TestGame.run("/cursedpartners library Dev reset"));
		assertEquals("", KnownCopiesHelper.getRaw(dev));
		// An unknown player name fails in the argument parser, so the reply is the game's own
		// error and not a Cursed Partners message.
		assertEquals("No player was found", TestGame.run("/cursedpartners library Nobody list"));
	}

	@Test
	void grantAnIdInRangeButNeverABlockedOne() throws Exception {
		assertEquals("[Dev] Granted Garuda (id 69)", TestGame.run("/cursedpartners library Dev grant 69"));
		assertEquals("[Dev] Already had Garuda (id 69)", TestGame.run("/cursedpartners library Dev grant 69"));
		// An id with no known name is reported as "ID <n>".
		assertEquals("[Dev] Granted ID 998 (id 998)", TestGame.run("/cursedpartners library Dev grant 998"));
		// 45 is one of the blocked puppet ids, so the grant is refused and the library stays 69,
		// 998.
		TestGame.run("/cursedpartners library Dev grant 45");
		assertEquals(List.of(69, 998), KnownCopiesHelper.list(dev));
		// The id argument is bounded 1..999 by Brigadier, so out-of-range values fail before the
		// command runs.
		assertEquals("Integer must not be more than 999, found 1000", TestGame.run("/cursedpartners library Dev grant 1000"));
		assertEquals("Integer must not be less than 1, found 0", TestGame.run("/cursedpartners library Dev grant 0"));
		assertTrue(completions(dev, "cursedpartners library Dev grant 11").containsAll(List.of("110", "111", "112")));
	}

	@Test
	void grantAllTakesAnySpellingOfATechnique() throws Exception {
		// The technique name is matched loosely: case, underscores and missing spaces all resolve
		// to "Star Rage". The second call grants 0/5 because all five are already known.
		assertEquals("[Dev] Granted 5/5 Star Rage abilities.", TestGame.run("/cursedpartners library Dev grantall STAR_rage"));
		assertEquals("[Dev] Granted 0/5 Star Rage abilities.", TestGame.run("/cursedpartners library Dev grantall StarRage"));
		// The name is read as the rest of the line, so a two-word unknown name comes back whole in
		// the error.
		assertEquals("Unknown technique: Star Wars (try /cursedpartners techniques)",
				TestGame.run("/cursedpartners library Dev grantall Star Wars"));
		// All six Puppet Manipulation ids are blocked, so none is granted.
		assertEquals("[Dev] Granted 0/6 Puppet Manipulation abilities.",
				TestGame.run("/cursedpartners library Dev grantall puppet manipulation"));
		assertEquals(List.of("Star Rage"), completions(dev, "cursedpartners library Dev grantall star"));
	}

	@Test
	void grantEverythingSkipsBlockedIds() throws Exception {
		KnownCopiesHelper.addIfAbsent(dev, 1);
		int total = AbilityTable.abilityInfo().size();
		// The 7 not counted as new are id 1, added above, and the blocked ids, which
		// granteverything skips.
		assertEquals("[Dev] Granted " + (total - 7) + " new (every copyable ability, " + total + " total).",
				TestGame.run("/cursedpartners library Dev granteverything"));
		assertFalse(KnownCopiesHelper.list(dev).stream().anyMatch(AbilityTable::isBlockedId));
	}

	@Test
	void levelIsSetByLooseNameAndCapped() throws Exception {
		assertEquals("[Dev] Star Rage copy level set to 30/100", TestGame.run("/cursedpartners level Dev 30 star_rage"));
		assertEquals(30, CopyLevelHelper.level(dev, "Star Rage"));
		// 500 is clamped to the level cap of 100.
		assertEquals("[Dev] Star Rage copy level set to 100/100", TestGame.run("/cursedpartners level Dev 500 Star Rage"));
		assertEquals("Unknown technique: Nope", TestGame.run("/cursedpartners level Dev 5 Nope"));
		// The level argument allows at most 1000, so this fails in parsing before the technique
		// name is looked at.
		assertEquals("Integer must not be more than 1000, found 1001", TestGame.run("/cursedpartners level Dev 1001 Shrine"));
		TestGame.run("/cursedpartners level Dev 0 star rage");
		// Setting level 0 leaves zero total XP, which is why TestGame.partner uses it to reset a
		// technique.
		assertEquals(0, CopyLevelHelper.totalXp(dev, "Star Rage"));
	}

	@Test
	void techniquesDamagePuppetAndInfo() throws Exception {
		String techniques = TestGame.run("/cursedpartners techniques");
		assertTrue(techniques.startsWith("Copyable techniques (" + AbilityTable.techniqueToIds().size() + "):"), techniques);
		assertTrue(techniques.contains("\n • Heavenly Restriction (12)"), techniques);

		// The multiplier is kept in server data and persists, so it is put back to 1 below for the
		// other tests.
		assertTrue(TestGame.run("/cursedpartners damage 0.25").startsWith("Copied-ability damage multiplier set to 0.25"));
		assertTrue(TestGame.run("/cursedpartners damage").startsWith("Copied-ability damage multiplier: 0.25"));
		assertEquals("Double must not be more than 100.0, found 101.0", TestGame.run("/cursedpartners damage 101"));
		TestGame.run("/cursedpartners damage 1");

		KnownCopiesHelper.addIfAbsent(dev, 26);
		String puppet = TestGame.run("/cursedpartners puppet Dev");
		assertTrue(puppet.contains("library: 26\n has puppet ids 44-49: false"), puppet);
		assertTrue(puppet.contains("grants access: (mechamaru-additions not installed)"), puppet);

		// The 25, 45 and 10 are the default menu mastery, slots mastery and number of mob_unlocks
		// entries written to unlocks.toml.
		assertEquals("Cursed Partners — abilities: " + AbilityTable.abilityInfo().size() + " techniques: "
				+ AbilityTable.techniqueToIds().size() + " | menu mastery: 25 slots mastery: 45 | boss unlocks: 10",
				TestGame.run("/cursedpartners info"));
	}

	@Test
	void nonOperatorsDoNotSeeTheCommand() throws Exception {
		// Permission level 0 makes Guest a non-operator.
		ServerPlayer guest = TestGame.game().server.addPlayer("Guest", 0);
		TestGame.game().server.runCommand(guest, "cursedpartners info");
		assertEquals("Unknown or incomplete command", guest.lastShown());
		assertEquals(List.of(), completions(guest, "cursed"));
		assertEquals(List.of("cursedpartners"), completions(dev, "cursed"));
	}
}
