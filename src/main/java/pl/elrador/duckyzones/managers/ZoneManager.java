/*
 * Keeps the zones of config.yml's zones section in a map keyed by lower-cased id, and writes every
 * edit straight back to that file. Loading hands each section to ZoneReader, which builds a Zone
 * from its corners, rules, AFK rewards and flags and logs a warning for each part it cannot read;
 * the finished map is then swapped in with one assignment. Edits go through edit(), which puts the
 * Zone returned by the change into the map, then sets one key under the zone's section and saves.
 * Location queries filter every zone and sort by descending priority, then id.
 */
package pl.elrador.duckyzones.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffectType;

import pl.elrador.duckyzones.Main;
import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlagRegistry;
import pl.elrador.duckyzones.flags.RegionWeather;
import pl.elrador.duckyzones.model.AfkReward;
import pl.elrador.duckyzones.model.RegionFlagValue;
import pl.elrador.duckyzones.model.Zone;

/**
 * The zones of config.yml "zones.<name>", and the edits to them, each saved back to config.yml.
 * Ids match ignoring case, as the zone permissions (lower-cased names) already do.
 */
public class ZoneManager {
    private static final String ZONES = "zones";
    /**
     * reversed() applies only to the priority part, so ids still sort ascending: priorities 5 "b",
     * 5 "A" and 1 "c" come out as A, b, c.
     */
    private static final Comparator<Zone> BY_PRIORITY_THEN_ID = Comparator.comparingInt(Zone::getPriority).reversed()
            .thenComparing(Zone::getId, String.CASE_INSENSITIVE_ORDER);

    private final Main plugin;
    // Replaced whole on load and edited per zone, because chat events read it off the main thread.
    private volatile Map<String, Zone> zones = new ConcurrentHashMap<>();

    public ZoneManager(Main plugin) {
        this.plugin = plugin;
        // Loading in the constructor means lookups work as soon as the manager exists, from
        // whatever getConfig() holds at that moment.
        loadZones();
    }

    public void loadZones() {
        // Built in a local map and assigned at the end, so readers on other threads see either the
        // old set or the complete new one, never a half-filled map.
        Map<String, Zone> loaded = new ConcurrentHashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(ZONES);
        // With no zones section at all the result is an empty map and the log reports 0 zones.
        if (section != null) {
            for (String name : section.getKeys(false)) {
                ConfigurationSection zoneSection = section.getConfigurationSection(name);
                if (zoneSection == null) {
                    plugin.getLogger().warning("Zone '" + name + "' is not a section; skipped.");
                    continue;
                }
                // A skipped zone was already reported by the reader. Two section names differing
                // only in case share one key, so the one read later replaces the earlier.
                new ZoneReader(name, zoneSection).read().ifPresent(zone -> loaded.put(key(name), zone));
            }
        }
        zones = loaded;
        plugin.getLogger().info("Loaded " + loaded.size() + " zone(s).");
    }

    public Collection<Zone> getZones() {
        // The view wraps the map current at call time; after a reload it still shows the old
        // zones.
        return Collections.unmodifiableCollection(zones.values());
    }

    // Sorted by id, so lists built from it keep their order between calls.
    public List<Zone> getRegions() {
        return zones.values().stream().sorted(Comparator.comparing(Zone::getId, String.CASE_INSENSITIVE_ORDER)).toList();
    }

    public Optional<Zone> getRegion(String id) {
        // Lookup lower-cases the id, so "SPAWN" finds a zone named "Spawn"; a null id throws from
        // key().
        return Optional.ofNullable(zones.get(key(id)));
    }

    // Highest priority first: the resolver, the placeholders and the API take the head as primary.
    public List<Zone> getRegionsAt(Location location) {
        // A location inside "spawn" (priority 10) and "world" (priority 0) yields [spawn, world].
        return zones.values().stream().filter(zone -> zone.isInside(location)).sorted(BY_PRIORITY_THEN_ID).toList();
    }

