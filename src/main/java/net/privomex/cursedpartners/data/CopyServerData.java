package net.privomex.cursedpartners.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-global Copy System state, persisted to a single NBT file in the
 * overworld's data storage. Accessed via {@code CopyServerData.get(server)}.
 *
 * <p>{@code #damageMultiplier} defaults to 1.0.
 */
public class CopyServerData extends SavedData {

	private static final String NAME = "cursedpartners_server";

	/**
	 * Change this through setDamageMultiplier so the change is marked for saving.
	 */
	public double damageMultiplier = 1.0;

	/** Gets or creates the singleton server-data instance. */
	public static CopyServerData get(MinecraftServer server) {
		// The first factory reads an existing file; the constructor supplies a fresh instance with
		// a multiplier of 1.0.
		return server.m_129783_()
				.m_8895_()
				.m_164861_(CopyServerData::load, CopyServerData::new, NAME);
	}

	/** Deserialises from NBT; called by Minecraft when reading the saved file. */
	public static CopyServerData load(CompoundTag tag) {
		CopyServerData data = new CopyServerData();
		// A file without the key reads as the neutral 1.0.
		data.damageMultiplier = tag.m_128441_("damageMultiplier") ? tag.m_128459_("damageMultiplier") : 1.0;
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128347_("damageMultiplier", this.damageMultiplier);
		return tag;
	}

	/** Sets the damage multiplier and marks the data dirty for saving. */
	public void setDamageMultiplier(double m) {
		this.damageMultiplier = m;
		this.m_77762_();
	}
}
