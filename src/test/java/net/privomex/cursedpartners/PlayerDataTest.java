/*
 * Checks the per-player copy data kept in the CopyLibraryVariables capability (known ids,
 * copy-level XP, active technique) and the server handlers for the messages the Copy menu sends.
 * The data must survive login, respawn, dimension change and restart, and must reach the client
 * copy each time. Each test starts with Dev as a mastery-50 partner owning Star Rage at level 0.
 * serverCopy and clientCopy join the three fields as ids|levels|active, so a single equality
 * compares both sides.
 */
package net.privomex.cursedpartners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.renmedor.cursedpartnersunleashed.AbilityCopyGetter;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.privomex.cursedpartners.data.AbilitySlots;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.CopyLibraryVariables;
import net.privomex.cursedpartners.data.CopyServerData;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.privomex.cursedpartners.network.ConfigSyncMessage;
import net.privomex.cursedpartners.network.ForgetCopyMessage;
import net.privomex.cursedpartners.network.SetAbilitySlotMessage;
import net.privomex.cursedpartners.network.SetCopyMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

/** Jobs 15, 16 and 26, and the server side of jobs 19-21: player data and the messages. */
class PlayerDataTest {
	private ServerPlayer dev;
	private CursedfateModVariables.PlayerVariables cf;

	@BeforeEach
	void starRagePartner() throws Exception {
		dev = TestGame.dev();
		cf = TestGame.partner(dev, 50, "Star Rage");
	}

	/** Sends a message from the client; the server handles it on the next tick. */
	private static void send(Object message) {
		CursedPartnersMod.PACKET_HANDLER.sendToServer(message);
		Minecraft.m_91087_().tick();
	}

	private static String clientCopy() {
		CopyLibraryVariables.PlayerVariables client = CopyLibraryVariables.get(Minecraft.m_91087_().f_91074_);
		return client.KnownCopies + "|" + client.CopyLevels + "|" + client.ActiveTech;
	}

	private String serverCopy() {
		CopyLibraryVariables.PlayerVariables server = CopyLibraryVariables.get(dev);
		return server.KnownCopies + "|" + server.CopyLevels + "|" + server.ActiveTech;
	}

