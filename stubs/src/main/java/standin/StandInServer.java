// Stand-in host: the server itself; loads plugins, keeps worlds and players, ticks, runs commands, logs.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Runs plugins in-process: loading builds each plugin through PluginSetup and registers its
 * plugin.yml commands, enabling orders plugins by their dependencies, and disabling also cancels
 * their tasks and drops their listeners and services. Time passes only when tick() is called, and
 * every log line, console command and caught exception is kept to be read later.
 */
public final class StandInServer implements Server {
    private final File pluginsFolder;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    // Online players in join order.
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> enableOrder = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<StandInBossBar> bossBars = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<String> dispatchedCommands = new CopyOnWriteArrayList<>();
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log(record.getLevel(), record.getLoggerName(), record.getMessage(), record.getThrown());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final Logger logger = newLogger("Server");
    private final StandInPluginManager pluginManager = new StandInPluginManager(this::fail);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInScheduler scheduler = new StandInScheduler(
            (task, e) -> fail("Task #" + task.getTaskId() + " for " + task.plugin().getName() + " generated an exception", e));
    private final StandInConsole console = new StandInConsole(message -> logger.info(message));
    private boolean echo = true;

    // Plugins' data folders are rootFolder/plugins/<name>; the server becomes Bukkit's server.
    public StandInServer(File rootFolder) {
        this.pluginsFolder = new File(rootFolder, "plugins");
        Bukkit.setServer(this);
        createWorld("world");
    }

    // ---- log ----

    // Off: log lines are only kept, not also printed to standard output.
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    private Logger newLogger(String name) {
        Logger newLogger = new Logger(name, null) { };
        newLogger.setUseParentHandlers(false);
        newLogger.addHandler(logHandler);
        return newLogger;
    }

    private void log(Level level, String source, String message, Throwable thrown) {
        String line = "[" + level.getName() + "] " + ("Server".equals(source) ? "" : "[" + source + "] ") + message;
        if (thrown != null) {
            StringWriter trace = new StringWriter();
            thrown.printStackTrace(new PrintWriter(trace));
            line += "\n" + trace.toString().stripTrailing();
        }
        log.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    private void fail(String what, Throwable e) {
        errors.add(e);
        logger.log(Level.SEVERE, what, e);
    }

    public Logger getLogger() {
        return logger;
    }

    // Every log line so far: "[LEVEL] [Plugin] message" (no plugin part for the server's own lines).
    public List<String> getLog() {
        return List.copyOf(log);
    }

    // Exceptions thrown by event handlers, tasks, commands and plugin enabling/disabling.
    public List<Throwable> getErrors() {
        return List.copyOf(errors);
    }

    // Every command line the console ran, whether a plugin owns it or not (without a leading slash).
    public List<String> getDispatchedCommands() {
        return List.copyOf(dispatchedCommands);
    }

    // ---- plugins ----

    public Plugin loadPlugin(File jar) {
        PluginDescriptionFile description;
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException(jar + " has no plugin.yml");
            }
            try (InputStream in = file.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + jar, e);
        }
        URLClassLoader loader;
        try {
            loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        // Resources come from the jar alone, not from the server's class path.
        return load(description, loader, loader::findResource);
    }

    // For plugins already on the class path (tests): plugin.yml and resources come from that loader.
    public Plugin loadPlugin(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml on the class path");
            }
            return load(new PluginDescriptionFile(in), loader, loader::getResource);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // For a plugin whose classes are on the server's own class path (tests: the PlaceholderAPI stand-in).
    public Plugin loadPlugin(PluginDescriptionFile description) {
        ClassLoader loader = StandInServer.class.getClassLoader();
        return load(description, loader, loader::getResource);
    }

