// Stand-in for UltimateAdvancementAPI's BaseAdvancement.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.tabs.AdvancementTab;

/** A non-root advancement; it belongs to its parent's tab. */
public class BaseAdvancement extends Advancement {
    private final Advancement parent;

    public BaseAdvancement(String key, AdvancementDisplay display, Advancement parent, int maxProgression) {
        super(key, display, maxProgression);
        this.parent = parent;
    }

    @Override
    public AdvancementTab getAdvancementTab() { return parent.getAdvancementTab(); }
}
