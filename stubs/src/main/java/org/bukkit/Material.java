// Stand-in for the server API's Material: the block and item types the plugin names, plus a few a run needs.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(Form.BLOCK),
    ANVIL(Form.BOTH),
    ARROW(Form.ITEM),
    ATTACHED_MELON_STEM(Form.BLOCK),
    ATTACHED_PUMPKIN_STEM(Form.BLOCK),
    BARREL(Form.BOTH),
    BARRIER(Form.BOTH),
    BEETROOTS(Form.BLOCK),
    BELL(Form.BOTH),
    BIG_DRIPLEAF(Form.BOTH),
    BLACK_STAINED_GLASS_PANE(Form.BOTH),
    BLAST_FURNACE(Form.BOTH),
    BLUE_ICE(Form.BOTH),
    BOOK(Form.ITEM),
    BOW(Form.ITEM),
    BRAIN_CORAL(Form.BOTH),
    BREAD(Form.ITEM),
    BREWING_STAND(Form.BOTH),
    BRICKS(Form.BOTH),
    CARROTS(Form.BLOCK),
    CAVE_AIR(Form.BLOCK),
    CHAINMAIL_CHESTPLATE(Form.ITEM),
    CHAIN_COMMAND_BLOCK(Form.BOTH),
    CHEST(Form.BOTH),
    CHIPPED_ANVIL(Form.BOTH),
    CHISELED_BOOKSHELF(Form.BOTH),
    CHORUS_FRUIT(Form.ITEM),
    CLOCK(Form.ITEM),
    COBBLESTONE(Form.BOTH),
    COCOA(Form.BLOCK),
    COMMAND_BLOCK(Form.BOTH),
    COMPARATOR(Form.BOTH),
    COMPASS(Form.ITEM),
    COOKED_BEEF(Form.ITEM),
    COPPER_BLOCK(Form.BOTH),
    CRAFTER(Form.BOTH),
    CRAFTING_TABLE(Form.BOTH),
    CREEPER_HEAD(Form.BOTH),
    DAMAGED_ANVIL(Form.BOTH),
    DIAMOND(Form.ITEM),
    DIAMOND_PICKAXE(Form.ITEM),
    DIAMOND_SWORD(Form.ITEM),
    DIRT(Form.BOTH),
    DISPENSER(Form.BOTH),
    DRAGON_HEAD(Form.BOTH),
    DROPPER(Form.BOTH),
    EGG(Form.ITEM),
    ELYTRA(Form.ITEM),
    EMERALD(Form.ITEM),
    EMERALD_BLOCK(Form.BOTH),
    ENDER_EYE(Form.ITEM),
    ENDER_PEARL(Form.ITEM),
    END_STONE(Form.BOTH),
    EXPERIENCE_BOTTLE(Form.ITEM),
    EXPOSED_COPPER(Form.BOTH),
    FARMLAND(Form.BOTH),
    FEATHER(Form.ITEM),
    FIRE(Form.BLOCK),
    FIREWORK_ROCKET(Form.ITEM),
    FIRE_CHARGE(Form.ITEM),
    FISHING_ROD(Form.ITEM),
    FLINT_AND_STEEL(Form.ITEM),
    FROSTED_ICE(Form.BLOCK),
    FURNACE(Form.BOTH),
    GLASS(Form.BOTH),
    GOLDEN_APPLE(Form.ITEM),
    GRASS_BLOCK(Form.BOTH),
    GRAY_DYE(Form.ITEM),
    HOPPER(Form.BOTH),
    ICE(Form.BOTH),
    IRON_CHESTPLATE(Form.ITEM),
    IRON_DOOR(Form.BOTH),
    IRON_PICKAXE(Form.ITEM),
    IRON_TRAPDOOR(Form.BOTH),
    ITEM_FRAME(Form.ITEM),
    KELP(Form.BOTH),
    LAVA(Form.BLOCK),
    LAVA_BUCKET(Form.ITEM),
    LEAD(Form.ITEM),
    LEGACY_STONE(Form.BOTH),
    LEVER(Form.BOTH),
    LIGHTNING_ROD(Form.BOTH),
    LIME_CONCRETE(Form.BOTH),
    LIME_DYE(Form.ITEM),
    LIME_STAINED_GLASS_PANE(Form.BOTH),
    LINGERING_POTION(Form.ITEM),
    MAP(Form.ITEM),
    MELON_STEM(Form.BLOCK),
    MINECART(Form.ITEM),
    MYCELIUM(Form.BOTH),
    NAME_TAG(Form.ITEM),
    NETHER_STAR(Form.ITEM),
    NETHER_WART(Form.BOTH),
    OAK_BOAT(Form.ITEM),
    OAK_BUTTON(Form.BOTH),
    OAK_DOOR(Form.BOTH),
    OAK_FENCE_GATE(Form.BOTH),
    OAK_LEAVES(Form.BOTH),
    OAK_LOG(Form.BOTH),
    OAK_PLANKS(Form.BOTH),
    OAK_PRESSURE_PLATE(Form.BOTH),
    OAK_TRAPDOOR(Form.BOTH),
    PACKED_ICE(Form.BOTH),
    PAINTING(Form.ITEM),
    PAPER(Form.ITEM),
    PISTON(Form.BOTH),
    PITCHER_CROP(Form.BLOCK),
    PLAYER_HEAD(Form.BOTH),
    POINTED_DRIPSTONE(Form.BOTH),
    POTATOES(Form.BLOCK),
    POTION(Form.ITEM),
    PUMPKIN_STEM(Form.BLOCK),
    RAVAGER_SPAWN_EGG(Form.ITEM),
    REDSTONE(Form.ITEM),
    REDSTONE_TORCH(Form.BOTH),
    RED_BED(Form.BOTH),
    RED_CONCRETE(Form.BOTH),
    RED_DYE(Form.ITEM),
    RED_MUSHROOM(Form.BOTH),
    RED_STAINED_GLASS_PANE(Form.BOTH),
    RESPAWN_ANCHOR(Form.BOTH),
    ROTTEN_FLESH(Form.ITEM),
    SADDLE(Form.ITEM),
    SAND(Form.BOTH),
    SCULK(Form.BOTH),
    SHORT_GRASS(Form.BOTH),
    SKELETON_SKULL(Form.BOTH),
    SLIME_BLOCK(Form.BOTH),
    SMOKER(Form.BOTH),
    SNIFFER_EGG(Form.BOTH),
    SNOW(Form.BOTH),
    SNOWBALL(Form.ITEM),
    SNOW_BLOCK(Form.BOTH),
    SOUL_FIRE(Form.BLOCK),
    SPAWNER(Form.BOTH),
    SPLASH_POTION(Form.ITEM),
    SPRUCE_DOOR(Form.BOTH),
    STONE(Form.BOTH),
    STONE_BUTTON(Form.BOTH),
    STONE_PRESSURE_PLATE(Form.BOTH),
    SWEET_BERRY_BUSH(Form.BLOCK),
    TALL_GRASS(Form.BOTH),
    TNT(Form.BOTH),
    TNT_MINECART(Form.ITEM),
    TORCHFLOWER_CROP(Form.BLOCK),
    TOTEM_OF_UNDYING(Form.ITEM),
    TRAPPED_CHEST(Form.BOTH),
    TRIDENT(Form.ITEM),
    TURTLE_EGG(Form.BOTH),
    VINE(Form.BOTH),
    VOID_AIR(Form.BLOCK),
    WATER(Form.BLOCK),
    WATER_BUCKET(Form.ITEM),
    WHEAT(Form.BOTH),
    WIND_CHARGE(Form.ITEM),
    WITHER_SKELETON_SKULL(Form.BOTH),
    WOODEN_AXE(Form.ITEM),
    WRITABLE_BOOK(Form.ITEM),
    ZOMBIE_HEAD(Form.BOTH);

    // Whether a type exists as a placed block, as an item, or both (e.g. WATER is only a block, ARROW only an item).
    private enum Form { BLOCK, ITEM, BOTH }

    private final Form form;

    Material(Form form) {
        this.form = form;
    }

    public boolean isBlock() {
        return form != Form.ITEM;
    }

    public boolean isItem() {
        return form != Form.BLOCK;
    }

    // The old numeric-id types the API still lists, all named LEGACY_*.
    public boolean isLegacy() {
        return name().startsWith("LEGACY_");
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    // Accepts "oak log", "OAK_LOG" and "minecraft:oak_log"; null when no type has that name.
    public static Material matchMaterial(String name) {
        // Trims, replaces each single space, and upper-cases before checking the prefix; the
        // server API does not trim, turns each run of whitespace into one underscore, drops other
        // non-word characters and strips only a lower-case "minecraft:" prefix, so "oak_log!"
        // gives OAK_LOG there but null here.
        String normalized = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (normalized.startsWith("MINECRAFT:")) {
            normalized = normalized.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
