// Stand-in for Minecraft's Player: a named living entity that can be shown messages.
// What a player is shown is kept (and printed when Player.echo is set) so a run or a test can read it.
package net.minecraft.world.entity.player;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	public record Shown(Component message, boolean actionBar) {
		/** The text without its formatting codes. */
		public String plain() {
			return message.getString().replaceAll("\u00A7.", "");
		}
	}

	public static PrintStream echo;
	private final String name;
	public final List<Shown> shown = new ArrayList<>();

	protected Player(Level level, UUID uuid, String name) {
		super(EntityType.PLAYER, level, 20);
		this.name = name;
		setUUID(uuid);
	}

	@Override
	public Component m_7755_() { return Component.m_237113_(name); }

	/** Shows a message in chat, or above the hotbar when actionBar is true. */
	public void m_5661_(Component message, boolean actionBar) {
		Shown s = new Shown(message, actionBar);
		shown.add(s);
		if (echo != null) echo.println((actionBar ? "[action bar] " : "[chat] ") + s.plain());
	}

	/** The plain text of the last message shown, or "". */
	public String lastShown() {
		return shown.isEmpty() ? "" : shown.get(shown.size() - 1).plain();
	}
}
