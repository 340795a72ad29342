/*
 * Declares the copy-menu key mapping, defaulting to the L key under the mod's own category, and
 * registers it when the client-side mod bus fires the key-mapping registration event.
 */
package net.privomex.cursedpartners.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class CursedPartnersKeybinds {
    /**
     * One static instance is shared, so the registered mapping and the object polled by the tick
     * handler are the same.
     */
    public static final KeyMapping OPEN_COPY_MENU = new KeyMapping("key.cursedpartners.copy_menu",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, "key.categories.cursedpartners");

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_COPY_MENU);
    }
}
