/*
 * Bukkit plugin entry point that builds the plugin's managers and services on enable, connects
 * them to each other through constructor arguments, and registers them as event listeners. It also
 * publishes a DuckyZonesApi through the server's ServicesManager and, when PlaceholderAPI is
 * enabled, a placeholder expansion. On disable it removes both, shuts down the background
 * services, and then strips zone potion effects from online players. The order of construction in
 * onEnable follows the dependencies: each service can only be built after the objects it takes in
 * its constructor.
 */
package pl.elrador.duckyzones;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

import pl.elrador.duckyzones.api.DuckyZonesApi;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.hooks.placeholderapi.DuckyZonesPlaceholderExpansion;
import pl.elrador.duckyzones.listeners.RegionCombatListener;
import pl.elrador.duckyzones.listeners.RegionExplosionListener;
import pl.elrador.duckyzones.listeners.RegionGameplayListener;
import pl.elrador.duckyzones.listeners.RegionGuiListener;
import pl.elrador.duckyzones.listeners.RegionMobListener;
import pl.elrador.duckyzones.listeners.RegionNaturalListener;
import pl.elrador.duckyzones.listeners.RegionPistonListener;
import pl.elrador.duckyzones.listeners.RegionProtectionListener;
import pl.elrador.duckyzones.listeners.RegionSelectionListener;
import pl.elrador.duckyzones.listeners.ZoneListener;
import pl.elrador.duckyzones.managers.AfkRewardManager;
import pl.elrador.duckyzones.managers.ConfigManager;
import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.services.ChatInputManager;
import pl.elrador.duckyzones.services.ElytraRestrictionService;
import pl.elrador.duckyzones.services.MobEntryTracker;
import pl.elrador.duckyzones.services.PlayerRegionTracker;
import pl.elrador.duckyzones.services.RegionBlockActionResolver;
import pl.elrador.duckyzones.services.RegionFlagResolver;
import pl.elrador.duckyzones.services.RegionGuiService;
import pl.elrador.duckyzones.services.RegionItemRestrictionService;
import pl.elrador.duckyzones.services.RegionMessageService;
import pl.elrador.duckyzones.services.RegionPlaceholderService;
import pl.elrador.duckyzones.services.RegionPlayerTickService;
import pl.elrador.duckyzones.services.RegionSelectionService;
import pl.elrador.duckyzones.services.RegionStateFlagService;
import pl.elrador.duckyzones.services.ThrownMaterialResolver;
import pl.elrador.duckyzones.services.ZoneDenialFeedbackService;

/**
 * Only objects that onDisable or the public getters need later are stored in fields; every other
 * service lives only as a local in onEnable and is reachable afterwards only through the listeners
 * or Reload that hold it.
 */
public class Main extends JavaPlugin {
    private ZoneManager zoneManager;
    private AfkRewardManager afkRewardManager;
    private MobEntryTracker mobEntryTracker;
    private RegionPlayerTickService regionPlayerTickService;
    private RegionPlaceholderService placeholderService;
    private DuckyZonesApi api;
    private DuckyZonesPlaceholderExpansion placeholderExpansion;

