/*
 * A named group of command rewards with conversion to and from the list-of-maps form of
 * configuration. load reads each map into a CommandReward, and toMaps writes the same command,
 * chance and delay keys back in that order.
 */
package bratavo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named list of commands, each run on completion with its own chance and delay.
 */
public final class RewardGroup {
    public String name;
    public final List<CommandReward> rewards = new ArrayList<>();

    public RewardGroup(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes through it change the group.
     */
    public List<CommandReward> getRewards() {
        return rewards;
    }

    /** One command of a group: chance in [0, 1], delay in ticks. */
    public static final class CommandReward {
        public String command;
        public double chance;
        public int delay;

        public CommandReward(String command, double chance, int delay) {
            this.command = command;
            this.chance = chance;
            this.delay = delay;
        }
    }

    /** Reads a group from its list of {command, chance, delay} maps. */
    static RewardGroup load(String name, List<Map<?, ?>> list) {
        RewardGroup g = new RewardGroup(name);
        for (Map<?, ?> m : list) {
            Object chance = m.get("chance");
            Object delay = m.get("delay");
            // The command goes through String.valueOf; chance defaults to 1.0 and delay to 0 when
            // missing or not numeric, a delay of 2.5 becomes 2, and chance is not clamped.
            g.rewards.add(new CommandReward(String.valueOf(m.get("command")),
                    chance instanceof Number ? ((Number) chance).doubleValue() : 1.0,
                    delay instanceof Number ? ((Number) delay).intValue() : 0));
        }
        return g;
    }

    List<Map<String, Object>> toMaps() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (CommandReward r : rewards) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("command", r.command);
            m.put("chance", r.chance);
            m.put("delay", r.delay);
            list.add(m);
        }
        return list;
    }
}
