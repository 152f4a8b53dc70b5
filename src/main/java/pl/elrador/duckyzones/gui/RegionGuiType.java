/*
 * Names each kind of region menu screen, eleven in all, for RegionGuiHolder to record.
 */
package pl.elrador.duckyzones.gui;

public enum RegionGuiType {
    REGION_LIST,
    REGION_MENU,
    FLAGS,
    SET_VALUES,
    MATERIAL_SET,
    ENTITY_SET,
    LOCATION,
    PRIORITY,
    OVERLAPS,
    RESOLVED_FLAGS,
    DELETE_CONFIRM
}
