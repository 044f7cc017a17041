// Stand-in for UltimateAdvancementAPI's RootAdvancement.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.tabs.AdvancementTab;

/** The root of a tab; the stand-in draws no background. */
public class RootAdvancement extends Advancement {
    private final AdvancementTab tab;

    public RootAdvancement(AdvancementTab tab, String key, AdvancementDisplay display, String backgroundTexture) {
        // Fixes the maximum at 1 and drops backgroundTexture, which the library keeps for the tab.
        super(key, display, 1);
        this.tab = tab;
    }

    @Override
    public AdvancementTab getAdvancementTab() { return tab; }
}
