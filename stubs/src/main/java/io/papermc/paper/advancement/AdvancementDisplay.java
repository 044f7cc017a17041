// Paper API stand-in.
package io.papermc.paper.advancement;

import net.kyori.adventure.text.Component;

public interface AdvancementDisplay {
    Component title();
    Component description();
}
