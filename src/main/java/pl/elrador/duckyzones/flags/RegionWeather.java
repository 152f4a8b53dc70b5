package pl.elrador.duckyzones.flags;

/**
 * Weather a region shows its players; the names are what players type and config.yml holds.
 */
public enum RegionWeather {
    /**
     * Parsed by valueOf of the upper-cased text; any other name makes the flag unreadable for that
     * zone.
     */
    CLEAR,
    DOWNFALL
}
