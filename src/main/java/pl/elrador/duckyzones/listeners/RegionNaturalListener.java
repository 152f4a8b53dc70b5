/*
 * Cancels natural world changes (fluid flow, snow and ice forming or melting, coral and copper
 * changes, plant and block growth or spread, leaf decay, soil moisture change, sculk bloom and
 * lightning) wherever the region flag for that change is denied. Each handler either uses a fixed
 * flag or maps a material to a flag through one of three private lookups, then asks the shared
 * state-flag service about the block's location. A null flag means the change is not governed, and
 * the event passes untouched. Every handler skips events that are already cancelled.
 */
package pl.elrador.duckyzones.listeners;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.block.MoistureChangeEvent;
import org.bukkit.event.block.SculkBloomEvent;
import org.bukkit.event.weather.LightningStrikeEvent;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.services.RegionStateFlagService;

public class RegionNaturalListener implements Listener {

    /**
     * Materials whose growth counts as crop growth; growthFlag checks this set before its
     * name-based rules, so listed crops always map to CROP_GROWTH.
     */
    private static final Set<Material> CROPS = Set.of(
            Material.WHEAT,
            Material.POTATOES,
            Material.CARROTS,
            Material.BEETROOTS,
            Material.MELON_STEM,
            Material.PUMPKIN_STEM,
            Material.ATTACHED_MELON_STEM,
            Material.ATTACHED_PUMPKIN_STEM,
            Material.COCOA,
            Material.NETHER_WART,
            Material.SWEET_BERRY_BUSH,
            Material.TORCHFLOWER_CROP,
            Material.PITCHER_CROP
    );

    private final RegionStateFlagService stateFlags;

    public RegionNaturalListener(RegionStateFlagService stateFlags) {
        this.stateFlags = stateFlags;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockFromTo(BlockFromToEvent event) {
        // Only water and lava get a flag; any other block type firing this event yields null and
        // passes.
        Material material = event.getBlock().getType();
        RegionFlag<FlagState> flag = material == Material.WATER
                ? RegionFlags.WATER_FLOW
                : material == Material.LAVA ? RegionFlags.LAVA_FLOW : null;

        if (flag == null) {
            return;
        }

        // Both the source and the target are checked, so flow is stopped at a border in either
        // direction: out of a region that denies it, or into one that denies it.
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), flag, true)
                || !stateFlags.isDirectlyAllowed(event.getToBlock().getLocation(), flag, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockForm(BlockFormEvent event) {
        // The new state's type is used because the current block is what gets replaced, e.g. water
        // turning into ICE maps to ICE_FORM.
        RegionFlag<FlagState> flag = formFlag(event.getNewState().getType());
        if (flag != null && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), flag, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockFade(BlockFadeEvent event) {
        // The current type is used here, since it is the block that is about to disappear.
        RegionFlag<FlagState> flag = fadeFlag(event.getBlock().getType());
        if (flag != null && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), flag, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockGrow(BlockGrowEvent event) {
        RegionFlag<FlagState> flag = growthFlag(event.getBlock().getType());
        if (flag != null && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), flag, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockSpread(BlockSpreadEvent event) {
        // The spreading material comes from the new state, while the check is made at the block
        // that receives it, not at the spread's origin.
        RegionFlag<FlagState> flag = growthFlag(event.getNewState().getType());
        if (flag != null && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), flag, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onLeavesDecay(LeavesDecayEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.LEAF_DECAY, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMoisture(MoistureChangeEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.SOIL_DRY, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onSculkBloom(SculkBloomEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.SCULK_GROWTH, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onLightning(LightningStrikeEvent event) {
        // The check uses the strike's own location, not any block it hits.
        if (!stateFlags.isDirectlyAllowed(event.getLightning().getLocation(), RegionFlags.LIGHTNING, true)) {
            event.setCancelled(true);
        }
    }

    private RegionFlag<FlagState> formFlag(Material material) {
        if (material == Material.SNOW) {
            return RegionFlags.SNOW_FALL;
        }
        if (material == Material.ICE) {
            return RegionFlags.ICE_FORM;
        }
        if (material == Material.FROSTED_ICE) {
            return RegionFlags.FROSTED_ICE_FORM;
        }
        // Copper oxidising forms its next stage, so it is governed by the fade flag.
        if (material.name().contains("COPPER")) {
            return RegionFlags.COPPER_FADE;
        }
        return null;
    }

    private RegionFlag<FlagState> fadeFlag(Material material) {
        if (material == Material.SNOW || material == Material.SNOW_BLOCK) {
            return RegionFlags.SNOW_MELT;
        }
        if (material == Material.ICE || material == Material.PACKED_ICE || material == Material.BLUE_ICE) {
            return RegionFlags.ICE_MELT;
        }
        if (material == Material.FROSTED_ICE) {
            return RegionFlags.FROSTED_ICE_MELT;
        }
        // A substring match covers every material whose name contains CORAL, so blocks, fans and
        // wall fans all map to the same flag.
        if (material.name().contains("CORAL")) {
            return RegionFlags.CORAL_FADE;
        }
        if (material.name().contains("COPPER")) {
            return RegionFlags.COPPER_FADE;
        }
        return null;
    }

    /**
     * Checks run in order and the first match wins. For example, RED_MUSHROOM_BLOCK maps to
     * MUSHROOM_GROWTH, KELP_PLANT to VINE_GROWTH and POINTED_DRIPSTONE to ROCK_GROWTH.
     */
    private RegionFlag<FlagState> growthFlag(Material material) {
        String name = material.name();

        if (CROPS.contains(material)) {
            return RegionFlags.CROP_GROWTH;
        }
        if (name.contains("MUSHROOM")) {
            return RegionFlags.MUSHROOM_GROWTH;
        }
        // GRASS_BLOCK reaches this method through spread events, where grass spreads onto a
        // neighbouring block.
        if (material == Material.GRASS_BLOCK || material == Material.SHORT_GRASS || material == Material.TALL_GRASS) {
            return RegionFlags.GRASS_GROWTH;
        }
        if (material == Material.MYCELIUM) {
            return RegionFlags.MYCELIUM_SPREAD;
        }
        if (name.contains("VINE") || name.contains("KELP")) {
            return RegionFlags.VINE_GROWTH;
        }
        if (name.contains("DRIPSTONE")) {
            return RegionFlags.ROCK_GROWTH;
        }
        // Sculk blocks that spread are governed by the same flag that onSculkBloom checks.
        if (name.contains("SCULK")) {
            return RegionFlags.SCULK_GROWTH;
        }
        return null;
    }
}
