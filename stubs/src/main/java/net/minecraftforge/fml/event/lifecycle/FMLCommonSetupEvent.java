// Stand-in for Forge's common setup event, posted on each mod's bus; queued work runs after it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
	private final List<Runnable> queued = new ArrayList<>();

	public CompletableFuture<Void> enqueueWork(Runnable work) {
		queued.add(work);
		return new CompletableFuture<>();
	}

	/** The loader's part: runs the queued work in order once every listener has been called. */
	public void runQueuedWork() {
		queued.forEach(Runnable::run);
	}
}
