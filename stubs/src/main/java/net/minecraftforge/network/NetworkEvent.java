// Stand-in for Forge's NetworkEvent: the context a message handler gets.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
	public static class Context {
		private final ServerPlayer sender;
		private boolean handled;

		public Context(ServerPlayer sender) {
			this.sender = sender;
		}

		/** The receiving side's main thread runs the work: the server's on its next tick, the client's now. */
		public void enqueueWork(Runnable work) {
			if (sender != null) sender.m_20194_().execute(work);
			else work.run();
		}

		public void setPacketHandled(boolean handled) {
			this.handled = handled;
		}

		/** The player who sent a client-to-server message, else null. */
		public ServerPlayer getSender() {
			return sender;
		}
	}
}
