package pl.elrador.duckyzones.flags;

/**
 * The kind of value a flag holds; it decides how the value is resolved across regions, edited in
 * the GUI and written in config.yml.
 */
public enum FlagType {
    /**
     * ZoneManager's readFlag and writeFlag switch over every constant with no default, so a new
     * one must be added there.
     */
    STATE,
    STRING,
    INTEGER,
    DOUBLE,
    BOOLEAN,
    LOCATION,
    GAMEMODE,
    WEATHER,
    STRING_SET,
    ENTITY_TYPE_SET,
    MATERIAL_SET
}