    public List<Zone> getOverlappingRegions(Zone region) {
        return zones.values().stream()
                .filter(zone -> !zone.getId().equalsIgnoreCase(region.getId()) && zone.overlaps(region))
                .sorted(BY_PRIORITY_THEN_ID)
                .toList();
    }

    public <T> void setFlag(String regionId, RegionFlag<T> flag, T value) {
        // The config form is computed before edit() checks the id, but is written only if the
        // region exists.
        edit(regionId, zone -> zone.withFlag(flag, value), "flags." + flag.getId(), writeFlag(flag, value));
    }

    public void removeFlag(String regionId, RegionFlag<?> flag) {
        // Writing null through set() removes the key from config.yml, so the flag disappears from
        // the file as well as the zone.
        edit(regionId, zone -> zone.withoutFlag(flag), "flags." + flag.getId(), null);
    }

    public void setPriority(String regionId, int priority) {
        edit(regionId, zone -> zone.withPriority(priority), "priority", priority);
    }

    public boolean deleteRegion(String regionId) {
        // The removed Zone supplies the exact section name, so deleting "SPAWN" clears the section
        // "Spawn".
        Zone removed = zones.remove(key(regionId));
        if (removed == null) {
            return false;
        }
        plugin.getConfig().set(path(removed), null);
        plugin.saveConfig();
        return true;
    }

    /**
     * Empty when the id is taken or holds a dot (which would split the config path). The world
     * comes from corner1; the corners are saved as the box's lowest and highest block.
     */
    public Optional<Zone> createRegion(String id, Location corner1, Location corner2) {
        // Case-insensitive check: "Spawn" is refused when "spawn" already exists.
        if (id.contains(".") || zones.containsKey(key(id))) {
            return Optional.empty();
        }
        // The world of corner2 is never read; a new zone starts with priority 0, no flags and no
        // rules.
        Zone zone = new Zone(id, corner1.getWorld().getName(), Zone.Point.of(corner1), Zone.Point.of(corner2), 0,
                Map.of(), Zone.Rules.NONE);
        String path = path(zone);
        plugin.getConfig().set(path + ".world", zone.getWorldName());
        // writePoint stores whole block coordinates as "x,y,z", the form ZoneReader.point reads
        // back on the next load.
        plugin.getConfig().set(path + ".corner1", writePoint(zone.getMin()));
        plugin.getConfig().set(path + ".corner2", writePoint(zone.getMax()));
        plugin.getConfig().set(path + ".priority", 0);
        plugin.saveConfig();
        zones.put(key(id), zone);
        return Optional.of(zone);
    }

    private void edit(String regionId, Function<Zone, Zone> change, String key, Object written) {
        // computeIfPresent applies the change atomically for that key and returns null when the id
        // is unknown, so a missing region leaves map and file untouched.
        Zone zone = zones.computeIfPresent(key(regionId), (id, current) -> change.apply(current));
        if (zone == null) {
            return;
        }
        // Only the one key is set, e.g. setPriority("Spawn", 5) writes zones.Spawn.priority = 5;
        // every other key of the section stays as it was.
        plugin.getConfig().set(path(zone) + "." + key, written);
        plugin.saveConfig();
    }

    private static String key(String id) {
        // Locale.ROOT keeps lower-casing the same whatever the server's default locale is.
        return id.toLowerCase(Locale.ROOT);
    }

    // The zone's own name, not the lower-cased key: the section is found by its exact name.
    private static String path(Zone zone) {
        // A zone named "Spawn" is keyed "spawn" in the map but lives at "zones.Spawn".
        return ZONES + "." + zone.getName();
    }

