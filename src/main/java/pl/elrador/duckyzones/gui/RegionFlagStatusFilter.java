/*
 * Cycles among three flag status filters; next() steps by ordinal and wraps, so UNSET returns to
 * ALL.
 */
package pl.elrador.duckyzones.gui;

public enum RegionFlagStatusFilter {
    ALL,
    ACTIVE,
    UNSET;

    public RegionFlagStatusFilter next() {
        RegionFlagStatusFilter[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