	@Test
	void loginPurgesBlockedIdsAndSyncsTheClient() throws Exception {
		// 44 and 49 are blocked ids. The restart's login removes them and keeps 69.
		CopyLibraryVariables.get(dev).KnownCopies = "44,69,49";
		dev = TestGame.restart().player;
		assertEquals(List.of(69), KnownCopiesHelper.list(dev));
		assertEquals(serverCopy(), clientCopy());
		// The message's five values go to levelCap, xpPerLevel, menuMastery, slotsMastery and
		// ultimateUnlockLevel, in that order.
		CursedPartnersMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> dev), new ConfigSyncMessage(7, 8, 9, 10, 11));
		assertEquals(List.of(7, 8, 9, 10, 11), List.of(UnlockConfig.levelCap, UnlockConfig.xpPerLevel,
				UnlockConfig.menuMastery, UnlockConfig.slotsMastery, UnlockConfig.ultimateUnlockLevel));
		// The message changed the same static config the other tests read, so reload puts the
		// file's values back.
		TestGame.run("/cursedpartners reload");
		// A fake player is not given the capability.
		assertFalse(new FakePlayer(dev.m_284548_(), "Machine").getCapability(CopyLibraryVariables.PLAYER_VARIABLES_CAPABILITY).isPresent());
	}

	@Test
	void respawnAndRestartKeepTheData() throws Exception {
		TestGame.run("/cursedpartners level Dev 30 Star Rage");
		// A loose spelling is stored as the canonical "Star Rage".
		CopyLevelHelper.setActiveTech(dev, "star rage");
		TestGame.run("/cursedpartners damage 0.5");
		String before = serverCopy();
		CopyLibraryVariables.PlayerVariables client = CopyLibraryVariables.get(Minecraft.m_91087_().f_91074_);
		// The client's ids are blanked so the equality after respawn and after the dimension
		// change shows the server synced them again.
		client.KnownCopies = "";
		dev = TestGame.game().server.respawn(dev);
		assertEquals(before, serverCopy());
		assertEquals(before, clientCopy());
		client.KnownCopies = "";
		TestGame.game().server.changeDimension(dev);
		assertEquals(before, clientCopy());
		dev = TestGame.restart().player;
		assertEquals(before, serverCopy());
		// Level 30 is stored as 3000 XP under the key "starrage".
		assertEquals("69,70,71,72,74|starrage:3000|Star Rage", before);
		assertEquals(0.5, CopyServerData.get(dev.m_20194_()).damageMultiplier);
		TestGame.run("/cursedpartners damage 1");
	}

	@Test
	void loadingACopyNeedsItUnlocked() throws Exception {
		// 74 is locked at level 0, so CopyId stays 0.
		send(new SetCopyMessage(74));
		assertEquals("Event Horizon unlocks at Star Rage copy level 50", dev.lastShown());
		assertEquals(0, cf.CopyId);
		send(new SetCopyMessage(69));
		assertEquals("Loaded copy: Garuda", dev.lastShown());
		// Loading 69 also sets the active technique and the value AbilityCopyGetter reports for
		// Dev.
		assertEquals(List.of(69.0, "Star Rage", 69.0),
				List.of(cf.CopyId, CopyLevelHelper.activeTech(dev), AbilityCopyGetter.get(dev.m_20148_())));
		assertEquals(69, TestGame.cf(Minecraft.m_91087_().f_91074_).CopyId);
		cf.Technique = "Shrine";
		// The request is ignored when the player's technique is not Cursed Partners.
		send(new SetCopyMessage(70));
		assertEquals(69, cf.CopyId);
	}

	@Test
	void presetSlotsNeedMasteryAndAKnownUnlockedCopy() throws Exception {
		// Mastery 40 is below the default slots mastery of 45, so the bind is refused.
		cf.InnateMastery = 40;
		send(new SetAbilitySlotMessage(1, 69));
		assertEquals(0, AbilitySlots.get(cf, 1));
		cf.InnateMastery = 50;
		send(new SetAbilitySlotMessage(1, 69));
		send(new SetAbilitySlotMessage(12, 70));
		send(new SetAbilitySlotMessage(2, 27));
		send(new SetAbilitySlotMessage(3, 74));
		send(new SetAbilitySlotMessage(23, 71));
		// Only the known, unlocked ids in slots 1 and 12 are bound. Id 27 is not in the library,
		// 74 is locked, and slot 23 takes nothing.
		assertEquals("1:69,12:70", AbilitySlots.snapshot(cf));
		// Slot 12 is stored in the client's AbilityNum8.
		assertEquals(70, TestGame.cf(Minecraft.m_91087_().f_91074_).AbilityNum8);
		cf.InnateMastery = 40;
		// Clearing a slot also needs the mastery, so at 40 slot 1 keeps 69.
		send(new SetAbilitySlotMessage(1, 0));
		assertEquals(69, AbilitySlots.get(cf, 1));
	}

	@Test
	void forgettingClearsTheLibraryTheLoadedCopyAndEverySlot() throws Exception {
		cf.CopyId = 69;
		AbilitySlots.apply(cf, "1:69,12:69,2:70");
		send(new ForgetCopyMessage(69));
		assertEquals("Forgot Garuda", dev.lastShown());
		assertEquals("70,71,72,74", com.renmedor.cursedpartnersunleashed.KnownCopiesHelper.getRaw(dev));
		// Forgetting 69 unloads it and empties both slots that held it (1 and 12), leaving only
		// 2:70.
		assertEquals(List.of(0.0, "2:70"), List.of(cf.CopyId, AbilitySlots.snapshot(cf)));
		assertEquals(0, TestGame.cf(Minecraft.m_91087_().f_91074_).AbilityNum1);
	}
}