    @Override
    public void onEnable() {
        // Writes the bundled default config if none exists, so ConfigManager below has a file to
        // read.
        saveDefaultConfig();
        // Flags are registered before any resolver, listener or API object is created, so lookups
        // through RegionFlagRegistry find them.
        RegionFlags.ensureRegistered();

        // Passed to bStats' Metrics as the plugin id; the constructor is called only for its side
        // effects and the instance is not kept.
        int pluginId = 0;
        new Metrics(this, pluginId);

        ConfigManager config = new ConfigManager(this);
        // Stored in the field before the resolvers are built because they,
        // registerPlaceholderExpansion and onDisable all read this same instance.
        this.zoneManager = new ZoneManager(this);
        MessagesManager messages = new MessagesManager(this);
        // One flag resolver is shared by nearly every service below, so flag lookups go through
        // the same ZoneManager.
        RegionFlagResolver flagResolver = new RegionFlagResolver(zoneManager, getLogger());
        placeholderService = new RegionPlaceholderService(flagResolver, zoneManager);
        this.afkRewardManager = new AfkRewardManager(this, placeholderService);
        RegionStateFlagService stateFlagService = new RegionStateFlagService(flagResolver);
        RegionBlockActionResolver blockActionResolver = new RegionBlockActionResolver(flagResolver);
        RegionItemRestrictionService itemRestrictionService = new RegionItemRestrictionService(flagResolver);
        ThrownMaterialResolver thrownMaterialResolver = new ThrownMaterialResolver();
        RegionMessageService regionMessageService = new RegionMessageService(flagResolver, messages, placeholderService);
        ChatInputManager chatInputManager = new ChatInputManager(this);
        RegionGuiService regionGuiService = new RegionGuiService(this, zoneManager, flagResolver);
        RegionSelectionService selectionService = new RegionSelectionService(this);
        ElytraRestrictionService elytraRestrictionService = new ElytraRestrictionService(messages, placeholderService);
        PlayerRegionTracker playerRegionTracker = new PlayerRegionTracker(zoneManager, flagResolver, messages, afkRewardManager, elytraRestrictionService, placeholderService);
        mobEntryTracker = new MobEntryTracker(this, flagResolver);
        regionPlayerTickService = new RegionPlayerTickService(this, flagResolver);
        api = new PluginDuckyZonesApi(zoneManager, flagResolver, placeholderService);
        // Other plugins can fetch this instance through Bukkit's ServicesManager; unregisterApi
        // removes it again on disable.
        getServer().getServicesManager().register(DuckyZonesApi.class, api, this, ServicePriority.Normal);
        // Runs after zoneManager is assigned because the expansion is built from that field.
        registerPlaceholderExpansion(flagResolver);
        // Kept in a local because the same instance is both registered as a listener and handed to
        // Reload.
        ZoneListener zoneListener = new ZoneListener(
            zoneManager,
            messages,
            afkRewardManager,
            new ZoneDenialFeedbackService(this, placeholderService),
            elytraRestrictionService,
            placeholderService
        );

        // The ChatInputManager registered here is the same object passed to RegionGuiListener, so
        // both share one piece of chat-input state.
        getServer().getPluginManager().registerEvents(chatInputManager, this);
        getServer().getPluginManager().registerEvents(playerRegionTracker, this);
        getServer().getPluginManager().registerEvents(
            new RegionProtectionListener(blockActionResolver, stateFlagService, itemRestrictionService, regionMessageService),
            this
        );
        getServer().getPluginManager().registerEvents(new RegionCombatListener(stateFlagService, regionMessageService), this);
        getServer().getPluginManager().registerEvents(new RegionExplosionListener(stateFlagService), this);
        getServer().getPluginManager().registerEvents(new RegionNaturalListener(stateFlagService), this);
        getServer().getPluginManager().registerEvents(new RegionMobListener(flagResolver, stateFlagService), this);
        getServer().getPluginManager().registerEvents(mobEntryTracker, this);
        getServer().getPluginManager().registerEvents(
            new RegionGameplayListener(flagResolver, stateFlagService, itemRestrictionService, thrownMaterialResolver, regionMessageService),
            this
        );
        getServer().getPluginManager().registerEvents(new RegionPistonListener(stateFlagService), this);
        getServer().getPluginManager().registerEvents(new RegionGuiListener(zoneManager, regionGuiService, chatInputManager, messages), this);
        getServer().getPluginManager().registerEvents(new RegionSelectionListener(selectionService, messages), this);
        getServer().getPluginManager().registerEvents(zoneListener, this);
        // The periodic services start only after every listener is registered; onDisable calls
        // shutdown on both.
        mobEntryTracker.start();
        regionPlayerTickService.start();

        // The Reload instance is not stored; it gets the same config, messages, zone manager,
        // listener and service objects that are already registered above.
        new Reload(
            this,
            config,
            messages,
            zoneManager,
            zoneListener,
            playerRegionTracker,
            regionGuiService,
            selectionService
        );

        new UpdateChecker(this).checkForUpdates();

        getLogger().info("DuckyZones Enabled | Author: ZoneSmith!");
    }

    @Override
    public void onDisable() {
        // External hooks are removed first, so other plugins stop reaching this plugin's objects
        // before its services are shut down.
        unregisterPlaceholderExpansion();
        unregisterApi();

        // Each field may still be null if onEnable stopped before assigning it, so every shutdown
        // is guarded separately.
        if (afkRewardManager != null) {
            afkRewardManager.shutdown();
        }
        if (mobEntryTracker != null) {
            mobEntryTracker.shutdown();
        }
        if (regionPlayerTickService != null) {
            regionPlayerTickService.shutdown();
        }

        // Without a ZoneManager there are no zones to check, so effect cleanup is skipped.
        if (zoneManager == null) {
            return;
        }

        // Every online player is checked against every zone; for example, 2 players and 3 zones
        // make 6 isInside calls. A player standing in overlapping zones has each zone's effect
        // types removed in turn.
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (Zone zone : zoneManager.getZones()) {
                if (zone.isInside(player.getLocation())) {
                    for (PotionEffectType effect : zone.getZoneEffects().keySet()) {
                        // Removes the player's effect of that type whatever its source, not only
                        // the one the zone applied.
                        player.removePotionEffect(effect);
                    }
                }
            }
        }
    }

    public AfkRewardManager getAfkRewardManager() {
        return this.afkRewardManager;
    }

    /**
     * Returns null before onEnable has registered the API and again after unregisterApi has run.
     */
    public DuckyZonesApi getApi() {
        return api;
    }

    public ZoneManager getZoneManager() {
        return zoneManager;
    }

    /**
     * Only runs when PlaceholderAPI is enabled; if register() returns false, the field is reset to
     * null so unregisterPlaceholderExpansion skips it.
     */
    private void registerPlaceholderExpansion(RegionFlagResolver flagResolver) {
        if (!getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().info("PlaceholderAPI not found. External DuckyZones placeholders will be disabled.");
            return;
        }
        placeholderExpansion = new DuckyZonesPlaceholderExpansion(this, zoneManager, flagResolver);
        if (placeholderExpansion.register()) {
            getLogger().info("PlaceholderAPI expansion registered.");
            return;
        }
        getLogger().warning("Could not register PlaceholderAPI expansion.");
        placeholderExpansion = null;
    }

    private void unregisterPlaceholderExpansion() {
        if (placeholderExpansion == null) {
            return;
        }
        // The field is cleared after unregistering, so a second call returns at once.
        placeholderExpansion.unregister();
        placeholderExpansion = null;
    }

    private void unregisterApi() {
        if (api == null) {
            return;
        }
        getServer().getServicesManager().unregister(DuckyZonesApi.class, api);
        api = null;
    }
}
