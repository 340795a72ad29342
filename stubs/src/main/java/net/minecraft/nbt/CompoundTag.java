// Stand-in for Minecraft's CompoundTag: named strings, doubles, ints, booleans and compounds;
// absent keys read as "", 0, false or an empty compound. write/read are its binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void m_128359_(String key, String value) { values.put(key, value); }

	public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

	public void m_128347_(String key, double value) { values.put(key, value); }

	public double m_128459_(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0; }

	public void m_128405_(String key, int value) { values.put(key, value); }

	public int m_128451_(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }

	public void m_128379_(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

	public boolean m_128471_(String key) { return values.get(key) instanceof Number n && n.byteValue() != 0; }

	public void m_128365_(String key, Tag value) { values.put(key, value); }

	public CompoundTag m_128469_(String key) {
		return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
	}

	public boolean m_128441_(String key) { return values.containsKey(key); }

	public void write(DataOutput out) throws IOException {
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			// Only byte, int, double, string and compound entries are written; any other Tag
			// stored through m_128365_ lands in the compound case and fails the cast, whereas
			// Minecraft's CompoundTag writes every tag type under its own id.
			int type = v instanceof Byte ? 1 : v instanceof Integer ? 3 : v instanceof Double ? 6 : v instanceof String ? 8 : 10;
			out.writeByte(type);
			out.writeUTF(e.getKey());
			switch (type) {
				case 1 -> out.writeByte((Byte) v);
				case 3 -> out.writeInt((Integer) v);
				case 6 -> out.writeDouble((Double) v);
				case 8 -> out.writeUTF((String) v);
				default -> ((CompoundTag) v).write(out);
			}
		}
		out.writeByte(0);
	}

	public static CompoundTag read(DataInput in) throws IOException {
		CompoundTag tag = new CompoundTag();
		for (int type = in.readByte(); type != 0; type = in.readByte()) {
			String key = in.readUTF();
			tag.values.put(key, switch (type) {
				case 1 -> in.readByte();
				case 3 -> in.readInt();
				case 6 -> in.readDouble();
				case 8 -> in.readUTF();
				case 10 -> read(in);
				default -> throw new IOException("Unknown tag type " + type);
			});
		}
		return tag;
	}
}
