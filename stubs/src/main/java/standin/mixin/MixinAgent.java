// Stand-in for the part of Forge's mod launcher that applies mixins: a Java agent around the Mixin library.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
	/** Bytes of no valid class: returned for a class whose mixins failed, so that it fails to load. */
	private static final byte[] BROKEN_CLASS = { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE };
	private static final String[] SKIPPED = { "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.", "com.google." };

	private MixinAgent() {
	}

	/** The argument is the mixin config resource, e.g. {@code cursedpartners.mixins.json}. */
	public static void premain(String config, Instrumentation inst) {
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		Mixins.addConfiguration(config);
		MixinService service = (MixinService) org.spongepowered.asm.service.MixinService.getService();
		IMixinTransformer transformer = service.startDefaultPhase();
		inst.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				if (loader == null || internalName == null) {
					return null;
				}
				String name = internalName.replace('/', '.');
				for (String prefix : SKIPPED) {
					if (name.startsWith(prefix)) {
						return null;
					}
				}
				try {
					return transformer.transformClassBytes(name, name, bytes);
				} catch (Throwable t) {
					System.err.println("Mixin failed on " + name + ", so it will not load:");
					t.printStackTrace();
					return BROKEN_CLASS;
				}
			}
		});
	}
}
