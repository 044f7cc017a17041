// Stand-in for UltimateAdvancementAPI's AdvancementDisplay.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

import org.bukkit.Material;

/** How an advancement looks; the stand-in keeps the title and whether a toast is shown. */
public class AdvancementDisplay {
    private final String title;
    private final boolean showToast;

    /**
     * Drops icon, frame, chat flag, position and description, which the library keeps.
     */
    public AdvancementDisplay(Material icon, String title, AdvancementFrameType frame, boolean showToast,
                              boolean announceChat, float x, float y, String... description) {
        this.title = title;
        this.showToast = showToast;
    }

    public String getTitle() { return title; }
    public boolean doesShowToast() { return showToast; }
}
