/*
 * Enum of the causes by which a region can be entered, with UNKNOWN as a catch-all value.
 */
package pl.elrador.duckyzones.model;

public enum RegionEntryCause {
    MOVE,
    TELEPORT,
    ENDER_PEARL,
    CHORUS_FRUIT,
    PORTAL,
    RESPAWN,
    PLUGIN,
    UNKNOWN
}
