// Paper API stand-in.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    private final Block bed;
    private final BedEnterResult bedEnterResult;
    private boolean cancelled;

    public PlayerBedEnterEvent(Player who, Block bed, BedEnterResult bedEnterResult) {
        super(who);
        this.bed = bed;
        this.bedEnterResult = bedEnterResult;
    }

    public Block getBed() { return bed; }
    public BedEnterResult getBedEnterResult() { return bedEnterResult; }
    /**
     * Stays false for a non-OK result, which Bukkit reports as cancelled by default.
     */
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum BedEnterResult { OK, NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, NOT_SAFE, OTHER_PROBLEM }
}
