// Paper API stand-in.
package org.bukkit.advancement;

import io.papermc.paper.advancement.AdvancementDisplay;
import org.bukkit.Keyed;

public interface Advancement extends Keyed {
    AdvancementDisplay getDisplay();
}
