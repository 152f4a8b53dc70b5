package pl.elrador.duckyzones.flags;

/**
 * GUI filter groups. PROTECTION must stay first: the GUI's category button cycles from "all" to
 * PROTECTION and then on by declaration order.
 */
public enum RegionFlagCategory {
    PROTECTION("Protection"),
    OVERRIDES("Overrides"),
    MOBS_FIRE_EXPLOSIONS("Mobs, fire & explosions"),
    NATURAL("Natural"),
    MOVEMENT("Movement"),
    GAMEPLAY("Gameplay"),
    MISCELLANEOUS("Miscellaneous");

    /**
     * Shown to players as is; no colour codes are applied here.
     */
    private final String displayName;

    RegionFlagCategory(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
