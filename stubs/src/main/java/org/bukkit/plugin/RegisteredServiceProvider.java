// Paper API stand-in.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;
    private final ServicePriority priority;

    /**
     * Ignores service and plugin, which Bukkit keeps.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.provider = provider;
        this.priority = priority;
    }

    public T getProvider() { return provider; }
    public ServicePriority getPriority() { return priority; }
}
