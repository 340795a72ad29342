// Stand-in for the cursedfate mod's entry class, so the loader finds and constructs it.
package cursedfate;

import net.minecraftforge.fml.common.Mod;

@Mod("cursedfate")
public class CursedfateMod {
}
