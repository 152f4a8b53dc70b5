package pl.elrador.duckyzones.flags;

/**
 * A flag a region can set. The value type is what a region's stored value is cast to; for the set
 * types it is the raw Set class, so getType() tells the element type.
 */
public interface RegionFlag<T> {

    String getId();

    FlagType getType();

    /**
     * ZoneManager casts each parsed value with this class, so it must match what readFlag builds
     * for the type.
     */
    Class<T> getValueType();

    RegionFlagMeta getMeta();
}
