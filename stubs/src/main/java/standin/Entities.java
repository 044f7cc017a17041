// Stand-in for the server's non-player entities, vanilla advancements and raids, made as interface proxies.
package standin;

import io.papermc.paper.advancement.AdvancementDisplay;
import java.lang.reflect.*;
import java.util.*;
import java.util.function.Function;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Raid;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.*;

/** Makes entities whose getters answer from a map of values by method name. */
final class Entities {
    /**
     * An object of the interface whose methods return the value stored under their name (a Function of the
     * arguments is called); other methods run their default body or return null, false or 0.
     */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Map<String, Object> values) {
        InvocationHandler h = (p, m, a) -> switch (m.getName()) {
            case "equals" -> p == a[0];
            case "hashCode" -> System.identityHashCode(p);
            case "toString" -> values.getOrDefault("toString", type.getSimpleName());
            default -> {
                Object v = values.get(m.getName());
                if (v instanceof Function<?, ?> f) yield ((Function<Object[], Object>) f).apply(a);
                if (v != null || values.containsKey(m.getName())) yield v;
                if (m.isDefault()) yield InvocationHandler.invokeDefault(p, m, a);
                yield m.getReturnType().isPrimitive() && m.getReturnType() != void.class
                        ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null;
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h);
    }

    /** An entity of the type at a location, with getter values given as name, value pairs (e.g. "getKiller", player). */
    static Entity create(EntityType type, Location location, Object... pairs) {
        Map<String, Object> values = new HashMap<>();
        values.put("getType", type);
        values.put("getUniqueId", UUID.randomUUID());
        values.put("getName", type.name());
        values.put("toString", type.name());
        values.put("getLocation", (Function<Object[], Object>) a -> location.clone());
        values.put("getWorld", location.getWorld());
        for (int i = 0; i + 1 < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1]);
        // Each type maps to the nearest interface here. A wandering trader is only an
        // AbstractVillager, arrows and tridents are only a Projectile, minecarts, boats and orbs
        // are a bare Entity, and other mobs are a bare LivingEntity. Bukkit's entities implement
        // specific interfaces such as WanderingTrader, Arrow, Minecart, Boat or Zombie, so
        // instanceof checks on those fail here.
        Class<? extends Entity> kind = switch (type.name()) {
            case "ITEM" -> Item.class;
            case "SHEEP" -> Sheep.class;
            case "VILLAGER" -> Villager.class;
            case "WANDERING_TRADER" -> AbstractVillager.class;
            case "FIREWORK_ROCKET" -> Firework.class;
            case "FISHING_BOBBER" -> FishHook.class;
            case "ARROW", "SPECTRAL_ARROW", "TRIDENT", "SNOWBALL", "EGG", "ENDER_PEARL" -> Projectile.class;
            case "EXPERIENCE_ORB", "MINECART" -> Entity.class;
            default -> type.name().endsWith("BOAT") || type.name().endsWith("RAFT") ? Entity.class : LivingEntity.class;
        };
        return proxy(kind, values);
    }

    /** A vanilla advancement; a null title means one without a display, like a recipe. */
    static Advancement advancement(String key, String title, String description) {
        AdvancementDisplay display = title == null ? null : proxy(AdvancementDisplay.class,
                Map.of("title", Component.text(title), "description", Component.text(description)));
        int colon = key.indexOf(':');
        NamespacedKey k = new NamespacedKey(colon < 0 ? NamespacedKey.MINECRAFT : key.substring(0, colon), key.substring(colon + 1));
        Map<String, Object> values = new HashMap<>(Map.of("getKey", k, "toString", k.toString()));
        values.put("getDisplay", display);
        return proxy(Advancement.class, values);
    }

    /** A finished raid with its status and heroes. */
    static Raid raid(Raid.RaidStatus status, Set<UUID> heroes) {
        // Only status and heroes are answered here. Every other raid getter gives null, false or
        // 0, unlike a raid on a server.
        return proxy(Raid.class, Map.of("getStatus", status, "getHeroes", heroes));
    }
}
