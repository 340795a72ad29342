/*
 * Checks the two config files the mod writes at start, unlocks.toml and the ability_table.json
 * overlay, and how /cursedpartners reload reads them after an edit. restoreDefaults deletes both
 * files and reloads after each test, so the next test starts from the defaults again. Partial
 * files keep the values given and fill the rest in, while a file with a wrong value type or bad
 * syntax leaves every setting at its default.
 */
package net.privomex.cursedpartners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyLibraryVariables;
import net.privomex.cursedpartners.network.ConfigSyncMessage;
import net.privomex.cursedpartners.network.ForgetCopyMessage;
import net.privomex.cursedpartners.network.SetAbilitySlotMessage;
import net.privomex.cursedpartners.network.SetCopyMessage;

/** Jobs 1-3 and 13: the files the mod writes at start, and reloading them. */
class ModStartTest {
	private final Path unlocks = TestGame.configDir().resolve("unlocks.toml");
	private final Path overlay = TestGame.configDir().resolve("ability_table.json");

	@AfterEach
	void restoreDefaults() throws Exception {
		Files.deleteIfExists(unlocks);
		Files.deleteIfExists(overlay);
		TestGame.run("/cursedpartners reload");
	}

	@Test
	void startWritesDefaultsAndRegistersTheFiveMessagesInOrder() throws Exception {
		TestGame.game();
		String toml = Files.readString(unlocks);
		assertTrue(toml.contains("menu_mastery = 25") && toml.contains("slots_mastery = 45"), toml);
		// Splitting with limit -1 keeps trailing empty parts, so pieces − 1 is the exact number of
		// entry headers.
		assertEquals(10, toml.split("\\[\\[mob_unlocks]]", -1).length - 1);
		assertTrue(Files.readString(overlay).contains("\"Example Technique\""));
		// The ids 0-4 follow the order the messages were registered in; the server and client use
		// them to tell the message types apart.
		assertEquals(Map.of(0, CopyLibraryVariables.PlayerVariablesSyncMessage.class, 1, SetCopyMessage.class,
				2, SetAbilitySlotMessage.class, 3, ForgetCopyMessage.class, 4, ConfigSyncMessage.class),
				CursedPartnersMod.PACKET_HANDLER.registeredIds());
	}

	@Test
	void reloadUsesTheEditedConfig() throws Exception {
		TestGame.game();
		Files.writeString(unlocks, """
				[mastery_requirements]
				  menu_mastery = 30
				[leveling]
				  level_cap = 40
				  xp_per_level = 0
				[[mob_unlocks]]
				  mob_id = "minecraft:zombie"
				  technique = "Shrine"
				[[mob_unlocks]]
				  technique = "Vessel"
				""");
		assertEquals("Cursed Partners config + ability table reloaded.", TestGame.run("/cursedpartners reload"));
		assertEquals(30, UnlockConfig.menuMastery);
		assertEquals(UnlockConfig.DEFAULT_SLOTS_MASTERY, UnlockConfig.slotsMastery);
		assertEquals(40, UnlockConfig.levelCap);
		// An xp_per_level of 0 is read as 1. The missing slots_mastery takes its default.
		assertEquals(1, UnlockConfig.xpPerLevel);
		UnlockConfig.MobEntry zombie = UnlockConfig.getEntry("minecraft:zombie");
		// Missing required_mastery and required_kills default to 0 and 1. The entry without a
		// mob_id is dropped, leaving 1.
		assertEquals(List.of("Shrine", 0, 1), List.of(zombie.technique, zombie.requiredMastery, zombie.requiredKills));
		assertEquals(1, UnlockConfig.getAllEntries().size());
	}

	@Test
	void brokenConfigFallsBackToTheDefaults() throws Exception {
		TestGame.game();
		// A mob_id of the wrong type rejects the whole file, so even the valid menu_mastery of 5
		// is not applied.
		Files.writeString(unlocks, "[mastery_requirements]\n  menu_mastery = 5\n[[mob_unlocks]]\n  mob_id = 7\n  technique = \"Shrine\"\n");
		TestGame.run("/cursedpartners reload");
		assertEquals(UnlockConfig.DEFAULT_MENU_MASTERY, UnlockConfig.menuMastery);
		assertEquals(10, UnlockConfig.getAllEntries().size());
		Files.writeString(unlocks, "menu_mastery = = [");
		TestGame.run("/cursedpartners reload");
		assertEquals(10, UnlockConfig.getAllEntries().size());
		// After a parse failure the defaults are used in memory, but the file on disk is not
		// rewritten.
		assertTrue(Files.readString(unlocks).startsWith("menu_mastery = = ["), "a broken file is left as it is");
	}

	@Test
	void abilityTableOverlayAddsAndOverrides() throws Exception {
		TestGame.game();
		Files.writeString(overlay, """
				{ "abilities": [
				  { "technique": "Star Rage", "id": 73, "name": "Nova" },
				  { "technique": "Star Rage", "id": 69, "name": "Big Garuda" },
				  { "technique": "Mantle Technique", "id": 200 },
				  { "name": "no id" }
				] }""");
		TestGame.run("/cursedpartners reload");
		assertEquals("Big Garuda", AbilityTable.abilityName(69));
		// An entry with no name gets "ID <n>", and its new technique can be matched by a loose
		// spelling.
		assertEquals("ID 200", AbilityTable.abilityName(200));
		assertEquals("Mantle Technique", AbilityTable.matchTechnique("mantle_technique"));
		// Star Rage's 5 abilities plus the new id 73 make 6; id 69 keeps its count but is renamed.
		assertTrue(TestGame.run("/cursedpartners techniques").contains("Star Rage (6)"));
	}
}
