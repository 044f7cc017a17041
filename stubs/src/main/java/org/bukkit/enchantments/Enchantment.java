// Paper API stand-in.
package org.bukkit.enchantments;

import java.util.*;
import org.bukkit.*;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    public static final Enchantment PROTECTION = of("protection"), FEATHER_FALLING = of("feather_falling"),
            THORNS = of("thorns"), RESPIRATION = of("respiration"), SHARPNESS = of("sharpness"), SMITE = of("smite"),
            KNOCKBACK = of("knockback"), FIRE_ASPECT = of("fire_aspect"), LOOTING = of("looting"),
            EFFICIENCY = of("efficiency"), SILK_TOUCH = of("silk_touch"), UNBREAKING = of("unbreaking"),
            FORTUNE = of("fortune"), POWER = of("power"), FLAME = of("flame"), INFINITY = of("infinity"),
            LURE = of("lure"), LOYALTY = of("loyalty"), RIPTIDE = of("riptide"), CHANNELING = of("channeling"),
            MULTISHOT = of("multishot"), MENDING = of("mending");
    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment of(String key) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(key)) { };
        BY_KEY.put(e.key, e);
        return e;
    }

    public NamespacedKey getKey() { return key; }

    /**
     * Only the keys made above are found; other vanilla keys give null in this stub, unlike Paper,
     * whose registry holds every enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }
}
