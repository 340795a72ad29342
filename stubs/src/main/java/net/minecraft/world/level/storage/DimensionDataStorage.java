// Stand-in for Minecraft's DimensionDataStorage: each SavedData is a file <name>.dat in the
// dimension's data folder, read on first use and written when the server saves it dirty.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Path dir;
	private final Map<String, SavedData> cache = new HashMap<>();

	public DimensionDataStorage(Path dir) {
		this.dir = dir;
	}

	/** Computes (or loads, or creates) the named data. */
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
		return (T) cache.computeIfAbsent(name, n -> {
			CompoundTag saved = NbtIo.read(dir.resolve(n + ".dat"));
			return saved == null ? create.get() : load.apply(saved);
		});
	}

	public void save() {
		cache.forEach((name, data) -> {
			if (!data.isDirty()) return;
			NbtIo.write(data.m_7176_(new CompoundTag()), dir.resolve(name + ".dat"));
			data.setDirty(false);
		});
	}
}
