// Stand-in for Minecraft's DimensionDataStorage: each SavedData is a file <name>.dat in the
// dimension's data folder, read on first use and written when the server saves it dirty.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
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
			Path file = dir.resolve(n + ".dat");
			if (!Files.exists(file)) return create.get();
			try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
				return load.apply(CompoundTag.read(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	public void save() throws IOException {
		for (Map.Entry<String, SavedData> e : cache.entrySet()) {
			if (!e.getValue().isDirty()) continue;
			Files.createDirectories(dir);
			try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dir.resolve(e.getKey() + ".dat")))) {
				e.getValue().m_7176_(new CompoundTag()).write(out);
			}
			e.getValue().setDirty(false);
		}
	}
}
