// Paper API stand-in.
package org.bukkit;

import java.util.*;

public interface Raid {
    RaidStatus getStatus();
    Set<UUID> getHeroes();

    enum RaidStatus { ONGOING, VICTORY, LOSS, STOPPED }
}
