// Stand-in for Forge's SimpleChannel: every message is encoded to bytes with its registered id,
// then decoded and handled on the other side of the integrated game.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
	private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

	private final ResourceLocation name;
	private final Map<Class<?>, Message<?>> byType = new HashMap<>();
	private final Map<Integer, Message<?>> byId = new HashMap<>();

	public SimpleChannel(ResourceLocation name) {
		this.name = name;
	}

	public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
		if (byId.containsKey(id) || byType.containsKey(type))
			throw new IllegalArgumentException(name + ": message id " + id + " or " + type.getName() + " registered twice");
		Message<M> message = new Message<>(id, encoder, decoder, handler);
		byType.put(type, message);
		byId.put(id, message);
	}

	/** Registered ids by message class, in id order; for the host and its checks. */
	public Map<Integer, Class<?>> registeredIds() {
		Map<Integer, Class<?>> ids = new TreeMap<>();
		byType.forEach((type, m) -> ids.put(m.id(), type));
		return ids;
	}

	/** Server to client: reaches the local client only when it plays the target player. */
	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc == null || mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(target.player().m_20148_())) return;
		deliver(encode(message), null);
	}

	/** Client to server: arrives with the player the client plays as its sender. */
	public <M> void sendToServer(M message) {
		Minecraft mc = Minecraft.m_91087_();
		ServerPlayer sender = mc.server().playerByUuid(mc.f_91074_.m_20148_());
		if (sender == null) return;
		deliver(encode(message), sender);
	}

	@SuppressWarnings("unchecked")
	private <M> FriendlyByteBuf encode(M message) {
		Message<M> m = (Message<M>) byType.get(message.getClass());
		if (m == null) throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
		FriendlyByteBuf buf = new FriendlyByteBuf();
		buf.writeInt(m.id());
		m.encoder().accept(message, buf);
		return new FriendlyByteBuf(buf.toByteArray());
	}

	@SuppressWarnings("unchecked")
	private <M> void deliver(FriendlyByteBuf buf, ServerPlayer sender) {
		Message<M> m = (Message<M>) byId.get(buf.readInt());
		M decoded = m.decoder().apply(buf);
		NetworkEvent.Context context = new NetworkEvent.Context(sender);
		m.handler().accept(decoded, () -> context);
	}
}
