// Stand-in for Minecraft's client: the player it plays, the screen on top, the options and window,
// the key mappings, and the host's input: key presses, typed characters, mouse events and ticks
// (each posts ClientTickEvent START and END, then renders the screen into an image).
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
	private static Minecraft instance;
	/** The player this client plays, or null before joining. */
	public LocalPlayer f_91074_;
	/** The screen on top, or null. */
	public Screen f_91080_;
	/** The options. */
	public final Options f_91066_ = new Options();
	public final Font font = new Font();
	public final List<KeyMapping> keyMappings = new ArrayList<>();
	private final Window window = new Window(1920, 1080);
	private final Set<Integer> keysDown = new HashSet<>();
	private ClientLevel level;
	private MinecraftServer server;
	private int guiWidth, guiHeight;
	private double mouseX, mouseY;
	private GuiGraphics lastFrame;

	public Minecraft() {
		instance = this;
		m_5741_();
	}

	/** The client. */
	public static Minecraft m_91087_() { return instance; }

	public MinecraftServer server() { return server; }

	/** Joins the server as the given player: the client's copy has the same id and UUID. */
	public LocalPlayer join(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		level = new ClientLevel();
		f_91074_ = new LocalPlayer(level, player.m_20148_(), player.m_7755_().getString(), player.m_19879_());
		server.login(player);
		return f_91074_;
	}

	/** Shows a screen (null closes): the old one, no longer on top, is told it was removed; the new one is sized. */
	public void m_91152_(Screen screen) {
		Screen old = f_91080_;
		f_91080_ = screen;
		if (old != null) old.m_7861_();
		if (screen != null) screen.init(this, guiWidth, guiHeight);
	}

	/** The window. */
	public Window m_91268_() { return window; }

	/** Whether unicode text is forced. */
	public boolean m_91390_() { return false; }

	/** Recomputes the GUI size from the scale option and re-inits the screen. */
	public void m_5741_() {
		int scale = window.m_85385_(f_91066_.m_231928_().m_231551_(), m_91390_());
		guiWidth = (int) Math.ceil(window.getWidth() / (double) scale);
		guiHeight = (int) Math.ceil(window.getHeight() / (double) scale);
		if (f_91080_ != null) f_91080_.init(this, guiWidth, guiHeight);
	}

	public boolean isKeyDown(int key) { return keysDown.contains(key); }

	/** A key goes down: the screen gets it first; a key it doesn't take queues a press of its mappings. */
	public void pressKey(int key) {
		keysDown.add(key);
		if (f_91080_ != null && f_91080_.m_7933_(key, 0, 0)) return;
		for (KeyMapping mapping : keyMappings)
			if (mapping.getKey() == key) mapping.click();
	}

	public void releaseKey(int key) { keysDown.remove(key); }

	public void typeChar(char c) {
		if (f_91080_ != null) f_91080_.m_5534_(c, 0);
	}

	public void mouseClick(double x, double y, int button) {
		mouseX = x;
		mouseY = y;
		if (f_91080_ != null) f_91080_.m_6375_(x, y, button);
	}

	public void mouseDrag(double x, double y, int button) {
		double dx = x - mouseX, dy = y - mouseY;
		mouseX = x;
		mouseY = y;
		if (f_91080_ != null) f_91080_.m_7979_(x, y, button, dx, dy);
	}

	public void mouseRelease(double x, double y, int button) {
		mouseX = x;
		mouseY = y;
		if (f_91080_ != null) f_91080_.m_6348_(x, y, button);
	}

	public void mouseScroll(double x, double y, double delta) {
		mouseX = x;
		mouseY = y;
		if (f_91080_ != null) f_91080_.m_6050_(x, y, delta);
	}

	/** One client tick: the integrated server's tick, the tick events, then a frame of the screen. */
	public void tick() {
		if (server != null) server.runTasks();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
		lastFrame = null;
		if (f_91080_ == null) return;
		lastFrame = new GuiGraphics(new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB));
		f_91080_.m_88315_(lastFrame, (int) mouseX, (int) mouseY, 0);
	}

	/** The texts drawn in the last frame. */
	public List<String> frameText() {
		return lastFrame == null ? List.of() : lastFrame.drawnText();
	}

	/** Saves the last frame as PNG. */
	public void saveFrame(Path file) throws IOException {
		Files.createDirectories(file.toAbsolutePath().getParent());
		ImageIO.write(lastFrame.image(), "png", file.toFile());
	}
}
