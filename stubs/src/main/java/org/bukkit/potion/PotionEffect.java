// Paper API stand-in: an effect with an amplifier (0 is level I).
package org.bukkit.potion;

public final class PotionEffect {
    private final PotionEffectType type;
    private final int amplifier;

    /**
     * Ignores duration, which Bukkit keeps for getDuration.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getAmplifier() { return amplifier; }
}
