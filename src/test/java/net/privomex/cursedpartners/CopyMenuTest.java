/*
 * Tests the Copy menu from the client side, feeding simulated key presses, mouse clicks, drags and
 * typed characters, then reading the rendered frame text, the messages shown and the server's
 * stored slots and library. Each test starts with Dev as a partner at mastery 50 who owns Star
 * Rage and Shrine at copy level 0. The helpers press, click and drag each end with a client tick,
 * so queued input and any messages it sends are handled before the next assertion. Coordinates
 * come from the fixed layout at GUI scale 3 described below. closeMenu clears any screen so the
 * next test starts with none open.
 */
package net.privomex.cursedpartners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.client.CopyMenuScreen;
import net.privomex.cursedpartners.data.AbilitySlots;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** Jobs 17-21: the Copy menu, driven by the key, mouse and typing as the game delivers them. */
class CopyMenuTest {
	/**
	 * GLFW key codes for L (the menu key), Escape and left Shift.
	 */
	private static final int L = 76, ESCAPE = 256, SHIFT = 340;
	private Minecraft mc;
	private ServerPlayer dev;
	private CursedfateModVariables.PlayerVariables cf;

	@BeforeEach
	void partnerWithTwoTechniques() throws Exception {
		dev = TestGame.dev();
		mc = Minecraft.m_91087_();
		cf = TestGame.partner(dev, 50, "Star Rage", "Shrine");
	}

	@AfterEach
	void closeMenu() {
		mc.m_91152_(null);
	}

	/**
	 * A full press and release followed by a tick lets the key mapping register one press.
	 */
	private void press(int key) {
		mc.pressKey(key);
		mc.releaseKey(key);
		mc.tick();
	}

	/**
	 * Button 0 is the left mouse button.
	 */
	private void click(double x, double y) {
		mc.mouseClick(x, y, 0);
		mc.mouseRelease(x, y, 0);
		mc.tick();
	}

	@Test
	void theKeyOpensAndClosesTheMenuForPartnersWithTheMastery() throws Exception {
		// 24 is one below the required Innate Mastery of 25. Each change is synced before pressing
		// so the client sees the new values.
		cf.InnateMastery = 24;
		cf.syncPlayerVariables(dev);
		press(L);
		assertNull(mc.f_91080_);
		assertEquals("You need Innate Mastery 25 to open the Copy menu!", mc.f_91074_.lastShown());
		cf.InnateMastery = 25;
		// At mastery 25 but with another technique, the key opens nothing.
		cf.Technique = "Shrine";
		cf.syncPlayerVariables(dev);
		press(L);
		assertNull(mc.f_91080_);
		cf.Technique = "Cursed Partners";
		cf.syncPlayerVariables(dev);
		press(L);
		assertTrue(mc.f_91080_ instanceof CopyMenuScreen);
		// While the menu is open the option read through m_231551_ is 3, and it goes back to 0
		// when the menu closes.
		assertEquals(3, mc.f_91066_.m_231928_().m_231551_());
		press(L);
		assertNull(mc.f_91080_);
		assertEquals(0, mc.f_91066_.m_231928_().m_231551_());
	}

	/**
	 * The intermediate move of 9 pixels makes the press count as a drag before the button is
	 * released at the target.
	 */
	private void drag(double fromX, double fromY, double toX, double toY) {
		mc.mouseClick(fromX, fromY, 0);
		mc.mouseDrag(fromX + 9, fromY, 0);
		mc.mouseRelease(toX, toY, 0);
		mc.tick();
	}

	// At GUI scale 3 the screen is 640x360: the library panel starts at (122, 73), its cards at
	// y 119 + 39n, the detail grid's forms at (131 + 24n, 125); Preset 1's slots at (336 + 24n, 115).

