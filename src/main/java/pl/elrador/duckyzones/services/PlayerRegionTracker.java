/*
 * Tracks which zones each online player stands in and reacts when that set changes. Join, move,
 * teleport and respawn events feed updateTrackedRegions, which compares the previously stored
 * region IDs with the regions at the new location. That comparison also maintains a reverse index
 * from region ID to players. The entry service reads this index through countUniquePlayers and
 * containsPlayerInAny, and a denied move is snapped back while a denied teleport is cancelled.
 * Entering or leaving a region applies or removes potion effects, AFK tracking, elytra rules and
 * notifications, and each update reapplies game mode, time, weather and collision for the
 * location; quit and kick undo this and drop the player's state.
 */
package pl.elrador.duckyzones.services;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.WeatherType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import pl.elrador.duckyzones.Main;
import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.flags.RegionWeather;
import pl.elrador.duckyzones.managers.AfkRewardManager;
import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.RegionEntryCause;
import pl.elrador.duckyzones.model.RegionEntryResult;
import pl.elrador.duckyzones.model.Zone;

public class PlayerRegionTracker implements Listener, RegionEntryService.RegionPopulationProvider {

    private final ZoneManager zoneManager;
    private final RegionFlagResolver resolver;
    private final MessagesManager messagesManager;
    private final AfkRewardManager afkRewardManager;
    private final ElytraRestrictionService elytraRestrictionService;
    private final RegionPlaceholderService placeholderService;
    private final RegionEntryService entryService;

    /**
     * Regions each player was last recorded in, in getRegionsAt order because ids() builds a
     * LinkedHashSet; this is the old side of every comparison.
     */
    private final Map<UUID, Set<String>> previousRegionIds = new HashMap<>();
    /**
     * Reverse of previousRegionIds, kept in step by the add and remove helpers; a region's entry
     * disappears when its last player leaves.
     */
    private final Map<String, Set<UUID>> playersByRegionId = new HashMap<>();
    /**
     * Position of the last accepted update; denied moves are sent back here and farewell flags are
     * resolved here.
     */
    private final Map<UUID, Location> lastValidLocations = new HashMap<>();
    /**
     * Holds only the latest death per player and is consumed on respawn to look up the SPAWN flag
     * at the place of death.
     */
    private final Map<UUID, Location> lastDeathLocations = new HashMap<>();
    /**
     * Game mode the player had before a GAME_MODE flag first forced one, restored once no such
     * flag applies.
     */
    private final Map<UUID, GameMode> originalGameModes = new HashMap<>();

    public PlayerRegionTracker(ZoneManager zoneManager,
                               RegionFlagResolver resolver,
                               MessagesManager messagesManager,
                               AfkRewardManager afkRewardManager,
                               ElytraRestrictionService elytraRestrictionService,
                               RegionPlaceholderService placeholderService) {
        this.zoneManager = zoneManager;
        this.resolver = resolver;
        this.messagesManager = messagesManager;
        this.afkRewardManager = afkRewardManager;
        this.elytraRestrictionService = elytraRestrictionService;
        this.placeholderService = placeholderService;
        // The entry service gets this tracker as its population provider, so its entry checks read
        // the index kept here.
        this.entryService = new RegionEntryService(resolver, messagesManager, this, placeholderService);
    }

    /**
     * This does not touch lastDeathLocations, so a death recorded before clearing still feeds the
     * next respawn, nor originalGameModes, so a forced game mode is still undone on leaving.
     * Online players are then tracked again where they stand, silently as on join, so entry, exit
     * and the player limit hold on their next step.
     */
    public void clear() {
        previousRegionIds.clear();
        playersByRegionId.clear();
        lastValidLocations.clear();
        Bukkit.getOnlinePlayers().forEach(this::trackSilently);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        trackSilently(event.getPlayer());
    }

