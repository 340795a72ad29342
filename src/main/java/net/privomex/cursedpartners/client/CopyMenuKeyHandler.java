package net.privomex.cursedpartners.client;

import cursedfate.network.CursedfateModVariables;

import net.privomex.cursedpartners.config.UnlockConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Keybind opens the Copy menu for Cursed Partners users whose Innate Mastery
// meets the configured menu requirement.
@Mod.EventBusSubscriber(Dist.CLIENT)
public class CopyMenuKeyHandler {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handles each client tick once, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Toggle open/close on the copy-menu key.
        while (CursedPartnersKeybinds.OPEN_COPY_MENU.m_90859_()) {
            // Pressing the key while the Copy menu is open closes it. The return drops any other
            // presses queued this tick.
            if (mc.f_91080_ instanceof CopyMenuScreen) {
                mc.m_91152_(null);
                return;
            }
            // Don't open if another screen (inventory, items menu, etc.) is up.
            if (mc.f_91080_ != null) return;

            // A missing capability, or any technique other than exactly "Cursed Partners", ignores
            // the key without a message.
            CursedfateModVariables.PlayerVariables cap = mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if (cap == null || !"Cursed Partners".equals(cap.Technique)) return;
            // Mastery equal to the configured value is enough. Anything below it shows the
            // requirement instead of opening the menu.
            if (cap.InnateMastery < UnlockConfig.menuMastery) {
                mc.f_91074_.m_5661_(Component.m_237113_("§cYou need Innate Mastery §4§l" + UnlockConfig.menuMastery + " §cto open the Copy menu!"), true);
                return;
            }
            mc.m_91152_(new CopyMenuScreen());
        }
    }
}
