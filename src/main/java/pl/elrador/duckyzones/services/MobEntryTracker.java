/*
 * Watches non-player living entities and knocks one back when it moves into a location where the
 * mob-entry flag resolves to DENY. Spawns and chunk entity loads register mobs. The timer started
 * by start() runs tick every 2 server ticks and compares each mob's last seen location with its
 * current one. A knockback is triggered only when a mob moves to a new block, from an allowed
 * location into a denied one, and it is rate-limited per mob by a configurable cooldown. Each tick
 * also sets collidability from the disable-collision flag. shutdown cancels the timer and clears
 * all state.
 */
package pl.elrador.duckyzones.services;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlags;

public class MobEntryTracker implements Listener {

    private final Plugin plugin;

    private final RegionFlagResolver resolver;

    /**
     * Maps a mob UUID to the entity and its location at the previous tick, which is the baseline
     * for detecting a block change.
     */
    private final Map<UUID, TrackedMob> trackedMobs = new HashMap<>();

    /**
     * Maps a mob UUID to the time in milliseconds of its last knockback; an absent entry is
     * treated as 0.
     */
    private final Map<UUID, Long> knockbackCooldown = new HashMap<>();

    /**
     * Null until start(); shutdown cancels it only when it is set.
     */
    private BukkitTask task;

    public MobEntryTracker(Plugin plugin, RegionFlagResolver resolver) {
        this.plugin = plugin;
        this.resolver = resolver;
    }

    public void start() {
        // First run after 2 ticks, then every 2 ticks (about 0.1 s at 20 ticks per second).
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 2L, 2L);
    }

    public void shutdown() {
        if (task != null) {
            task.cancel();
        }

        trackedMobs.clear();
        knockbackCooldown.clear();
    }

    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (event.getEntity() instanceof LivingEntity livingEntity && !(livingEntity instanceof Player)) {
            track(livingEntity);
        }
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        // Entities in freshly loaded chunks are registered here, since loading them does not go
        // through onEntitySpawn.
        event.getEntities().forEach(entity -> {
            if (entity instanceof LivingEntity livingEntity && !(livingEntity instanceof Player)) {
                track(livingEntity);
            }
        });
    }

    @EventHandler
    public void onEntityRemove(EntityRemoveEvent event) {
        trackedMobs.remove(event.getEntity().getUniqueId());
        knockbackCooldown.remove(event.getEntity().getUniqueId());
    }

    private void track(LivingEntity entity) {
        // Re-tracking an entity overwrites its entry and resets the baseline to its current
        // location.
        trackedMobs.put(entity.getUniqueId(), new TrackedMob(entity, entity.getLocation()));
    }

    private void tick() {
        long now = System.currentTimeMillis();

        Iterator<Map.Entry<UUID, TrackedMob>> iterator = trackedMobs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, TrackedMob> entry = iterator.next();
            LivingEntity entity = entry.getValue().entity();

            // Entities that became invalid or died without a removal event are pruned here,
            // through the iterator to avoid ConcurrentModificationException.
            if (!entity.isValid() || entity.isDead()) {
                knockbackCooldown.remove(entry.getKey());
                iterator.remove();
                continue;
            }

            Location from = entry.getValue().lastLocation();
            Location to = entity.getLocation();
            // Collision is updated every tick, even when the mob stays in the same block.
            applyCollision(entity, to);
            if (sameBlock(from, to)) {
                entry.setValue(new TrackedMob(entity, to));
                continue;
            }

            // Requiring the previous location to be allowed means a mob already inside a denied
            // area is not pushed repeatedly; e.g. a mob spawned inside one moves freely within it.
            boolean enteringDeniedArea = isDenied(to) && !isDenied(from);
            if (enteringDeniedArea && canKnockback(entity.getUniqueId(), now)) {
                knockback(entity, from, to);
                knockbackCooldown.put(entity.getUniqueId(), now);
            }

            // The baseline advances even when the cooldown blocked a knockback, so a mob that
            // entered during the cooldown is not pushed on a later tick.
            entry.setValue(new TrackedMob(entity, to));
        }
    }

    private boolean isDenied(Location location) {
        // A location with no resolved state counts as not denied.
        return resolver.resolveState(location, RegionFlags.MOB_ENTRY)
                .map(state -> state == FlagState.DENY)
                .orElse(false);
    }

    private void applyCollision(LivingEntity entity, Location location) {
        // DISABLE_COLLISION set to ALLOW turns collision off; DENY or no value leaves the entity
        // collidable.
        boolean collisionDisabled = resolver.resolveState(location, RegionFlags.DISABLE_COLLISION)
                .map(state -> state == FlagState.ALLOW)
                .orElse(false);

        entity.setCollidable(!collisionDisabled);
    }

    private boolean canKnockback(UUID entityId, long now) {
        // Read from config on each call, with a default of 250 ms. A mob with no entry is compared
        // against 0, so its first knockback passes.
        long cooldownMs = plugin.getConfig().getLong("region-flags.mob-entry.cooldown-ms", 250L);
        return now - knockbackCooldown.getOrDefault(entityId, 0L) >= cooldownMs;
    }

    private void knockback(LivingEntity entity, Location from, Location to) {
        // Horizontal movement only: Y is zeroed, so a purely vertical move has zero length and
        // gets no push.
        Vector movement = to.toVector().subtract(from.toVector());
        movement.setY(0);
        if (movement.lengthSquared() == 0) {
            return;
        }

        double strength = plugin.getConfig().getDouble("region-flags.mob-entry.knockback-strength", 0.60D);
        double y = plugin.getConfig().getDouble("region-flags.mob-entry.knockback-y", 0.15D);
        // Reverses the movement, scaled by strength; e.g. a 1-block move in +X with strength 0.6
        // gives a velocity of (-0.6, y, 0).
        Vector knockback = movement.normalize().multiply(-strength);
        // The vertical lift is clamped to 0..0.5 whatever the config says; the default is 0.15.
        knockback.setY(Math.max(0, Math.min(0.5D, y)));
        entity.setVelocity(knockback);
    }

    /**
     * Compares floored block coordinates, so moves within a single block don't count as entering.
     */
    private boolean sameBlock(Location from, Location to) {
        return Objects.equals(from.getWorld(), to.getWorld())
                && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ();
    }

    private record TrackedMob(LivingEntity entity, Location lastLocation) {
    }
}