    private void trackSilently(Player player) {
        // An empty previous set makes every region count as entered, so effects, AFK tracking and
        // the index are set up, while silent suppresses greetings and admin notifications.
        updateTrackedRegions(player, Set.of(), zoneManager.getRegionsAt(player.getLocation()), player.getLocation(), true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearPlayer(event.getPlayer());
    }

    @EventHandler
    public void onKick(PlayerKickEvent event) {
        clearPlayer(event.getPlayer());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Moves inside one block skip the entry check and tracking entirely; a move between worlds
        // never counts as the same block.
        if (event.getTo() == null || isSameBlock(event.getFrom(), event.getTo())) {
            return;
        }

        Player player = event.getPlayer();
        Set<String> previous = previousRegionIds.getOrDefault(player.getUniqueId(), Set.of());
        RegionEntryResult result = entryService.canEnter(player, event.getFrom(), event.getTo(), RegionEntryCause.MOVE, previous);
        if (!result.isAllowed()) {
            // The player returns to the last accepted position, or to where this move started if
            // none was recorded yet.
            event.setTo(lastValidLocations.getOrDefault(player.getUniqueId(), event.getFrom()));
            player.sendMessage(result.message());
            return;
        }

        // Tracking changes only after the entry check passes, and this update is not silent, so
        // greetings and farewells are sent.
        updateTrackedRegions(player, previous, zoneManager.getRegionsAt(event.getTo()), event.getTo(), false);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        if (event.getTo() == null) {
            return;
        }

        Player player = event.getPlayer();
        // With no tracked set, this falls back to the regions at the
        // current position. Otherwise every region would look newly entered.
        Set<String> previous = previousRegionIds.getOrDefault(player.getUniqueId(), currentIds(player.getLocation()));
        RegionEntryResult result = entryService.canEnter(player, event.getFrom(), event.getTo(), causeFromTeleport(event.getCause()), previous);
        if (!result.isAllowed()) {
            event.setCancelled(true);
            player.sendMessage(result.message());
            return;
        }

        // Regions are read a tick later from the player's actual position rather than from
        // event.getTo(); previous is used only if the player is untracked by then.
        updateNextTick(player, previous);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        lastDeathLocations.put(event.getEntity().getUniqueId(), event.getEntity().getLocation());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Like a teleport, the regions are read once the player stands at the respawn point.
        Player player = event.getPlayer();
        updateNextTick(player, Set.of());
        Location deathLocation = lastDeathLocations.remove(event.getPlayer().getUniqueId());
        if (deathLocation == null) {
            return;
        }

        // A SPAWN flag resolved at the death location overrides the respawn point; the update
        // scheduled above runs a tick later and so reads the position after this override.
        resolver.resolveFlag(deathLocation, RegionFlags.SPAWN).ifPresent(event::setRespawnLocation);
    }

    /**
     * Updates the player's regions one tick later against the set tracked by then, as a move in
     * that tick may have changed it; fallback counts only while the player is still untracked. A
     * player who quit meanwhile stays untracked.
     */
    private void updateNextTick(Player player, Set<String> fallback) {
        // A delay of 1L runs the task on the next server tick.
        Bukkit.getScheduler().runTaskLater(Main.getPlugin(Main.class), () -> {
            if (player.isOnline()) {
                updateTrackedRegions(player, previousRegionIds.getOrDefault(player.getUniqueId(), fallback),
                        zoneManager.getRegionsAt(player.getLocation()), player.getLocation(), false);
            }
        }, 1L);
    }

    @Override
    public int countUniquePlayers(Collection<String> regionIds) {
        // A set counts a player standing in several of the given regions once: A={p1,p2} and
        // B={p2,p3} give 3.
        Set<UUID> players = new HashSet<>();
        for (String regionId : regionIds) {
            players.addAll(playersByRegionId.getOrDefault(regionId, Set.of()));
        }
        return players.size();
    }

    @Override
    public boolean containsPlayerInAny(UUID playerId, Collection<String> regionIds) {
        // Regions absent from the index have no players and are skipped rather than looked up as
        // empty sets.
        return regionIds.stream()
                .map(playersByRegionId::get)
                .filter(Objects::nonNull)
                .anyMatch(players -> players.contains(playerId));
    }

    /**
     * The order matters. The indexes are updated first, then leave handling runs, then enter
     * handling, and only then is the new set stored. Leave must see the old set; the farewell is
     * resolved at the last valid location (inside the regions left), the greeting at the new one.
     */
    private void updateTrackedRegions(Player player, Set<String> previous, List<Zone> current, Location location, boolean silent) {
        UUID uuid = player.getUniqueId();
        Set<String> currentIds = ids(current);
        // An unchanged set only refreshes the location and per-location state. Silent calls always
        // take the full path, so a player who joins outside every region is still stored in
        // previousRegionIds.
        if (previous.equals(currentIds) && !silent) {
            lastValidLocations.put(uuid, location.clone());
            applyLocationState(player, location);
            return;
        }

        // Stored IDs whose zone no longer exists in zoneManager drop out here, so their effects
        // are not removed, though the index is still updated from the IDs.
        List<Zone> previousRegions = previous.stream()
                .map(zoneManager::getRegion)
                .flatMap(Optional::stream)
                .toList();

        removePlayerFromLeftRegions(uuid, previous, currentIds);
        addPlayerToEnteredRegions(uuid, previous, currentIds);
        // lastValidLocations still holds the position before this update because it is overwritten
        // only below; on a first update it falls back to the new location.
        handleLeave(player, previousRegions, currentIds, lastValidLocations.getOrDefault(uuid, location), silent);
        handleEnter(player, current, previous, location, silent);

        // Stored last, so the next event compares against this set.
        previousRegionIds.put(uuid, currentIds);
        lastValidLocations.put(uuid, location.clone());
        applyLocationState(player, location);
    }

    private void handleEnter(Player player, List<Zone> current, Set<String> previous, Location location, boolean silent) {
        for (Zone region : current) {
            if (previous.contains(region.getId())) {
                continue;
            }

            // Effects and AFK tracking are applied even on silent updates; silence only suppresses
            // the messages.
            applyZoneEffects(player, region);
            afkRewardManager.trackPlayerInZone(player, region);
            if (!silent) {
                sendNotify(player, region, true);
            }
        }

        // One greeting per update, resolved at the new location, sent whenever the player still
        // stands in any region, including an update that only left one of several.
        if (!silent && !current.isEmpty()) {
            sendResolvedGreeting(player, location);
        }

        // Elytra rules follow only the first region in getRegionsAt order; standing in no region
        // lifts the restriction.
        current.stream().findFirst().ifPresentOrElse(
                region -> elytraRestrictionService.enforce(player, region),
                () -> elytraRestrictionService.clear(player)
        );
    }

    private void handleLeave(Player player, List<Zone> previousRegions, Set<String> currentIds, Location location, boolean silent) {
        // The farewell is sent at most once per update, however many regions were left.
        boolean leftAny = false;
        for (Zone region : previousRegions) {
            if (currentIds.contains(region.getId())) {
                continue;
            }

            leftAny = true;
            removeZoneEffects(player, region);
            afkRewardManager.removePlayerFromZone(player, region);
            if (!silent) {
                sendNotify(player, region, false);
            }
        }

        if (!silent && leftAny) {
            sendResolvedFarewell(player, location);
        }
    }

    private void addPlayerToEnteredRegions(UUID uuid, Set<String> previous, Set<String> current) {
        for (String regionId : current) {
            if (!previous.contains(regionId)) {
                // A set is created on a region's first player and holds each UUID once.
                playersByRegionId.computeIfAbsent(regionId, ignored -> new LinkedHashSet<>()).add(uuid);
            }
        }
    }

    private void removePlayerFromLeftRegions(UUID uuid, Set<String> previous, Set<String> current) {
        for (String regionId : previous) {
            if (current.contains(regionId)) {
                continue;
            }

            Set<UUID> players = playersByRegionId.get(regionId);
            if (players == null) {
                continue;
            }

            players.remove(uuid);
            // Empty sets are removed, so the index holds only occupied regions.
            if (players.isEmpty()) {
                playersByRegionId.remove(regionId);
            }
        }
    }

    private void applyLocationState(Player player, Location location) {
        applyGameMode(player, location);
        applyTimeLock(player, location);
        applyWeatherLock(player, location);
        applyCollision(player, location);
    }

    private void applyGameMode(Player player, Location location) {
        UUID uuid = player.getUniqueId();
        Optional<GameMode> resolved = resolver.resolveFlag(location, RegionFlags.GAME_MODE);
        if (resolved.isPresent()) {
            // putIfAbsent keeps the mode from before the first forced region: a survival player
            // moving from a creative region into an adventure region still has survival restored
            // when leaving both.
            originalGameModes.putIfAbsent(uuid, player.getGameMode());
            if (player.getGameMode() != resolved.get()) {
                player.setGameMode(resolved.get());
            }
            return;
        }

        // Without a flag here, the stored mode is restored and forgotten; if none was stored, the
        // current mode is left alone.
        GameMode original = originalGameModes.remove(uuid);
        if (original != null && player.getGameMode() != original) {
            player.setGameMode(original);
        }
    }

    private void applyTimeLock(Player player, Location location) {
        Optional<String> rawValue = resolver.resolveFlag(location, RegionFlags.TIME_LOCK);
        if (rawValue.isEmpty()) {
            player.resetPlayerTime();
            return;
        }

        String raw = rawValue.get().trim();
        try {
            // A leading sign selects relative time, offset from the world clock: "+6000" parses to
            // 6000 as an offset, while "18000" fixes the time.
            if (raw.startsWith("+") || raw.startsWith("-")) {
                player.setPlayerTime(Long.parseLong(raw), true);
            } else {
                player.setPlayerTime(Long.parseLong(raw), false);
            }
        } catch (NumberFormatException ignored) {
            player.resetPlayerTime();
        }
    }

    private void applyWeatherLock(Player player, Location location) {
        Optional<RegionWeather> weather = resolver.resolveFlag(location, RegionFlags.WEATHER_LOCK);
        if (weather.isEmpty()) {
            player.resetPlayerWeather();
            return;
        }

        // Any weather value other than CLEAR maps to DOWNFALL.
        player.setPlayerWeather(weather.get() == RegionWeather.CLEAR ? WeatherType.CLEAR : WeatherType.DOWNFALL);
    }

    private void applyCollision(Player player, Location location) {
        // ALLOW on DISABLE_COLLISION turns collision off; DENY or an unset flag leaves it on.
        boolean disabled = resolver.resolveState(location, RegionFlags.DISABLE_COLLISION)
                .map(state -> state == FlagState.ALLOW)
                .orElse(false);
        player.setCollidable(!disabled);
    }

    private void applyZoneEffects(Player player, Zone region) {
        for (Map.Entry<PotionEffectType, Integer> entry : region.getZoneEffects().entrySet()) {
            // Types listed in the region's blocked effects are skipped even when they are also
            // listed as zone effects.
            if (region.getBlockedEffects().containsKey(entry.getKey())) {
                continue;
            }

            // Duration Integer.MAX_VALUE keeps the effect while the player stays in the region,
            // with the map value as amplifier, ambient on and particles off.
            player.addPotionEffect(new PotionEffect(entry.getKey(), Integer.MAX_VALUE, entry.getValue(), true, false));
        }
    }

    private void removeZoneEffects(Player player, Zone region) {
        // Removes each listed type, blocked ones included, and so also clears an effect of the
        // same type the player got from elsewhere.
        for (PotionEffectType type : region.getZoneEffects().keySet()) {
            player.removePotionEffect(type);
        }
    }

    private void sendResolvedGreeting(Player player, Location location) {
        resolver.resolveFlag(location, RegionFlags.GREETING).ifPresent(message ->
                player.sendMessage(format(message, player, location)));
        resolver.resolveFlag(location, RegionFlags.GREETING_TITLE).ifPresent(message ->
                sendTitle(player, format(message, player, location)));
    }

    private void sendResolvedFarewell(Player player, Location location) {
        resolver.resolveFlag(location, RegionFlags.FAREWELL).ifPresent(message ->
                player.sendMessage(format(message, player, location)));
        resolver.resolveFlag(location, RegionFlags.FAREWELL_TITLE).ifPresent(message ->
                sendTitle(player, format(message, player, location)));
    }

    private void sendNotify(Player player, Zone region, boolean enter) {
        // Notifications are off unless the region sets the flag to true.
        boolean enabled = region.getFlagValue(enter ? RegionFlags.NOTIFY_ENTER : RegionFlags.NOTIFY_LEAVE).orElse(false);
        if (!enabled) {
            return;
        }

        String format = "&5&lDuckyZones &7> &e%player% " + (enter ? "entered " : "left ") + "%region%";
        String message = placeholderService.format(
                player,
                player.getLocation(),
                format,
                Map.of("region", region.getId(), "priority", String.valueOf(region.getPriority()))
        );
        // Goes to each online player holding the permission, which includes the moving player only
        // if they hold it too.
        Bukkit.getOnlinePlayers().stream()
                .filter(admin -> admin.hasPermission("duckyzones.region.notify"))
                .forEach(admin -> admin.sendMessage(message));
    }

    private String format(String raw, Player player, Location location) {
        // Placeholders use the first region at the location; outside all regions, region is empty
        // and priority is "0".
        Optional<Zone> topRegion = zoneManager.getRegionsAt(location).stream().findFirst();
        return placeholderService.format(
                player,
                location,
                raw,
                Map.of(
                        "region", topRegion.map(Zone::getId).orElse(""),
                        "priority", topRegion.map(region -> String.valueOf(region.getPriority())).orElse("0")
                )
        );
    }

    private void sendTitle(Player player, String raw) {
        // Title and subtitle are separated by a literal "\n" sequence or a real line break
        String[] parts = raw.split("\\\\n|\\n", 2);
        String title = parts.length > 0 ? parts[0] : "";
        String subtitle = parts.length > 1 ? parts[1] : "";
        player.sendTitle(title, subtitle, 10, 50, 10);
    }

    private void clearPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        Set<String> previous = previousRegionIds.remove(uuid);
        if (previous != null) {
            for (String regionId : previous) {
                // Effects are removed only for regions that still exist, while index entries are
                // cleared for every stored ID.
                zoneManager.getRegion(regionId).ifPresent(region -> removeZoneEffects(player, region));
                Set<UUID> players = playersByRegionId.get(regionId);
                if (players == null) {
                    continue;
                }
                players.remove(uuid);
                if (players.isEmpty()) {
                    playersByRegionId.remove(regionId);
                }
            }
        }
        lastValidLocations.remove(uuid);
        GameMode original = originalGameModes.remove(uuid);
        if (original != null) {
            // The stored mode is set back even if the player already has it.
            player.setGameMode(original);
        }
        afkRewardManager.clearPlayer(uuid);
        elytraRestrictionService.clear(player);
        // Resets the per-player state (zone effects and forced game mode above too) so it does not
        // carry over to the next session; join applies it again.
        player.setCollidable(true);
        player.resetPlayerTime();
        player.resetPlayerWeather();
    }

    private Set<String> ids(List<Zone> regions) {
        Set<String> ids = new LinkedHashSet<>();
        for (Zone region : regions) {
            ids.add(region.getId());
        }
        return ids;
    }

    private Set<String> currentIds(Location location) {
        return ids(zoneManager.getRegionsAt(location));
    }

    /**
     * Compares block coordinates, so a step from x 10.2 to 10.9 stays in the same block and is
     * ignored.
     */
    private boolean isSameBlock(Location from, Location to) {
        return Objects.equals(from.getWorld(), to.getWorld())
                && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ();
    }

    private RegionEntryCause causeFromTeleport(PlayerTeleportEvent.TeleportCause cause) {
        // Plugin and command teleports share PLUGIN, both portals share PORTAL, and every unlisted
        // cause falls back to TELEPORT.
        return switch (cause) {
            case ENDER_PEARL -> RegionEntryCause.ENDER_PEARL;
            case CHORUS_FRUIT -> RegionEntryCause.CHORUS_FRUIT;
            case NETHER_PORTAL, END_PORTAL -> RegionEntryCause.PORTAL;
            case PLUGIN, COMMAND -> RegionEntryCause.PLUGIN;
            default -> RegionEntryCause.TELEPORT;
        };
    }
}
