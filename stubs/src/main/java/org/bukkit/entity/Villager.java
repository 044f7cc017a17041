// Paper API stand-in.
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.*;

public interface Villager extends AbstractVillager {
    Profession getProfession();

    /** A villager profession; the constants are the vanilla ones. */
    interface Profession extends Keyed {
        Profession NONE = of("none"), ARMORER = of("armorer"), BUTCHER = of("butcher"), CARTOGRAPHER = of("cartographer"),
                CLERIC = of("cleric"), FARMER = of("farmer"), FISHERMAN = of("fisherman"), FLETCHER = of("fletcher"),
                LEATHERWORKER = of("leatherworker"), LIBRARIAN = of("librarian"), MASON = of("mason"), NITWIT = of("nitwit"),
                SHEPHERD = of("shepherd"), TOOLSMITH = of("toolsmith"), WEAPONSMITH = of("weaponsmith");

        /** The upper-case name, e.g. FARMER. */
        String name();

        static Profession valueOf(String name) {
            try {
                // Only an exact upper-case constant name such as FARMER is found here; Paper
                // lower-cases the name for a registry lookup.
                return (Profession) Profession.class.getField(name).get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No profession " + name);
            }
        }

        private static Profession of(String key) {
            NamespacedKey k = NamespacedKey.minecraft(key);
            return new Profession() {
                public NamespacedKey getKey() { return k; }
                public String name() { return key.toUpperCase(Locale.ROOT); }
                public String toString() { return name(); }
            };
        }
    }
}
