// Stand-in host: the services manager; the highest-priority registration of a service is the one loaded.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/**
 * Keeps registrations in a list and loads the highest priority one; unlike Bukkit, registering or
 * unregistering fires no ServiceRegisterEvent or ServiceUnregisterEvent.
 */
final class StandInServicesManager implements ServicesManager {
    private final List<RegisteredServiceProvider<?>> registrations = new CopyOnWriteArrayList<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registrations.add(new RegisteredServiceProvider<>(service, provider, plugin, priority));
    }

    @Override
    public void unregister(Class<?> service, Object provider) {
        registrations.removeIf(registration -> registration.getService() == service && registration.getProvider() == provider);
    }

    void unregisterAll(Plugin plugin) {
        registrations.removeIf(registration -> registration.getPlugin() == plugin);
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    // Among equal priorities the first registered wins.
    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<?> best = null;
        for (RegisteredServiceProvider<?> registration : registrations) {
            if (registration.getService() == service
                    && (best == null || registration.getPriority().compareTo(best.getPriority()) > 0)) {
                best = registration;
            }
        }
        return (RegisteredServiceProvider<T>) best;
    }
}
