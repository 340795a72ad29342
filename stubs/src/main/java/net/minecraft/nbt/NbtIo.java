// Stand-in for Minecraft's NbtIo: a compound tag as a file, in CompoundTag's binary form.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class NbtIo {
	/** The file's tag, or null when there is no file. */
	public static CompoundTag read(Path file) {
		if (!Files.exists(file)) return null;
		try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
			return CompoundTag.read(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the tag to the file, making its folder if needed. */
	public static void write(CompoundTag tag, Path file) {
		try {
			Files.createDirectories(file.getParent());
			try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
				tag.write(out);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
