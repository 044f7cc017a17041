// Paper API stand-in.
package org.bukkit.potion;

import java.util.*;
import org.bukkit.*;

public abstract class PotionEffectType implements Keyed {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();
    public static final PotionEffectType SPEED = of("speed"), SLOWNESS = of("slowness"), HASTE = of("haste"),
            STRENGTH = of("strength"), JUMP_BOOST = of("jump_boost"), NAUSEA = of("nausea"),
            REGENERATION = of("regeneration"), RESISTANCE = of("resistance"), FIRE_RESISTANCE = of("fire_resistance"),
            WATER_BREATHING = of("water_breathing"), INVISIBILITY = of("invisibility"), BLINDNESS = of("blindness"),
            NIGHT_VISION = of("night_vision"), HUNGER = of("hunger"), WEAKNESS = of("weakness"),
            POISON = of("poison"), WITHER = of("wither"), ABSORPTION = of("absorption"), GLOWING = of("glowing"),
            LEVITATION = of("levitation"), SLOW_FALLING = of("slow_falling"), BAD_OMEN = of("bad_omen"),
            HERO_OF_THE_VILLAGE = of("hero_of_the_village"), DARKNESS = of("darkness");
    private final NamespacedKey key;

    protected PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType of(String key) {
        PotionEffectType t = new PotionEffectType(NamespacedKey.minecraft(key)) { };
        BY_KEY.put(t.key, t);
        return t;
    }

    public NamespacedKey getKey() { return key; }

    /**
     * Only the listed types exist here, so other vanilla keys such as mining_fatigue give null,
     * unlike Bukkit.
     */
    public static PotionEffectType getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    /** The type of that key or upper-case name, any case, or null. */
    public static PotionEffectType getByName(String name) { return BY_KEY.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT))); }
}
