package pl.elrador.duckyzones.flags;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Every known flag by id, in registration order (the order the GUI lists them in). Filled once
 * while RegionFlags loads and only read afterwards, also from chat threads.
 */
public final class RegionFlagRegistry {
    private static final Map<String, RegionFlag<?>> FLAGS = new LinkedHashMap<>();

    private RegionFlagRegistry() {
    }

    public static void register(RegionFlag<?> flag) {
        // A second flag with the same id replaces the first but keeps the first one's place in the
        // order.
        FLAGS.put(flag.getId(), flag);
    }

    public static Collection<RegionFlag<?>> getAll() {
        // A read-only view of the live map, so flags registered later also appear in it.
        return Collections.unmodifiableCollection(FLAGS.values());
    }

    // Ids come from config files, chat and placeholders, so a null one is simply unknown.
    public static Optional<RegionFlag<?>> get(String id) {
        return id == null ? Optional.empty() : Optional.ofNullable(FLAGS.get(id));
    }
}