    private static String writePoint(Location location) {
        // getBlockX floors, so 10.7 becomes 10 and -0.5 becomes -1.
        return location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    /**
     * The plain text form of config.yml: states as allow/deny, enums by name, sets as lists of
     * names, locations as "world,x,y,z,yaw,pitch", numbers, booleans and strings as they are.
     */
    private static Object writeFlag(RegionFlag<?> flag, Object value) {
        // The switch has no default, so a new FlagType fails to compile until it gets a case here
        // and in readFlag.
        return switch (flag.getType()) {
            // DENY is written as "deny"; readFlag upper-cases it back.
            case STATE -> ((FlagState) value).name().toLowerCase(Locale.ROOT);
            case GAMEMODE, WEATHER -> ((Enum<?>) value).name();
            // Elements keep the set's iteration order, e.g. {ZOMBIE, CREEPER} becomes ["ZOMBIE",
            // "CREEPER"].
            case STRING_SET, ENTITY_TYPE_SET, MATERIAL_SET -> ((Set<?>) value).stream()
                    .map(element -> element instanceof Enum<?> constant ? constant.name() : element.toString())
                    .toList();
            case LOCATION -> {
                Location location = (Location) value;
                // All six parts are written so that yaw and pitch survive a reload.
                yield location.getWorld().getName() + "," + location.getX() + "," + location.getY() + ","
                        + location.getZ() + "," + location.getYaw() + "," + location.getPitch();
            }
            // YAML stores these types natively, so they go in unchanged.
            case STRING, INTEGER, DOUBLE, BOOLEAN -> value;
        };
    }

    /**
     * Reads one zone section. A zone without a world or corners is skipped; any other key that
     * cannot be read is skipped on its own; both with a warning naming the zone and key.
     */
    private final class ZoneReader {
        private final String name;
        private final ConfigurationSection section;

        private ZoneReader(String name, ConfigurationSection section) {
            this.name = name;
            this.section = section;
        }

        Optional<Zone> read() {
            String world = section.getString("world");
            // Both corners are parsed before the check, so a zone with two bad corners gets a
            // warning for each.
            Optional<Zone.Point> corner1 = point("corner1");
            Optional<Zone.Point> corner2 = point("corner2");
            if (world == null || corner1.isEmpty() || corner2.isEmpty()) {
                warn("needs world, corner1 and corner2 (\"x,y,z\"); zone skipped");
                return Optional.empty();
            }
            // Any health or level bound that is missing or unreadable falls back to its NO_*
            // constant; a missing elytra-disabled reads as false.
            Zone.Rules rules = new Zone.Rules(
                    effects("zone-effects"),
                    effects("blocked-effects"),
                    effects("required-effects"),
                    materials("blocked-items"),
                    materials("required-items"),
                    number("min-health", Zone.Rules.NO_MIN_HEALTH, Double::parseDouble),
                    number("max-health", Zone.Rules.NO_MAX_HEALTH, Double::parseDouble),
                    number("min-level", Zone.Rules.NO_MIN_LEVEL, Integer::parseInt),
                    number("max-level", Zone.Rules.NO_MAX_LEVEL, Integer::parseInt),
                    section.getBoolean("elytra-disabled"),
                    section.getString("elytra-disabled-message"),
                    afkRewards());
            return Optional.of(new Zone(name, world, corner1.get(), corner2.get(),
                    number("priority", 0, Integer::parseInt), flags(), rules));
        }

        private Optional<Zone.Point> point(String key) {
            String raw = section.getString(key);
            if (raw == null) {
                return Optional.empty();
            }
            // "10, 64, -5" parses after trimming; "10,64" (two parts) and "10.5,64,0" (not whole
            // numbers) both end in the warning.
            String[] parts = raw.split(",");
            try {
                if (parts.length == 3) {
                    return Optional.of(new Zone.Point(Integer.parseInt(parts[0].trim()),
                            Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())));
                }
            } catch (NumberFormatException ignored) {
                // reported below like a wrong part count
            }
            warn(key + " '" + raw + "' is not \"x,y,z\"");
            return Optional.empty();
        }

        private <N> N number(String key, N unset, Function<String, N> parser) {
            // YAML may hand back an Integer or Double, hence toString first: max-health: 20 parses
            // as 20.0, while priority: 2.5 fails Integer.parseInt and stays unset.
            Object raw = section.get(key);
            if (raw == null) {
                return unset;
            }
            try {
                return parser.apply(raw.toString().trim());
            } catch (NumberFormatException exception) {
                warn(key + " '" + raw + "' is not a number; left unset");
                return unset;
            }
        }

        private Map<PotionEffectType, Integer> effects(String key) {
            ConfigurationSection effects = section.getConfigurationSection(key);
            if (effects == null) {
                return Map.of();
            }
            Map<PotionEffectType, Integer> read = new LinkedHashMap<>();
            for (String effectName : effects.getKeys(false)) {
                // getByName returns null for an unknown name, which, like a non-numeric amplifier,
                // drops only that entry with one warning; "SPEED: 1" gives SPEED at amplifier 1.
                PotionEffectType type = PotionEffectType.getByName(effectName);
                Object amplifier = effects.get(effectName);
                try {
                    if (type != null) {
                        read.put(type, Integer.parseInt(String.valueOf(amplifier).trim()));
                        continue;
                    }
                } catch (NumberFormatException ignored) {
                    // reported below like an unknown effect
                }
                warn(key + ": '" + effectName + ": " + amplifier + "' is not an effect name with a whole-number amplifier");
            }
            return Collections.unmodifiableMap(read);
        }

        private List<Material> materials(String key) {
            List<Material> read = new ArrayList<>();
            // getStringList gives an empty list when the key is missing, so no items are blocked
            // or required.
            for (String materialName : section.getStringList(key)) {
                Material material = Material.matchMaterial(materialName);
                if (material == null) {
                    warn(key + ": unknown material '" + materialName + "'");
                } else {
                    read.add(material);
                }
            }
            return List.copyOf(read);
        }

        private List<AfkReward> afkRewards() {
            List<?> entries = section.getList("afk-rewards");
            List<AfkReward> rewards = new ArrayList<>();
            for (Object entry : entries == null ? List.of() : entries) {
                if (!(entry instanceof Map<?, ?> reward)) {
                    warn("afk-rewards: '" + entry + "' is not a reward (interval, bossbar, commands); skipped");
                    continue;
                }
                Object interval = reward.get("interval");
                int seconds;
                try {
                    // A missing interval becomes the text "null", fails to parse and counts as 0.
                    seconds = Integer.parseInt(String.valueOf(interval).trim());
                } catch (NumberFormatException exception) {
                    seconds = 0;
                }
                // AfkRewardManager counts each reward down from this interval once a second and
                // resets to it after paying, so only positive intervals are kept.
                if (seconds <= 0) {
                    warn("afk-rewards: interval '" + interval + "' is not a positive number of seconds; reward skipped");
                    continue;
                }
                Object bossbar = reward.get("bossbar");
                Object commands = reward.get("commands");
                rewards.add(new AfkReward(seconds,
                        bossbar == null ? "&eAFK reward in &f%time%" : bossbar.toString(),
                        commands instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of()));
            }
            return List.copyOf(rewards);
        }

        private Map<RegionFlag<?>, RegionFlagValue<?>> flags() {
            ConfigurationSection flags = section.getConfigurationSection("flags");
            if (flags == null) {
                return Map.of();
            }
            Map<RegionFlag<?>, RegionFlagValue<?>> read = new LinkedHashMap<>();
            for (String id : flags.getKeys(false)) {
                Optional<RegionFlag<?>> flag = RegionFlagRegistry.get(id);
                if (flag.isEmpty()) {
                    warn("flags: unknown flag '" + id + "'");
                    continue;
                }
                Object raw = flags.get(id);
                // NumberFormatException is an IllegalArgumentException, so bad numbers and bad
                // enum names land in the same single warning as a null result.
                try {
                    Object value = readFlag(flag.get(), raw);
                    if (value != null) {
                        read.put(flag.get(), flagValue(flag.get(), value));
                        continue;
                    }
                } catch (IllegalArgumentException ignored) {
                    // bad numbers and enum names: reported below
                }
                warn("flags." + id + ": cannot read '" + raw + "' as " + flag.get().getType());
            }
            return read;
        }

        // Null when the text does not name a value of the flag's type.
        private Object readFlag(RegionFlag<?> flag, Object raw) {
            // Parsing uses trimmed text, but STRING keeps the raw value so spaces at either end of
            // a message survive.
            String text = raw.toString().trim();
            return switch (flag.getType()) {
                case STATE -> FlagState.valueOf(text.toUpperCase(Locale.ROOT));
                // Stricter than Boolean.valueOf, which would turn "yes" into false; here "yes" is
                // refused and warned about.
                case BOOLEAN -> text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false") ? Boolean.valueOf(text) : null;
                case INTEGER -> Integer.valueOf(text);
                case DOUBLE -> Double.valueOf(text);
                case STRING -> raw.toString();
                case GAMEMODE -> GameMode.valueOf(text.toUpperCase(Locale.ROOT));
                case WEATHER -> RegionWeather.valueOf(text.toUpperCase(Locale.ROOT));
                // Null when the world is not loaded or the part count is wrong; a bad coordinate
                // throws NumberFormatException, caught by the caller.
                case LOCATION -> location(text);
                case STRING_SET -> set(raw, flag, element -> element);
                case ENTITY_TYPE_SET -> set(raw, flag, element -> EntityType.valueOf(element.toUpperCase(Locale.ROOT)));
                case MATERIAL_SET -> set(raw, flag, element -> {
                    Material material = Material.matchMaterial(element);
                    if (material == null) {
                        // Thrown so that set() skips this element the same way as an unknown
                        // entity name.
                        throw new IllegalArgumentException(element);
                    }
                    return material;
                });
            };
        }

        // A single name counts as a one-element list; an unknown element is skipped on its own.
        private <E> Set<E> set(Object raw, RegionFlag<?> flag, Function<String, E> parser) {
            // "zombie" is read as [ZOMBIE]. If every entry is unknown, an empty set is still
            // stored as the flag's value.
            List<?> elements = raw instanceof List<?> list ? list : List.of(raw);
            // Insertion order is kept and duplicate entries collapse to one.
            Set<E> read = new LinkedHashSet<>();
            for (Object element : elements) {
                try {
                    read.add(parser.apply(element.toString().trim()));
                } catch (IllegalArgumentException exception) {
                    warn("flags." + flag.getId() + ": unknown entry '" + element + "'");
                }
            }
            return Collections.unmodifiableSet(read);
        }

        // "world,x,y,z" with optional ",yaw,pitch".
        private Location location(String text) {
            String[] parts = text.split(",");
            // "world,0.5,64,0.5" gives yaw and pitch 0; "world,0,64,0,90,-10" sets both; five
            // parts returns null.
            if (parts.length != 4 && parts.length != 6) {
                return null;
            }
            World world = Bukkit.getWorld(parts[0].trim());
            if (world == null) {
                return null;
            }
            return new Location(world, Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()),
                    Double.parseDouble(parts[3].trim()),
                    parts.length == 6 ? Float.parseFloat(parts[4].trim()) : 0f,
                    parts.length == 6 ? Float.parseFloat(parts[5].trim()) : 0f);
        }

        private <T> RegionFlagValue<T> flagValue(RegionFlag<T> flag, Object value) {
            // The cast checks the parsed value against the flag's declared type; for set flags
            // that is the raw Set class.
            return new RegionFlagValue<>(flag, flag.getValueType().cast(value));
        }

        private void warn(String problem) {
            // Example: "Zone 'spawn' in config.yml: flags.pvp: cannot read 'maybe' as STATE."
            plugin.getLogger().warning("Zone '" + name + "' in config.yml: " + problem + ".");
        }
    }
}
