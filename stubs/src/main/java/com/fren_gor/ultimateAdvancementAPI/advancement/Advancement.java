// Stand-in for UltimateAdvancementAPI's Advancement base class.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.tabs.AdvancementTab;
import org.bukkit.entity.Player;

/** An advancement of a tab with a maximum progression; player calls throw UserNotLoadedException. */
public abstract class Advancement {
    private final String key;
    private final AdvancementDisplay display;
    private final int maxProgression;

    Advancement(String key, AdvancementDisplay display, int maxProgression) {
        this.key = key;
        this.display = display;
        // Raises a maximum below 1 to 1, where the library rejects it with an exception.
        this.maxProgression = Math.max(1, maxProgression);
    }

    public abstract AdvancementTab getAdvancementTab();

    public AdvancementKey getKey() { return new AdvancementKey(getAdvancementTab().getNamespace(), key); }
    public AdvancementDisplay getDisplay() { return display; }
    public int getMaxProgression() { return maxProgression; }
    public int getProgression(Player player) { return getAdvancementTab().getApi().getProgression(player, this); }
    public boolean isGranted(Player player) { return getProgression(player) >= maxProgression; }
    public void grant(Player player) { getAdvancementTab().getApi().setProgression(player, this, maxProgression); }

    /** Adds one step and returns the new progression. */
    public int incrementProgression(Player player) {
        return getAdvancementTab().getApi().setProgression(player, this, getProgression(player) + 1);
    }
}