    private Plugin load(PluginDescriptionFile description, ClassLoader loader, Function<String, URL> resources) {
        logger.info("Loading " + description.getFullName());
        PluginSetup setup = new PluginSetup(this, description, new File(pluginsFolder, description.getName()),
                newLogger(description.getName()), resources);
        JavaPlugin[] plugin = new JavaPlugin[1];
        setup.construct(() -> {
            try {
                plugin[0] = Class.forName(description.getMain(), true, loader)
                        .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + description.getMain(), e);
            }
        });
        description.getCommands().forEach((name, body) -> registerCommand(plugin[0], name, body));
        pluginManager.add(plugin[0]);
        return plugin[0];
    }

    private void registerCommand(JavaPlugin plugin, String name, Map<String, Object> body) {
        Object aliasValue = body.get("aliases");
        List<String> aliases = aliasValue instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                : aliasValue == null ? List.of() : List.of(String.valueOf(aliasValue));
        PluginCommand command = new PluginCommand((String) body.get("permission"), (String) body.get("usage"), plugin);
        List<String> labels = new ArrayList<>(aliases);
        labels.add(0, name);
        for (String label : labels) {
            commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
            commands.putIfAbsent(plugin.getName().toLowerCase(Locale.ROOT) + ":" + label.toLowerCase(Locale.ROOT), command);
        }
    }

    // Enables every loaded plugin not yet enabled, each after the loaded plugins it (soft-)depends on.
    public void enablePlugins() {
        List<JavaPlugin> waiting = new ArrayList<>();
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (!plugin.isEnabled() && !enableOrder.contains(plugin)) {
                waiting.add((JavaPlugin) plugin);
            }
        }
        // A plugin whose depend names a plugin that is not loaded is still enabled here, and a
        // dependency cycle falls back to the first waiting plugin, whereas Bukkit refuses to load
        // a plugin with an unknown hard dependency and reports circular ones.
        while (!waiting.isEmpty()) {
            JavaPlugin next = waiting.stream()
                    .filter(plugin -> waiting.stream().noneMatch(other -> dependsOn(plugin, other)))
                    .findFirst()
                    .orElse(waiting.get(0));
            waiting.remove(next);
            enablePlugin(next);
        }
    }

    private static boolean dependsOn(Plugin plugin, Plugin other) {
        PluginDescriptionFile description = plugin.getDescription();
        return description.getDepend().contains(other.getName()) || description.getSoftDepend().contains(other.getName());
    }

    private void enablePlugin(JavaPlugin plugin) {
        logger.info("Enabling " + plugin.getDescription().getFullName());
        enableOrder.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            fail("Error occurred while enabling " + plugin.getDescription().getFullName(), e);
            disablePlugin(plugin);
        }
    }

    // Disables the enabled plugins in reverse order of enabling.
    public void disablePlugins() {
        for (int i = enableOrder.size() - 1; i >= 0; i--) {
            disablePlugin(enableOrder.get(i));
        }
        enableOrder.clear();
    }

    private void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            logger.info("Disabling " + plugin.getDescription().getFullName());
            try {
                plugin.setEnabled(false);
            } catch (Throwable e) {
                fail("Error occurred while disabling " + plugin.getDescription().getFullName(), e);
            }
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterListeners(plugin);
        servicesManager.unregisterAll(plugin);
    }

    // Disables the plugins and stops the async task threads.
    public void shutdown() {
        disablePlugins();
        scheduler.shutdown();
    }

    // Main-thread tasks of this plugin still waiting to run (repeating ones count until cancelled).
    public long getPendingTaskCount(Plugin plugin) {
        return scheduler.pendingTaskCount(plugin);
    }

    public Set<Class<?>> getListenerClasses(Plugin plugin) {
        return pluginManager.listenerClasses(plugin);
    }

    // Fires an event to the listeners, on the calling thread, and returns it to read the outcome.
    public <E extends Event> E callEvent(E event) {
        pluginManager.callEvent(event);
        return event;
    }

    // True when a node is given to everyone ("default: true" in a plugin.yml) or is a declared child of a
    // granted node, e.g. granting "duckyzones.*" gives the children it lists.
    boolean grants(Set<String> granted, String permission) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            for (Map.Entry<String, Map<String, Object>> declared : plugin.getDescription().getPermissions().entrySet()) {
                // Only a default of true grants a node here; Bukkit's op and not op defaults never
                // grant through this check, and a child set to false, which in Bukkit denies that
                // child, is simply skipped.
                if (declared.getKey().equals(permission) && Boolean.TRUE.equals(declared.getValue().get("default"))) {
                    return true;
                }
                if (granted.contains(declared.getKey()) && declared.getValue().get("children") instanceof Map<?, ?> children
                        && children.entrySet().stream().anyMatch(child -> Boolean.TRUE.equals(child.getValue())
                                && (child.getKey().equals(permission) || grants(Set.of(String.valueOf(child.getKey())), permission)))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- time ----

    // One tick on the calling thread.
    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    // ---- worlds and players ----

    public StandInWorld createWorld(String name) {
        return worlds.computeIfAbsent(name, key -> new StandInWorld(key));
    }

    // Joins at the spawn of "world" (0.5, 64, 0.5), with the UUID an offline-mode server gives that name.
    public StandInPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, id, worlds.get("world").getSpawnLocation());
        synchronized (players) {
            players.put(id, player);
        }
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        synchronized (players) {
            players.remove(player.getUniqueId());
        }
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    public StandInPlayer getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    @Override
    public StandInWorld getWorld(String name) {
        return worlds.get(name);
    }

    List<StandInBossBar> bossBars() {
        return bossBars;
    }

    // ---- commands ----

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    // Runs a command line (no leading slash). A console line no plugin owns is only written to the log.
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (sender == console) {
            dispatchedCommands.add(commandLine);
        }
        String[] words = commandLine.trim().split(" +");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            if (sender == console) {
                logger.info("Console command (no plugin owns it): " + commandLine);
            } else {
                sender.sendMessage("Unknown command: /" + label);
            }
            return false;
        }
        // A disabled plugin's command gets a message and false here; Bukkit's PluginCommand
        // instead throws a CommandException for it.
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot run /" + label + ": " + command.getPlugin().getName() + " is disabled.");
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            // A plugin.yml permission-message is not used; this fixed text is always sent, where
            // Bukkit would send the command's own message when one is set.
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, label, args) && command.getUsage() != null) {
                for (String line : command.getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (Throwable e) {
            fail("Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command.");
        }
        return true;
    }

    // ---- Server ----

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in (API 1.21)";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed to offline mode, matching the name-based UUIDs that join gives; a real server
        // reads this from its settings.
        return false;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new StandInInventory(holder, size, title, InventoryType.CHEST);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        StandInBossBar bar = new StandInBossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }
}
