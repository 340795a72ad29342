// Stand-in for Forge's mod loader: finds each mod on the class path by its META-INF/mods.toml,
// constructs its @Mod class with its own mod bus, registers its @Mod.EventBusSubscriber classes
// for the running side, then posts the load events on every mod bus.
package standin;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
	private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
	private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
	private static boolean loaded;

	private ModLoader() {}

	public static synchronized void load(List<KeyMapping> keyMappings) throws Exception {
		if (loaded) return;
		loaded = true;
		ClassLoader loader = ModLoader.class.getClassLoader();
		List<EventBus> modBuses = new ArrayList<>();
		// Only the presence of each mods.toml matters here; its contents are never read, whereas
		// Forge parses the file for mod ids and their dependencies.
		for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
			EventBus modBus = new EventBus();
			modBuses.add(modBus);
			List<String> subscribers = new ArrayList<>();
			String modClass = null;
			for (byte[] bytes : classesBeside(modsToml)) {
				Set<String> annotations = new HashSet<>();
				ClassReader reader = new ClassReader(bytes);
				reader.accept(new ClassVisitor(Opcodes.ASM9) {
					@Override
					public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
						annotations.add(descriptor);
						return null;
					}
				}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
				String name = reader.getClassName().replace('/', '.');
				// If more than one class in the folder or jar carries @Mod, only the last one read
				// is constructed, and the annotation's mod id is not checked.
				if (annotations.contains(MOD)) modClass = name;
				if (annotations.contains(SUBSCRIBER)) subscribers.add(name);
			}
			FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
			if (modClass != null) Class.forName(modClass, true, loader).getConstructor().newInstance();
			FMLJavaModLoadingContext.set(null);
			for (String name : subscribers) {
				Class<?> type = Class.forName(name, false, loader);
				Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
				if (!Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) continue;
				(subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
			}
		}
		modBuses.forEach(bus -> bus.post(new RegisterCapabilitiesEvent()));
		// The buses get the setup event one after another on the calling thread, and queued work
		// runs right after each bus. Forge dispatches this event to mods in parallel.
		for (EventBus bus : modBuses) {
			FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
			bus.post(setup);
			setup.runQueuedWork();
		}
		// Posted whatever FMLEnvironment.dist is, whereas Forge fires this event only on the
		// client.
		modBuses.forEach(bus -> bus.post(new RegisterKeyMappingsEvent(keyMappings)));
	}

	/** The bytes of every class in the folder or jar that holds the mods.toml. */
	private static List<byte[]> classesBeside(URL modsToml) throws Exception {
		List<byte[]> classes = new ArrayList<>();
		if (modsToml.getProtocol().equals("jar")) {
			JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
			connection.setUseCaches(false);
			try (JarFile file = connection.getJarFile()) {
				for (var entry : Collections.list(file.entries())) {
					if (!entry.getName().endsWith(".class")) continue;
					try (InputStream in = file.getInputStream(entry)) {
						classes.add(in.readAllBytes());
					}
				}
			}
			return classes;
		}
		Path root = Paths.get(modsToml.toURI()).getParent().getParent();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
				classes.add(Files.readAllBytes(p));
		}
		return classes;
	}
}
