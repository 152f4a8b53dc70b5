package pl.elrador.duckyzones.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.potion.PotionEffectType;

import pl.elrador.duckyzones.flags.RegionFlag;

/**
 * One zone (region): a block box in a world with a priority, flags and entry rules, read from
 * config.yml "zones.<name>". Immutable, because chat events read zones off the main thread; edits
 * go through ZoneManager, which swaps in a changed copy.
 */
public final class Zone implements RegionFlagCarrier {
    private final String name;
    private final String worldName;
    private final Point min;
    private final Point max;
    private final int priority;
    private final Map<RegionFlag<?>, RegionFlagValue<?>> flags;
    private final Rules rules;

    public Zone(String name, String worldName, Point corner1, Point corner2, int priority,
                Map<RegionFlag<?>, RegionFlagValue<?>> flags, Rules rules) {
        this.name = name;
        this.worldName = worldName;
        // Corners may be given in any order: (20,0,10) and (10,100,20) give min (10,0,10) and max
        // (20,100,20).
        this.min = new Point(Math.min(corner1.x(), corner2.x()), Math.min(corner1.y(), corner2.y()), Math.min(corner1.z(), corner2.z()));
        this.max = new Point(Math.max(corner1.x(), corner2.x()), Math.max(corner1.y(), corner2.y()), Math.max(corner1.z(), corner2.z()));
        this.priority = priority;
        // Unmodifiable, and a null key or value throws here; the with-methods copy into a HashMap
        // and come back through this constructor.
        this.flags = Map.copyOf(flags);
        this.rules = rules;
    }

    // The rules (and so the AfkReward instances the boss bars are keyed by) carry over unchanged.
    public Zone withPriority(int priority) {
        return new Zone(name, worldName, min, max, priority, flags, rules);
    }

    public <T> Zone withFlag(RegionFlag<T> flag, T value) {
        Map<RegionFlag<?>, RegionFlagValue<?>> changed = new HashMap<>(flags);
        // Replaces any value the flag already had, so a flag holds only one value.
        changed.put(flag, new RegionFlagValue<>(flag, value));
        return new Zone(name, worldName, min, max, priority, changed, rules);
    }

    public Zone withoutFlag(RegionFlag<?> flag) {
        Map<RegionFlag<?>, RegionFlagValue<?>> changed = new HashMap<>(flags);
        // Removing a flag the zone does not set still returns a new, equal copy.
        changed.remove(flag);
        return new Zone(name, worldName, min, max, priority, changed, rules);
    }

    // The id is the name: the resolver reports regions by name, trackers and the GUI by id.
    public String getId() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public Map<RegionFlag<?>, RegionFlagValue<?>> getFlags() {
        return flags;
    }

    public String getWorldName() {
        return worldName;
    }

    // Looked up on each call, so a world loaded after the zones still counts; null while it is not loaded.
    public World getWorld() {
        return Bukkit.getWorld(worldName);
    }

    public Location getMin() {
        // The world is null while it is not loaded, and the Location then carries a null world.
        return new Location(getWorld(), min.x(), min.y(), min.z());
    }

    public Location getMax() {
        return new Location(getWorld(), max.x(), max.y(), max.z());
    }

    // Both corner blocks belong to the zone.
    public long getBlockVolume() {
        // The cast makes the multiplication long, so a large box does not wrap around int. For
        // 10..20, 0..100, 10..20 this gives 11 * 101 * 11 = 12221.
        return (long) (max.x() - min.x() + 1) * (max.y() - min.y() + 1) * (max.z() - min.z() + 1);
    }

    public boolean isInside(Location location) {
        World world = location.getWorld();
        // A location without a world is never inside. Block coordinates are used, so x 20.9 still
        // counts as block 20.
        return world != null && world.getName().equals(worldName)
                && contains(min.x(), max.x(), location.getBlockX())
                && contains(min.y(), max.y(), location.getBlockY())
                && contains(min.z(), max.z(), location.getBlockZ());
    }

    public boolean overlaps(Zone other) {
        // Bounds are inclusive on all three axes, so two boxes that only share a face of blocks
        // count as overlapping.
        return worldName.equals(other.worldName)
                && min.x() <= other.max.x() && other.min.x() <= max.x()
                && min.y() <= other.max.y() && other.min.y() <= max.y()
                && min.z() <= other.max.z() && other.min.z() <= max.z();
    }

    // Potion effects given while inside: type -> amplifier.
    public Map<PotionEffectType, Integer> getZoneEffects() {
        return rules.zoneEffects();
    }

    // Effects that keep a player out: type -> amplifier, -1 for any amplifier.
    public Map<PotionEffectType, Integer> getBlockedEffects() {
        return rules.blockedEffects();
    }

    // Effects a player needs to enter: type -> lowest amplifier.
    public Map<PotionEffectType, Integer> getRequiredEffects() {
        return rules.requiredEffects();
    }

    public List<Material> getBlockedItems() {
        return rules.blockedItems();
    }

    public List<Material> getRequiredItems() {
        return rules.requiredItems();
    }

    public double getMinHealth() {
        return rules.minHealth();
    }

    public double getMaxHealth() {
        return rules.maxHealth();
    }

    public int getMinLevel() {
        return rules.minLevel();
    }

    public int getMaxLevel() {
        return rules.maxLevel();
    }

    public boolean isElytraDisabled() {
        return rules.elytraDisabled();
    }

    // Null when the zone sets none; the messages file's "elytra-disabled" is used then.
    public String getElytraDisabledMessage() {
        return rules.elytraDisabledMessage();
    }

    public List<AfkReward> getAfkRewards() {
        return rules.afkRewards();
    }

    @Override
    public String toString() {
        return name;
    }

    private static boolean contains(int low, int high, int value) {
        return low <= value && value <= high;
    }

    /**
     * A block position of a corner.
     */
    public record Point(int x, int y, int z) {

        public static Point of(Location location) {
            return new Point(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        }
    }

    /**
     * Everything about a zone besides its box, priority and flags: the effects it gives, its
     * entry requirements, elytra switch and AFK rewards.
     */
    public record Rules(
            Map<PotionEffectType, Integer> zoneEffects,
            Map<PotionEffectType, Integer> blockedEffects,
            Map<PotionEffectType, Integer> requiredEffects,
            List<Material> blockedItems,
            List<Material> requiredItems,
            double minHealth,
            double maxHealth,
            int minLevel,
            int maxLevel,
            boolean elytraDisabled,
            String elytraDisabledMessage,
            List<AfkReward> afkRewards
    ) {
        // Unset bounds: health and level are never below 0, so these never restrict.
        public static final double NO_MIN_HEALTH = 0;
        /**
         * With MAX_VALUE as the upper bound, no real health or level goes past it.
         */
        public static final double NO_MAX_HEALTH = Double.MAX_VALUE;
        public static final int NO_MIN_LEVEL = 0;
        public static final int NO_MAX_LEVEL = Integer.MAX_VALUE;

        // A fresh region from the create command has no rules.
        public static final Rules NONE = new Rules(Map.of(), Map.of(), Map.of(), List.of(), List.of(),
                NO_MIN_HEALTH, NO_MAX_HEALTH, NO_MIN_LEVEL, NO_MAX_LEVEL, false, null, List.of());
    }
}
