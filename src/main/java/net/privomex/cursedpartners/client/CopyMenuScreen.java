package net.privomex.cursedpartners.client;

import com.mojang.blaze3d.systems.RenderSystem;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.privomex.cursedpartners.CursedPartnersMod;
import net.privomex.cursedpartners.config.UnlockConfig;
import net.privomex.cursedpartners.data.AbilitySlots;
import net.privomex.cursedpartners.data.AbilityTable;
import net.privomex.cursedpartners.data.CopyLevelHelper;
import net.privomex.cursedpartners.data.KnownCopiesHelper;
import net.privomex.cursedpartners.network.ForgetCopyMessage;
import net.privomex.cursedpartners.network.SetAbilitySlotMessage;
import net.privomex.cursedpartners.network.SetCopyMessage;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;

/**
 * A themed two-panel copy menu.
 * <ul>
 *   <li><b>Left panel — copy library.</b> Browse techniques as level cards; open
 *       one to view its copied forms on a 7-column grid, and double-click a form
 *       to load it. Shift + right-click forgets it.</li>
 *   <li><b>Right panel — presets.</b> Two presets of 11 slots each; drag forms
 *       here to bind them, drag a bound form out to unbind it. Gated on Innate
 *       Mastery.</li>
 * </ul>
 * State is read from the local player on open; changes are sent to the server as packets.
 */
@OnlyIn(Dist.CLIENT)
public class CopyMenuScreen extends Screen {
	// Sprite sheet: 14px ability icons packed side by side horizontally.
	private static final ResourceLocation ICON_ATLAS = new ResourceLocation("cursedfate",
			"textures/screens/abilities.png");

	// --- Theme: one dark material + one warm gold ---
	private static final int INK       = 0xF00B0B0F;   // panel fill
	private static final int TEXT      = 0xFFEDE8DC;   // body text
	private static final int SUBTLE    = 0xFF8E887B;   // muted — level numbers, secondary labels
	private static final int CARD      = 0x14FFFFFF;   // resting fill of cards / wells
	private static final int CARD_HOT  = 0x24FFFFFF;   // card / tile hover
	private static final int GOLD      = 0xFFC9A85C;   // main accent (muted amber)
	private static final int GOLD_HOT  = 0xFFE7CE8C;   // brightened gold — titles, hover
	private static final int GOLD_DIM  = 0xFF6E5A2E;   // idle borders
	private static final int BTN       = 0xFF131218;   // button fill
	private static final int BTN_HOT   = 0xFF1C1A22;
	private static final int BTN_OFF   = 0xFF121016;   // disabled button fill
	private static final int SHADOW    = 0x55000000;   // panel top shadow / drag-source fill
	private static final int DROP      = 0x553A2E10;   // drop-target fill

	// Layout: panel widths, gap between panels, slot tile size and pitch, card height and spacing.
	private static final int MAIN_W = 196;
	private static final int SIDE_W = 192;
	private static final int GAP = 8;
	private static final int SLOT = 20;
	private static final int CELL = 24;
	private static final int CARD_H = 36;
	private static final int CARD_GAP = 3;

	private static final long DOUBLE_CLICK_MS = 350; // load window for double-clicking a copy
	private static final int DRAG_THRESHOLD = 5;     // px of travel before a press becomes a drag
	// Intro pop-in duration (ease-out cubic).
	private static final int INTRO_MS = 180;

	/** Highest GUI scale the screen renders at; a larger scale is lowered while the screen is open. */
	private static final int MAX_SCALE = 3;
	/** The scale to put back on close, or null when we haven't capped it. Static so re-opening the menu
	 *  mid-session still restores the player's original scale. */
	private static Integer scaleToRestore = null;

	private enum View { CARDS, DETAIL }

	private View view = View.CARDS;
	// --- data, read on open ---
	/** Every copied form, sorted by id. */
	private final List<Integer> known = new ArrayList<>();
	/** Copied forms grouped by technique, each group sorted by the form's index within the technique. */
	private final Map<String, List<Integer>> byTech = new LinkedHashMap<>();
	/** Technique names in first-seen order — the card list. */
	private final List<String> techs = new ArrayList<>();
	/** Techs matching the search (recomputed by refilter()). */
	private final List<String> filteredTechs = new ArrayList<>();

	/** Ability slots flattened: indices 0–10 = Preset 1, 11–21 = Preset 2. */
	private final int[] slots = new int[AbilitySlots.SLOT_COUNT];
	private double innateMastery;
	private int activeCopyId;
	/** Innate Mastery required to bind presets. */
	private int slotsMastery = UnlockConfig.DEFAULT_SLOTS_MASTERY;

	private String detailTech = "";
	private int cardScroll;

	private EditBox search;
	private String query = "";

	// --- recomputed layout (two panels, centred together) ---
	private int mainX, mainY;
	private int sideX, sideY;
	private int panelH;
	private int listX, listY, listW, listH; // card list viewport
	private int gridX0, gridY0;             // first detail-grid cell
	private int backX, backY, backW, backH; // Detail back button

	// --- interaction ---
	private int pressX = -1, pressY = -1;
	private int pressedGridIdx = -1, pressedEqSlot = -1;
	private boolean dragging;
	private int dragId = -1, dragSrcSlot = -1;
	private int lastClickedId = -1;
	private long lastClickTime;
	private int tooltipId = -1, tooltipX, tooltipY;

