// Stand-in for the server's plug-in manager and services manager: plug-ins by name, listeners, event dispatch, services.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.plugin.*;

/** Keeps plug-ins, their @EventHandler methods and the registered services. */
final class Plugins implements PluginManager, ServicesManager {
    /** One @EventHandler method of a listener. */
    record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {
    }

    final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final Logger logger;

    Plugins(Logger logger) {
        this.logger = logger;
    }

    /**
     * A plug-in that is not enabled can still register listeners here; Bukkit throws
     * IllegalPluginAccessException in that case.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, info, plugin));
        }
    }

    /** Calls the handlers of enabled plug-ins from LOWEST to MONITOR; ignoreCancelled ones skip a cancelled event. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            // The list is copied anew for each priority, so a listener registered during the call
            // still gets this event at later priorities; Bukkit takes one snapshot for the whole
            // call.
            for (Handler h : List.copyOf(handlers)) {
                Class<?> type = h.method.getParameterTypes()[0];
                // A portal event has its own handler list in Bukkit, so move handlers do not get it.
                if (h.info.priority() != priority || !h.plugin.isEnabled() || !type.isInstance(event)
                        || event instanceof PlayerPortalEvent && !PlayerPortalEvent.class.isAssignableFrom(type)
                        || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName(),
                            e instanceof InvocationTargetException t ? t.getCause() : e);
                }
            }
        }
    }

    /** Calls the event; false when it is cancellable and ended up cancelled. */
    boolean call(Event event) {
        callEvent(event);
        return !(event instanceof Cancellable c) || !c.isCancelled();
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }
    public boolean isPluginEnabled(String name) { return plugins.containsKey(name) && plugins.get(name).isEnabled(); }

    /** Keeps the provider of the highest priority; the first one wins a tie. */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        RegisteredServiceProvider<?> old = services.get(service);
        // Lower providers are dropped here; Bukkit keeps every registered provider, and
        // getRegistration returns the highest.
        if (old == null || priority.compareTo(old.getPriority()) > 0) {
            services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) { return (RegisteredServiceProvider<T>) services.get(service); }
}
