package pl.elrador.duckyzones.flags;

import java.util.List;

import org.bukkit.Material;

/**
 * How the region GUI shows a flag: its name, lore lines, icon and the category it is filtered by.
 */
public record RegionFlagMeta(String displayName, List<String> description, Material icon, RegionFlagCategory category) {
}