	private long introStart = -1;

	public CopyMenuScreen() {
		super(Component.m_237113_("Copy Library"));
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Capping the scale re-inits this screen at the final window size, which has already added
		// the widgets below; going on would add a second search box over the first.
		if (capScale() && search != null) return;

		// Copies and binds from the local player; the preset gate from config.
		loadData();
		panelH = 214;
		// The search box is placed from the same centring formula that render recomputes. The two
		// must stay in step.
		int px = (f_96543_ - (MAIN_W + GAP + SIDE_W)) / 2;
		int py = (f_96544_ - panelH) / 2;
		search = new EditBox(f_96547_, px + 9, py + 27, MAIN_W - 18, 13, Component.m_237113_("Search"));
		search.m_94199_(40);
		search.m_94182_(false);
		search.m_94202_(TEXT);
		search.m_257771_(Component.m_237113_("Search techniques…"));
		// Each edit returns the list to the top, so a shorter result list isn't shown scrolled
		// past its end.
		search.m_94151_(t -> {
			query = t;
			cardScroll = 0;
			refilter();
		});
		m_142416_(search);
	}

	private void loadData() {
		known.clear();
		byTech.clear();
		techs.clear();
		Arrays.fill(slots, 0);
		Minecraft mc = Minecraft.m_91087_();
		// With no player, the lists stay empty and the slots stay zeroed. The method returns
		// before reading config, so mastery, active copy and slotsMastery keep their previous
		// values.
		if (mc.f_91074_ == null) return;
		List<Integer> ids = new ArrayList<>(KnownCopiesHelper.list(mc.f_91074_));
		// Ids are sorted ascending before grouping. As a result, the card order follows each
		// technique's lowest copied id.
		ids.sort(Integer::compareTo);
		known.addAll(ids);
		// Group, labelling forms whose technique isn't catalogued under "Unknown" so they still show.
		for (int id : ids) {
			String tech = AbilityTable.techniqueOf(id);
			if (tech.isBlank()) tech = "Unknown";
			byTech.computeIfAbsent(tech, k -> new ArrayList<>()).add(id);
		}
		// Order each technique's forms by their index within the technique.
		byTech.forEach((t, list) -> list.sort((a, b) -> Integer.compare(AbilityTable.indexInTechnique(a),
				AbilityTable.indexInTechnique(b))));
		techs.addAll(byTech.keySet());
		// If the capability is absent, the slots stay 0 and mastery keeps its previous value.
		mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cap -> {
			innateMastery = cap.InnateMastery;
			activeCopyId = (int) cap.CopyId;
			// Capability slots are numbered 1–22 while the array is 0-based, so slot s lands at
			// index s - 1. sendSlot adds the 1 back when sending.
			for (int s = 1; s <= AbilitySlots.SLOT_COUNT; s++)
				slots[s - 1] = AbilitySlots.get(cap, s);
		});
		slotsMastery = UnlockConfig.slotsMastery;
		refilter();
	}

	private void refilter() {
		filteredTechs.clear();
		// An empty or all-space query keeps every technique.
		String q = query.trim().toLowerCase(Locale.ROOT);
		for (String t : techs) {
			if (!q.isEmpty() && !t.toLowerCase(Locale.ROOT).contains(q)) continue;
			filteredTechs.add(t);
		}
	}

	/**
	 * A technique that is gone after a reload reads as an empty grid.
	 */
	private List<Integer> detailIds() { return byTech.getOrDefault(detailTech, List.of()); }
	private boolean slotsUnlocked() { return innateMastery >= slotsMastery; }
	private boolean locked(int id) {
		Player p = Minecraft.m_91087_().f_91074_;
		return p != null && !CopyLevelHelper.isUnlocked(p, id);
	}
	private int techLevel(String tech) {
		Player p = Minecraft.m_91087_().f_91074_;
		int[] ids = byTech.getOrDefault(tech, List.of()).stream().mapToInt(Integer::intValue).toArray();
		// The level is read from the group's first form. An empty group or a missing player reads
		// as level 0.
		return (p == null || ids.length == 0) ? 0 : CopyLevelHelper.level(p, ids[0]);
	}
	/** XP progress toward the technique's next level. Drives the level bars. */
	private int techXpInto(String tech) {
		Player p = Minecraft.m_91087_().f_91074_;
		return p == null ? 0 : CopyLevelHelper.xpIntoLevel(p, tech);
	}

	// ------------------------------------------------------------------------
	// Rendering
	// ------------------------------------------------------------------------

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		m_280273_(g);

		// Both panels centred together.
		mainX = (f_96543_ - (MAIN_W + GAP + SIDE_W)) / 2;
		mainY = (f_96544_ - panelH) / 2;
		sideX = mainX + MAIN_W + GAP;
		sideY = mainY;
		// This is cleared every frame. Only a hovered grid cell or filled slot sets it again
		// during this render.
		tooltipId = -1;
		// The search box is only enabled in the Cards view, so Detail-view clicks and keys don't
		// reach it.
		search.f_93624_ = view == View.CARDS;
		search.f_93623_ = view == View.CARDS;

		// Intro pop-in scales both panels + widgets together; the tooltip/drag ghost draw unscaled
		// below it so they stay legible. Only scale during intro so post-intro hits are unmodified.
		beginAnim(g);
		renderMainPanel(g, mx, my);
		renderSidePanel(g, mx, my);
		super.m_88315_(g, mx, my, pt); // the search box's own widget rendering

		endAnim(g);

		// Dragged ghost follows the cursor — rendered last and un-animated so it tracks exactly.
		if (dragging && dragId > 0) renderIcon(g, dragId, mx - 7, my - 7, 14);

		// The tooltip is hidden while dragging so it doesn't cover the drop targets.
		if (tooltipId > 0 && !dragging) {
			String[] info = AbilityTable.info(tooltipId);
			int lvl = Minecraft.m_91087_().f_91074_ == null ? 0 : CopyLevelHelper.level(Minecraft.m_91087_().f_91074_, tooltipId);
			List<Component> lines = new ArrayList<>();
			lines.add(Component.m_237113_(info != null ? info[0] : "Unknown").m_130938_(s -> s.m_178520_(GOLD_HOT)));
			lines.add(Component.m_237113_((info != null ? info[1] : "?") + "  ·  Lv " + lvl + "/" + UnlockConfig.levelCap)
					.m_130938_(s -> s.m_178520_(SUBTLE)));
			if (locked(tooltipId))
				lines.add(Component.m_237113_("Locked — unlocks at copy level " + CopyLevelHelper.unlockLevel(tooltipId))
						.m_130938_(s -> s.m_178520_(0xFFD38B8B)));
			g.m_280666_(f_96547_, lines, tooltipX, tooltipY);
		}
	}

	// ---- Main (left) panel ----

	private void renderMainPanel(GuiGraphics g, int mx, int my) {
		drawPanel(g, mainX, mainY, MAIN_W, panelH);
		drawHeader(g, mainX, mainY, MAIN_W, 15);
		g.m_280137_(f_96547_, "Copy Library", mainX + MAIN_W / 2, mainY + 5, GOLD_HOT);

		// Cards view: search + technique cards. Detail view: the chosen technique's forms.
		if (view == View.CARDS) {
			renderSearchField(g);
			renderCards(g, mx, my);
		} else {
			renderDetail(g, mx, my);
		}

		// Footer: the technique currently being trained.
		int fy = mainY + panelH - 12;
		divider(g, mainX + 6, fy - 3, MAIN_W - 12);
		Player p = Minecraft.m_91087_().f_91074_;
		String active = p == null ? "" : CopyLevelHelper.activeTech(p);
		g.m_280056_(f_96547_, "Training: ", mainX + 9, fy, GOLD, false);
		int tx = mainX + 9 + f_96547_.m_92895_("Training: ");
		if (active.isBlank()) {
			g.m_280056_(f_96547_, "load or use a copy", tx, fy, SUBTLE, false);
		} else {
			int lvl = p == null ? 0 : CopyLevelHelper.level(p, active);
			String suffix = " Lv " + lvl + "/" + UnlockConfig.levelCap;
			g.m_280056_(f_96547_, fit(active, MAIN_W - 18 - f_96547_.m_92895_("Training: ") - f_96547_.m_92895_(suffix)),
					tx, fy, GOLD_HOT, false);
			g.m_280056_(f_96547_, suffix, mainX + MAIN_W - 9 - f_96547_.m_92895_(suffix), fy, TEXT, false);
		}
	}

	private void renderSearchField(GuiGraphics g) {
		int sfx = mainX + 8, sfy = mainY + 24, sfw = MAIN_W - 16, sfh = 16;
		roundedFill(g, sfx, sfy, sfw, sfh, CARD);
		roundedBorder(g, sfx, sfy, sfw, sfh, GOLD_DIM);
		search.m_252865_(sfx + 1);
		search.m_253211_(sfy + 4);
	}

	private void renderCards(GuiGraphics g, int mx, int my) {
		listX = mainX + 8;
		listY = mainY + 46;
		listW = MAIN_W - 16;
		// 214 - 62 gives a viewport 152px tall, which leaves room for the search field above and
		// the footer below.
		listH = panelH - 46 - 16;
		if (filteredTechs.isEmpty()) {
			g.m_280137_(f_96547_, query.isEmpty() ? "No techniques copied yet." : "No matches.",
					mainX + MAIN_W / 2, listY + listH / 2 - 4, SUBTLE);
			return;
		}
		// Each card takes 39px: 36px of card plus a 3px gap.
		int contentH = filteredTechs.size() * (CARD_H + CARD_GAP);
		// The scroll is clamped here at render time, not in the wheel handler. With 10 cards,
		// contentH = 390 and listH = 152, so the scroll stays within 0–238. When everything fits,
		// the scroll is 0.
		cardScroll = Mth.m_14045_(cardScroll, 0, Math.max(0, contentH - listH));
		g.m_280588_(listX, listY, listX + listW, listY + listH);
		for (int i = 0; i < filteredTechs.size(); i++) {
			int cy = listY + i * (CARD_H + CARD_GAP) - cardScroll;
			// Cards entirely outside the viewport are skipped. Partly visible ones are drawn and
			// cut by the scissor.
			if (cy + CARD_H < listY || cy > listY + listH) continue;
			// Cards are 4px narrower so the scrollbar at listX + listW - 2 doesn't overlap them.
			renderCard(g, filteredTechs.get(i), listX, cy, listW - 4, mx, my);
		}
		g.m_280618_();
		scrollbar(g, listX + listW - 2, listY, listH, contentH, cardScroll);
	}

	private void renderCard(GuiGraphics g, String tech, int x, int y, int w, int mx, int my) {
		// A card that is partly scrolled out extends past the viewport, so hover also requires the
		// cursor inside the list area.
		boolean hover = inBox(mx, my, x, y, w, CARD_H) && inBox(mx, my, listX, listY, listW, listH);
		roundedFill(g, x, y, w, CARD_H, hover ? CARD_HOT : CARD);
		roundedBorder(g, x, y, w, CARD_H, hover ? GOLD_HOT : GOLD_DIM);

		// Representative icon = the technique's first copied form.
		List<Integer> ids = byTech.getOrDefault(tech, List.of());
		int rep = ids.isEmpty() ? 0 : ids.get(0);
		if (rep > 0) renderIcon(g, rep, x + 6, y + CARD_H / 2 - 7, 14);

		int lvl = techLevel(tech), cap = UnlockConfig.levelCap;
		int unlocked = 0;
		for (int id : ids) if (!locked(id)) unlocked++;
		String lvlStr = "Lv " + lvl + "/" + cap;
		g.m_280056_(f_96547_, fit(tech, w - 30 - f_96547_.m_92895_(lvlStr) - 6), x + 26, y + 5, GOLD_HOT, false);
		g.m_280056_(f_96547_, lvlStr, x + w - 6 - f_96547_.m_92895_(lvlStr), y + 5, TEXT, false);
		// Unlocked forms out of the forms copied for this technique.
		g.m_280056_(f_96547_, unlocked + "/" + ids.size() + " unlocked", x + 26, y + 15, SUBTLE, false);

		// Fill = progress toward the next level; full at the level cap.
		int bx = x + 26, bw = w - 26 - 6, by = y + CARD_H - 9;
		roundedFill(g, bx, by, bw, 4, 0x40000000);
		// Math.max(1, …) keeps a zero xpPerLevel config from dividing by zero. At or above the cap
		// the bar is drawn full, whatever the XP.
		float frac = lvl >= cap ? 1f : (float) techXpInto(tech) / Math.max(1, UnlockConfig.xpPerLevel);
		// Clamped to [0, bw] so XP beyond xpPerLevel, or negative XP, can't overdraw. For example,
		// on a card the bar is 144px wide, and 25 of 100 XP fills 36px.
		int fw = Math.max(0, Math.min(bw, (int) (bw * frac)));
		if (fw > 0) roundedFill(g, bx, by, fw, 4, lvl >= cap ? GOLD_HOT : GOLD);
		roundedBorder(g, bx, by, bw, 4, GOLD_DIM);
	}

	private void renderDetail(GuiGraphics g, int mx, int my) {
		// Header: back button, tech title, level.
		backX = mainX + 8; backY = mainY + 22; backW = 38; backH = 14;
		boolean bh = inBox(mx, my, backX, backY, backW, backH);
		roundedFill(g, backX, backY, backW, backH, bh ? BTN_HOT : BTN);
		roundedBorder(g, backX, backY, backW, backH, bh ? GOLD_HOT : GOLD_DIM);
		g.m_280137_(f_96547_, "‹ Back", backX + backW / 2, backY + 3, bh ? GOLD_HOT : TEXT);
		int lvl = techLevel(detailTech), cap = UnlockConfig.levelCap;
		String lvlStr = "Lv " + lvl + "/" + cap;
		g.m_280056_(f_96547_, fit(detailTech, MAIN_W - backW - 16 - f_96547_.m_92895_(lvlStr) - 8),
				backX + backW + 6, backY + 3, GOLD_HOT, false);
		g.m_280056_(f_96547_, lvlStr, mainX + MAIN_W - 9 - f_96547_.m_92895_(lvlStr), backY + 3, TEXT, false);

		// Level bar (fills toward the next level; full-gold at cap).
		int bx = mainX + 9, bw = MAIN_W - 18, by = mainY + 40;
		roundedFill(g, bx, by, bw, 4, 0x40000000);
		float frac = lvl >= cap ? 1f : (float) techXpInto(detailTech) / Math.max(1, UnlockConfig.xpPerLevel);
		int fw = Math.max(0, Math.min(bw, (int) (bw * frac)));
		if (fw > 0) roundedFill(g, bx, by, fw, 4, lvl >= cap ? GOLD_HOT : GOLD);
		roundedBorder(g, bx, by, bw, 4, GOLD_DIM);

		// Copies grid — 7 columns.
		gridX0 = mainX + 9;
		gridY0 = mainY + 52;
		List<Integer> ids = detailIds();
		int cols = 7;
		for (int i = 0; i < ids.size(); i++) {
			// The grid is 7 columns at a 24px pitch. For example, index 9 sits at column 2, row 1,
			// offset (+48, +24).
			int sx = gridX0 + (i % cols) * CELL;
			int sy = gridY0 + (i / cols) * CELL;
			int id = ids.get(i);
			boolean hov = inBox(mx, my, sx, sy, SLOT, SLOT);
			boolean isDragSrc = dragging && dragId == id && dragSrcSlot == -1;
			boolean lock = locked(id);
			slotTile(g, sx, sy, hov, isDragSrc, false, true);
			if (!isDragSrc) {
				renderIcon(g, id, sx + 3, sy + 3, 14);
				if (lock) {
					g.m_280509_(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, 0xC00B0B0F);
					g.m_280137_(f_96547_, "\uD83D\uDD12", sx + SLOT / 2, sy + SLOT / 2 - 4, GOLD);
				}
			}
			if (hov && !dragging) { tooltipId = id; tooltipX = mx; tooltipY = my; }
		}
		// Rows are rounded up so the hint sits below a partial last row. For example, 8 forms take
		// 2 rows and put the hint at gridY0 + 52.
		g.m_280056_(f_96547_, "double-click loads · drag to a preset · shift+right-click forgets",
				gridX0, gridY0 + ((ids.size() + cols - 1) / cols) * CELL + 4, SUBTLE, false);
	}

	// ---- Side (right) panel: presets ----

	private void renderSidePanel(GuiGraphics g, int mx, int my) {
		drawPanel(g, sideX, sideY, SIDE_W, panelH);
		drawHeader(g, sideX, sideY, SIDE_W, 15);
		g.m_280137_(f_96547_, "Ability Presets", sideX + SIDE_W / 2, sideY + 5, GOLD_HOT);

		// Two presets, each labelled and divided: a row of 7 slots and a row of 4.
		String[] labels = {"Preset 1", "Preset 2"};
		int presetTop = sideY + 26;
		int presetH = 78;
		for (int preset = 0; preset < 2; preset++) {
			int baseY = presetTop + preset * presetH;
			g.m_280056_(f_96547_, labels[preset], sideX + 10, baseY, GOLD, false);
			divider(g, sideX + 10, baseY + 11, SIDE_W - 20);
			int row1Y = baseY + 16;
			// Flattened index = preset * 11 + column. The second row starts at +7, so Preset 2,
			// row 2, column 3 is 21.
			for (int col = 0; col < 7; col++) renderEqSlot(g, mx, my, preset * 11 + col, col, row1Y);
			int row2Y = row1Y + CELL;
			for (int col = 0; col < 4; col++) renderEqSlot(g, mx, my, preset * 11 + 7 + col, col, row2Y);
		}
		if (!slotsUnlocked()) {
			// This only covers the presets visually. Presses and drops are gated separately by
			// slotsUnlocked.
			g.m_280509_(sideX + 2, sideY + 18, sideX + SIDE_W - 2, sideY + panelH - 2, 0xE60B0B0F);
			g.m_280137_(f_96547_, "\uD83D\uDD12 Locked", sideX + SIDE_W / 2, sideY + panelH / 2 - 12, GOLD);
			g.m_280137_(f_96547_, "Innate Mastery " + slotsMastery, sideX + SIDE_W / 2, sideY + panelH / 2, TEXT);
			g.m_280137_(f_96547_, "required to bind presets", sideX + SIDE_W / 2, sideY + panelH / 2 + 12, SUBTLE);
		}
	}

	private void renderEqSlot(GuiGraphics g, int mx, int my, int idx, int col, int sy) {
		int sx = sideX + 10 + col * CELL;
		int id = slots[idx];
		boolean hov = inBox(mx, my, sx, sy, SLOT, SLOT);
		boolean src = dragging && dragSrcSlot == idx;
		// The drop highlight is shown only when a real form is being dragged and binding is
		// allowed.
		boolean drop = dragging && dragId > 0 && hov && slotsUnlocked();
		slotTile(g, sx, sy, hov, src, drop, id > 0);
		if (id > 0 && !src) {
			renderIcon(g, id, sx + 3, sy + 3, 14);
			if (hov && !dragging) { tooltipId = id; tooltipX = mx; tooltipY = my; }
		} else if (id == 0 && !src) {
			// The "+" marks an empty slot. The source slot of a drag shows neither icon nor "+".
			g.m_280137_(f_96547_, "+", sx + SLOT / 2, sy + SLOT / 2 - 4, SUBTLE);
		}
	}

	private void slotTile(GuiGraphics g, int x, int y, boolean hover, boolean source, boolean drop, boolean filled) {
		int fill = source ? SHADOW : drop ? DROP : hover ? CARD_HOT : CARD;
		int border = drop || hover ? GOLD_HOT : filled ? GOLD_DIM : 0x40C9A85C;
		roundedFill(g, x, y, SLOT, SLOT, fill);
		roundedBorder(g, x, y, SLOT, SLOT, border);
	}

	private void renderIcon(GuiGraphics g, int id, int x, int y, int size) {
		// Source x is the form id times 14, clamped to the last 14px frame of the 2100px-wide
		// sheet. For example, id 3 reads from u = 42. Any id of 150 or more reads the frame at u =
		// 2086, and a negative id reads the frame at 0.
		int fx = Mth.m_14045_(id * 14, 0, 2100 - 14);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		g.m_280163_(ICON_ATLAS, x, y, fx, 0, 14, 14, 2100, 14);
		RenderSystem.disableBlend();
	}

	// ------------------------------------------------------------------------
	// Input
	// ------------------------------------------------------------------------

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		if (view == View.CARDS && inBox((int) mx, (int) my, listX, listY, listW, listH)) {
			// A positive delta (wheel up) lowers the offset, at 18px per notch. An out-of-range
			// value is corrected by the clamp on the next render.
			cardScroll -= (int) (delta * 18);
			return true;
		}
		return super.m_6050_(mx, my, delta);
	}

	@Override
	public boolean m_6375_(double mx, double my, int btn) {
		if (view == View.DETAIL && btn == 0 && inBox((int) mx, (int) my, backX, backY, backW, backH)) {
			view = View.CARDS;
			resetPress();
			return true;
		}
		// Cards view: left-click on a card opens the technique's detail.
		if (view == View.CARDS) {
			if (btn == 0) {
				int ci = hitCard((int) mx, (int) my);
				if (ci >= 0) { detailTech = filteredTechs.get(ci); view = View.DETAIL; return true; }
			}
			return super.m_6375_(mx, my, btn);
		}

		// Shift + right-click forgets the copy under the cursor (grid cell or filled preset slot).
		int id = idUnderMouse((int) mx, (int) my);
		// The forget is sent on press. Right-clicks without Shift fall through to the superclass.
		if (btn == 1 && id > 0 && Screen.m_96638_()) {
			CursedPartnersMod.PACKET_HANDLER.sendToServer(new ForgetCopyMessage(id));
			// The local copy is updated right away, as the server will, since its sync comes later.
			if (known.remove((Integer) id)) {
				byTech.values().forEach(list -> list.remove((Integer) id));
				byTech.values().removeIf(List::isEmpty);
				techs.retainAll(byTech.keySet());
				for (int i = 0; i < slots.length; i++) if (slots[i] == id) slots[i] = 0;
				if (activeCopyId == id) activeCopyId = 0;
				refilter();
			}
			if (detailIds().isEmpty()) view = View.CARDS; // technique is now empty
			return true;
		}
		if (btn == 0) {
			int gi = hitGridIndex((int) mx, (int) my);
			if (gi >= 0) { pressedGridIdx = gi; pressedEqSlot = -1; beginPress((int) mx, (int) my); return true; }
			int es = hitEqSlot((int) mx, (int) my);
			// Only filled slots can be picked up, and only once presets are unlocked.
			if (es >= 0 && slots[es] > 0 && slotsUnlocked()) {
				pressedEqSlot = es; pressedGridIdx = -1; beginPress((int) mx, (int) my); return true;
			}
		}
		return super.m_6375_(mx, my, btn);
	}

	private void beginPress(int mx, int my) {
		pressX = mx; pressY = my; dragging = false; dragId = -1; dragSrcSlot = -1;
	}

	@Override
	public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
		// Travel is measured as Manhattan distance from the press point. For example, 3px right
		// plus 2px down reaches the 5px threshold and starts a drag.
		if (btn == 0 && !dragging && pressX >= 0
				&& Math.abs((int) mx - pressX) + Math.abs((int) my - pressY) >= DRAG_THRESHOLD) {
			dragging = true;
			if (pressedGridIdx >= 0) {
				List<Integer> ids = detailIds();
				// A locked form still turns the press into a drag, but it leaves dragId at -1. The
				// release then binds nothing, and because dragging is true it also skips the grid
				// click, so a locked form can be neither dropped nor loaded by that press.
				if (pressedGridIdx < ids.size() && !locked(ids.get(pressedGridIdx))) {
					dragId = ids.get(pressedGridIdx);
					dragSrcSlot = -1;
				}
			} else if (pressedEqSlot >= 0) {
				dragId = slots[pressedEqSlot];
				dragSrcSlot = pressedEqSlot;
			}
		}
		// Once a drag starts, every further motion event is consumed.
		return dragging || super.m_7979_(mx, my, btn, dx, dy);
	}

	@Override
	public boolean m_6348_(double mx, double my, int btn) {
		if (btn != 0) return super.m_6348_(mx, my, btn);
		// A drag with no form (dragId -1) falls through to the reset without changing anything.
		if (dragging && dragId > 0) {
			int target = slotsUnlocked() ? hitEqSlot((int) mx, (int) my) : -1;
			if (target >= 0) {
				// Both slots are re-sent. Dropping onto an empty slot therefore moves the form and
				// clears the source, and dropping onto the source slot itself leaves it unchanged.
				if (dragSrcSlot >= 0) {           // slot → slot swap
					int tmp = slots[target];
					slots[target] = dragId;
					slots[dragSrcSlot] = tmp;
					sendSlot(target, slots[target]);
					sendSlot(dragSrcSlot, slots[dragSrcSlot]);
				} else {
					// This overwrites whatever the target slot held. The grid still lists the
					// form, so it can be placed into further slots.
					slots[target] = dragId;       // place from the grid
					sendSlot(target, dragId);
				}
			} else if (dragSrcSlot >= 0) {
				slots[dragSrcSlot] = 0;  // dropped outside → unbind
				sendSlot(dragSrcSlot, 0);
			}
		} else if (!dragging && pressedGridIdx >= 0) {
			// A press that never became a drag counts as a click. Only grid presses are handled; a
			// click on a preset slot does nothing.
			handleGridClick();
		}
		// Every left release ends the press, even one outside any target, so a stale pressX can't
		// start a drag on the next motion.
		resetPress();
		return true;
	}

	/** A second click on the same copy within the double-click window loads it (or reports it locked). */
	private void handleGridClick() {
		List<Integer> ids = detailIds();
		// The list may have shrunk since the press, for example after a forget.
		if (pressedGridIdx >= ids.size()) return;
		int id = ids.get(pressedGridIdx);
		long now = System.currentTimeMillis();
		// Both clicks must hit the same form within 350 ms, timed between releases.
		if (id == lastClickedId && now - lastClickTime < DOUBLE_CLICK_MS) {
			if (locked(id)) {
				Player p = Minecraft.m_91087_().f_91074_;
				if (p != null) p.m_5661_(Component.m_237113_("§cLocked — level up "
						+ AbilityTable.techniqueOf(id) + " to copy level " + CopyLevelHelper.unlockLevel(id)), true);
			} else {
				CursedPartnersMod.PACKET_HANDLER.sendToServer(new SetCopyMessage(id));
				// The local field is updated right away rather than waiting for the server.
				activeCopyId = id;
			}
			// Resetting here means a third quick click starts a new pair instead of loading again.
			lastClickedId = -1;
		} else {
			lastClickedId = id;
			lastClickTime = now;
		}
	}

	private void sendSlot(int slotIdx0, int id) {
		// The server side is 1-based: index 0 is sent as slot 1, and index 21 as slot 22.
		CursedPartnersMod.PACKET_HANDLER.sendToServer(new SetAbilitySlotMessage(slotIdx0 + 1, id));
	}

	private void resetPress() {
		dragging = false; dragId = -1; dragSrcSlot = -1; pressX = -1; pressY = -1;
		pressedGridIdx = -1; pressedEqSlot = -1;
	}

	/** Copy id at the cursor in the grid or a filled preset slot (for shift-forget), or -1. */
	private int idUnderMouse(int mx, int my) {
		int gi = hitGridIndex(mx, my);
		if (gi >= 0) {
			List<Integer> ids = detailIds();
			if (gi < ids.size()) return ids.get(gi);
		}
		int es = hitEqSlot(mx, my);
		if (es >= 0 && slots[es] > 0) return slots[es];
		return -1;
	}

	// --- hit testing ---------------------------------------------------------

	private int hitCard(int mx, int my) {
		if (!inBox(mx, my, listX, listY, listW, listH)) return -1;
		for (int i = 0; i < filteredTechs.size(); i++) {
			// This must match the card position formula in renderCards, or clicks open the wrong
			// technique.
			int cy = listY + i * (CARD_H + CARD_GAP) - cardScroll;
			if (inBox(mx, my, listX, cy, listW - 4, CARD_H)) return i;
		}
		return -1;
	}

	private int hitGridIndex(int mx, int my) {
		// gridX0/gridY0 are only set while Detail is rendered, so grid hits are refused in other
		// views.
		if (view != View.DETAIL) return -1;
		List<Integer> ids = detailIds();
		int cols = 7;
		for (int i = 0; i < ids.size(); i++) {
			int sx = gridX0 + (i % cols) * CELL;
			int sy = gridY0 + (i / cols) * CELL;
			if (inBox(mx, my, sx, sy, SLOT, SLOT)) return i;
		}
		return -1;
	}

	/** Flattened preset slot under the cursor, or -1. Preset 1 is 0–10, Preset 2 is 11–21. */
	private int hitEqSlot(int mx, int my) {
		// This mirrors the layout in renderSidePanel; change both together.
		int presetTop = sideY + 26;
		int presetH = 78;
		for (int preset = 0; preset < 2; preset++) {
			int baseY = presetTop + preset * presetH;
			int row1Y = baseY + 16;
			int row2Y = row1Y + CELL;
			for (int col = 0; col < 7; col++)
				if (inBox(mx, my, sideX + 10 + col * CELL, row1Y, SLOT, SLOT))
					return preset * 11 + col;
			for (int col = 0; col < 4; col++)
				if (inBox(mx, my, sideX + 10 + col * CELL, row2Y, SLOT, SLOT))
					return preset * 11 + 7 + col;
		}
		return -1;
	}

	@Override
	public boolean m_7933_(int key, int scan, int mods) {
		if (key == GLFW.GLFW_KEY_ESCAPE) { // Escape → back from Detail, else close
			// Escape returns true in both cases, so in Detail it does not also close the screen.
			if (view == View.DETAIL) view = View.CARDS;
			else this.m_7379_();
			return true;
		}
		return super.m_7933_(key, scan, mods);
	}

	@Override
	public void m_7861_() {
		// The original scale is put back before the superclass closes the screen.
		maybeRestoreScale();
		super.m_7861_();
	}

	/** The game keeps running behind this screen. */
	@Override
	public boolean m_7043_() { return false; }

	// ------------------------------------------------------------------------
	// Drawing helpers
	// ------------------------------------------------------------------------

	/** Scale both panels + widgets up from center at the top of render (intro pop). */
	private void beginAnim(GuiGraphics g) {
		// The start time is set on the first frame, not in init. A re-init from a resize keeps the
		// same instance field and so does not replay the intro.
		if (introStart < 0) introStart = Util.m_137550_();
		// The push is unconditional so that endAnim's pop always balances it, even after the intro
		// ends.
		g.m_280168_().m_85836_();
		float t = introProgress();
		if (t < 1f) {
			float cx = mainX + (MAIN_W + GAP + SIDE_W) / 2f, cy = mainY + panelH / 2f;
			// The panels start at 96% size and 8px lower, then settle to 100% at their resting
			// position. The translate/scale/translate sequence keeps the scaling centred on both
			// panels.
			float s = 0.96f + 0.04f * t;
			g.m_280168_().m_252880_(cx, cy + (1 - t) * 8, 0f);
			g.m_280168_().m_85841_(s, s, 1f);
			g.m_280168_().m_252880_(-cx, -cy, 0f);
		}
	}

	private void endAnim(GuiGraphics g) { g.m_280168_().m_85849_(); }

	private float introProgress() {
		if (introStart < 0) return 1f;
		// This is an ease-out cubic. For example, at 90 ms t = 0.5, giving a progress of 1 - 0.125
		// = 0.875.
		float t = (Util.m_137550_() - introStart) / (float) INTRO_MS;
		if (t >= 1f) return 1f;
		// This guards against a clock reading earlier than introStart.
		if (t < 0f) t = 0f;
		float inv = 1f - t;
		return 1f - inv * inv * inv;
	}

	/**
	 * Lower the GUI scale to {@link #MAX_SCALE} while open when the effective scale is larger, and
	 * remember the original setting for {@link #maybeRestoreScale}. Returns true when it lowered it.
	 */
	private static boolean capScale() {
		Minecraft mc = Minecraft.m_91087_();
		int setting = mc.f_91066_.m_231928_().m_231551_();
		// The EFFECTIVE scale Minecraft actually renders at — NOT the raw setting. Auto scale (0) resolves
		// to a big number and must also be reduced; capping against the raw value 0 would do nothing.
		if (mc.m_91268_().m_85385_(setting, mc.m_91390_()) > MAX_SCALE) {
			// This keeps the first remembered value. Re-opening while the scale is already capped
			// must not record MAX_SCALE as the player's original setting.
			if (scaleToRestore == null) scaleToRestore = setting;
			mc.f_91066_.m_231928_().m_231514_(MAX_SCALE);
			mc.m_5741_();
			return true;
		}
		return false;
	}

	/** Rebuild the vanilla GUI at the player's original scale on close. */
	private static void maybeRestoreScale() {
		if (scaleToRestore == null) return;
		Minecraft mc = Minecraft.m_91087_();
		int restore = scaleToRestore;
		// The static is cleared before the old scale is applied, so the next capScale records the
		// setting fresh.
		scaleToRestore = null;
		mc.f_91066_.m_231928_().m_231514_(restore);
		mc.m_5741_();
	}

	private String fit(String s, int maxWidth) {
		// Characters are trimmed from the end until text plus "…" fits. At least one character is
		// always kept, so a very narrow width can still overflow.
		if (f_96547_.m_92895_(s) <= maxWidth) return s;
		while (s.length() > 1 && f_96547_.m_92895_(s + "…") > maxWidth) s = s.substring(0, s.length() - 1);
		return s + "…";
	}

	private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
		roundedFill(g, x, y, w, h, INK);
		roundedBorder(g, x, y, w, h, GOLD);
		g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, SHADOW); // soft top shadow
	}

	private void drawHeader(GuiGraphics g, int x, int y, int w, int hh) {
		int lx = x + 2, rx = x + w - 2, ty = y + 2;
		for (int i = 0; i < hh; i++) {
			// Alpha fades linearly from 64 at the top row. With hh = 15 the last row gets (int)(64
			// / 15) = 4.
			int alpha = (int) (64 * (1f - (float) i / hh));
			g.m_280509_(lx, ty + i, rx, ty + i + 1, (alpha << 24) | 0x00C9A85C);
		}
		g.m_280509_(lx, ty + hh, rx, ty + hh + 1, GOLD);
	}

	private void divider(GuiGraphics g, int x, int y, int w) {
		g.m_280509_(x, y, x + w, y + 1, 0x30C9A85C);
	}

	private void scrollbar(GuiGraphics g, int x, int top, int height, int total, int offset) {
		if (total <= height) return;
		g.m_280509_(x, top, x + 2, top + height, 0x30FFFFFF);
		// The thumb height is proportional to the visible fraction, with a minimum of 10px. For
		// example, 152 * 152 / 390 = 59px.
		int thumbH = Math.max(10, height * height / total);
		int range = (total - height);
		int thumbY = top + (range <= 0 ? 0 : (height - thumbH) * offset / range);
		g.m_280509_(x, thumbY, x + 2, thumbY + thumbH, GOLD);
	}

	private static void roundedFill(GuiGraphics g, int x, int y, int w, int h, int color) {
		// These are five bands that cut each corner by a 2px step. The shape needs w and h of at
		// least 4, which is the height of the level bars.
		g.m_280509_(x + 2, y, x + w - 2, y + 1, color);
		g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, color);
		g.m_280509_(x, y + 2, x + w, y + h - 2, color);
		g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, color);
		g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, color);
	}

	private static void roundedBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
		g.m_280509_(x + 2, y, x + w - 2, y + 1, color);
		g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, color);
		g.m_280509_(x, y + 2, x + 1, y + h - 2, color);
		g.m_280509_(x + w - 1, y + 2, x + w, y + h - 2, color);
		g.m_280509_(x + 1, y + 1, x + 2, y + 2, color);
		g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 2, color);
		g.m_280509_(x + 1, y + h - 2, x + 2, y + h - 1, color);
		g.m_280509_(x + w - 2, y + h - 2, x + w - 1, y + h - 1, color);
	}

	private static boolean inBox(int mx, int my, int x, int y, int w, int h) {
		// The box is half-open: x + w and y + h are outside. This keeps neighbouring cells at a
		// 24px pitch from both claiming the same pixel.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}
}
