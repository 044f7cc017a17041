// Paper API stand-in.
package org.bukkit.event;

import java.lang.annotation.*;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;
    /** When true, the method is skipped for an event already cancelled. */
    boolean ignoreCancelled() default false;
}
