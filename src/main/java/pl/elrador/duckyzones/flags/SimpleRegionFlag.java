package pl.elrador.duckyzones.flags;

/**
 * Equality is identity: every flag exists once, as a constant registered in RegionFlagRegistry,
 * and regions key their values by that instance.
 */
public final class SimpleRegionFlag<T> implements RegionFlag<T> {
    private final String id;
    private final FlagType type;
    private final Class<T> valueType;
    private final RegionFlagMeta meta;

    /**
     * No checks here: the id is both the registry key and the key under a zone's "flags" section
     * in config.yml.
     */
    public SimpleRegionFlag(String id, FlagType type, Class<T> valueType, RegionFlagMeta meta) {
        this.id = id;
        this.type = type;
        this.valueType = valueType;
        this.meta = meta;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public FlagType getType() {
        return type;
    }

    @Override
    public Class<T> getValueType() {
        return valueType;
    }

    @Override
    public RegionFlagMeta getMeta() {
        return meta;
    }

    /**
     * A flag prints as its config id, e.g. in log lines and string joins.
     */
    @Override
    public String toString() {
        return id;
    }
}
