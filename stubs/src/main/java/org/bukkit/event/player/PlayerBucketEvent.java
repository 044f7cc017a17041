// Paper API stand-in.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {
    private final Material bucket;
    private final ItemStack itemStack;
    private boolean cancelled;

    /**
     * Ignores block, blockClicked, blockFace and hand, which Bukkit keeps behind getters.
     */
    public PlayerBucketEvent(Player who, Block block, Block blockClicked, BlockFace blockFace, Material bucket, ItemStack itemInHand, EquipmentSlot hand) {
        super(who);
        this.bucket = bucket;
        itemStack = itemInHand;
    }

    public Material getBucket() { return bucket; }
    /** The item in hand after the event. */
    public ItemStack getItemStack() { return itemStack; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