	@Test
	void browseCardsSearchDetailsAndScroll() throws Exception {
		press(L);
		mc.saveFrame(Path.of("target", "screenshots", "copy-menu-cards.png"));
		// At copy level 0, Shrine shows 5 of 6 forms and Star Rage 4 of 5; Event Horizon stays
		// locked until level 50.
		assertTrue(mc.frameText().containsAll(List.of("Shrine", "5/6 unlocked", "Star Rage", "4/5 unlocked", "Lv 0/100")));
		// This clicks the search box. Typing "sta" leaves only Star Rage, and the "_" after the
		// text is the input cursor.
		click(140, 105);
		"sta".chars().forEach(c -> mc.typeChar((char) c));
		mc.tick();
		assertTrue(mc.frameText().containsAll(List.of("sta_", "Star Rage")), "one search box, and it filters");
		assertTrue(!mc.frameText().contains("Shrine") && !mc.frameText().contains("Search techniques…"));
		click(200, 130);
		mc.saveFrame(Path.of("target", "screenshots", "copy-menu-detail.png"));
		// This is the fifth form, x = 141 + 4·24 = 237, which is the locked Event Horizon;
		// clicking it shows the tooltip.
		click(141 + 4 * 24, 135);
		assertTrue(mc.frameText().containsAll(List.of("Event Horizon", "Star Rage  ·  Lv 0/100",
				"Locked — unlocks at copy level 50")), "tooltip");
		click(140, 100);
		assertTrue(mc.frameText().contains("4/5 unlocked"), "Back shows the cards");
		press(ESCAPE);
		assertNull(mc.f_91080_);
		assertEquals(0, mc.f_91066_.m_231928_().m_231551_());

		TestGame.run("/cursedpartners library Dev granteverything");
		press(L);
		// With every technique granted, scrolling down by 3 moves the list so that the card at y
		// 121 is the second card, Shrine.
		mc.mouseScroll(200, 150, -3);
		click(200, 121);
		assertTrue(mc.frameText().contains("Shrine") && !mc.frameText().contains("LimitLess"), "the second card is on top");
	}

	@Test
	void loadBindSwapUnbindAndForget() throws Exception {
		press(L);
		// This is the second card at y 158 + 12, Star Rage.
		click(200, 170);
		click(141 + 4 * 24, 135);
		// Two clicks in a row act as a double-click. On a locked form this shows a message and
		// loads nothing.
		click(141 + 4 * 24, 135);
		assertEquals("Locked — level up Star Rage to copy level 50", mc.f_91074_.lastShown());
		click(141, 135);
		click(141, 135);
		assertEquals(69, cf.CopyId);
		assertEquals("Loaded copy: Garuda", dev.lastShown());

		// 346 lies 10 px inside Preset 1's first slot (336). Dropping a form there binds id 69 to
		// slot 1.
		drag(141, 135, 346, 125);
		assertEquals("1:69", AbilitySlots.snapshot(cf));
		// Dragging between slots moves the binding, here from slot 1 to slot 2 (370 = 336 + 24 +
		// 10).
		drag(346, 125, 370, 125);
		assertEquals("2:69", AbilitySlots.snapshot(cf));
		drag(165, 135, 346, 125);
		// Dragging slot 1 (70) onto slot 2 (69) swaps the two ids, giving 1:69,2:70.
		drag(346, 125, 370, 125);
		assertEquals("1:69,2:70", AbilitySlots.snapshot(cf));
		// Dropping a bound slot outside the panel unbinds it.
		drag(346, 125, 10, 10);
		assertEquals("2:70", AbilitySlots.snapshot(cf));

		mc.pressKey(SHIFT);
		// Shift with a right click (button 1) on slot 2 forgets id 70. That removes it from the
		// library and clears its slot.
		mc.mouseClick(370, 125, 1);
		mc.releaseKey(SHIFT);
		mc.tick();
		assertEquals("69,71,72,74", KnownCopiesHelper.getRaw(dev).substring(0, 11));
		assertEquals("", AbilitySlots.snapshot(cf));
		click(165, 135);
		assertTrue(mc.frameText().contains("Saturn") && !mc.frameText().contains("Garuda Orbit"), "the form is gone");

		press(ESCAPE);
		press(ESCAPE);
		// 44 is below the default slots mastery of 45, so dropping a form onto a slot binds
		// nothing.
		cf.InnateMastery = 44;
		cf.syncPlayerVariables(dev);
		press(L);
		click(200, 170);
		drag(141, 135, 346, 125);
		assertEquals("", AbilitySlots.snapshot(cf));
	}
}
