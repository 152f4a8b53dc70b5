// Stand-in host: the plugin manager; keeps loaded plugins and dispatches events to their listeners.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

final class StandInPluginManager implements PluginManager {
    // Events of these classes have no handler list of their own on a real server: they share their
    // superclass's, so its handlers see them too. Every other event class has its own list.
    private static final Set<Class<?>> SHARE_SUPERCLASS_LIST = Set.of(
            CraftItemEvent.class, BlockMultiPlaceEvent.class, EntityDamageByEntityEvent.class, PlayerDeathEvent.class,
            CreatureSpawnEvent.class);

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType,
                           EventPriority priority, boolean ignoreCancelled) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    // Reports a handler's exception: the host logs it and keeps it for tests.
    private final BiConsumer<String, Throwable> failures;

    StandInPluginManager(BiConsumer<String, Throwable> failures) {
        this.failures = failures;
    }

    void add(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(Plugin[]::new);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    // Public and private handler methods count, as on a real server; sorted by name so the order is stable.
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        List<Handler> added = new ArrayList<>();
        methods.stream()
                .filter(method -> method.isAnnotationPresent(EventHandler.class) && !method.isBridge() && !Modifier.isStatic(method.getModifiers()))
                .filter(method -> method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                .sorted(Comparator.comparing(Method::getName).thenComparing(method -> method.getParameterTypes()[0].getName()))
                .forEach(method -> {
                    method.setAccessible(true);
                    EventHandler annotation = method.getAnnotation(EventHandler.class);
                    added.add(new Handler(plugin, listener, method, method.getParameterTypes()[0],
                            annotation.priority(), annotation.ignoreCancelled()));
                });
        handlers.addAll(added);
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    // The listener classes a plugin registered, so tests can see that a part was joined.
    Set<Class<?>> listenerClasses(Plugin plugin) {
        Set<Class<?>> classes = new LinkedHashSet<>();
        handlers.stream().filter(handler -> handler.plugin == plugin).forEach(handler -> classes.add(handler.listener.getClass()));
        return classes;
    }

    void unregisterListeners(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    private static Class<?> handlerList(Class<?> eventClass) {
        return SHARE_SUPERCLASS_LIST.contains(eventClass) ? eventClass.getSuperclass() : eventClass;
    }

    @Override
    public void callEvent(Event event) {
        // Unlike Bukkit, no thread check is made: sync and async events both run on the caller's
        // thread and none is refused.
        Class<?> list = handlerList(event.getClass());
        // Handlers of a disabled plugin still run here, whereas Bukkit skips them.
        for (Handler handler : handlers) {
            if (!handler.eventType.isAssignableFrom(event.getClass()) || handlerList(handler.eventType) != list) {
                continue;
            }
            if (handler.ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                failures.accept("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                failures.accept("Cannot call handler " + handler.method, e);
            }
        }
    }
}
