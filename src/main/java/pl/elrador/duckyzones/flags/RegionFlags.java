/*
 * Defines the plugin's whole catalogue of region flags as public constants and registers them with
 * RegionFlagRegistry when the class is first initialized. Each constant is built by a typed
 * factory that fixes an id, a FlagType and the Java class of the value. The factory then hands off
 * to flag(), which wraps the display name, icon, category and description in a RegionFlagMeta.
 * After every field initializer has run, the static block walks the class's own fields by
 * reflection and registers each RegionFlag it finds, so a new constant needs no separate list.
 * Other code calls ensureRegistered() to force that initialization before it looks flags up in the
 * registry.
 */
package pl.elrador.duckyzones.flags;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Holds constants only and has no mutable state, so RegionFlagRegistry is the one place flags are
 * collected. The source groups the fields by RegionFlagCategory, but the grouping that counts is
 * the category stored in each flag's metadata, not the field order.
 */
public final class RegionFlags {

    /**
     * The id string, here "passthrough", is passed to the flag and is separate from the Java field
     * name. Registration reads the field name only for its error message, so the two can differ
     * without effect here.
     */
    public static final RegionFlag<FlagState> PASSTHROUGH = state("passthrough", "Passthrough",
            Material.OAK_DOOR, RegionFlagCategory.OVERRIDES,
            "ALLOW disables the region's base build protection.");
    /**
     * A STRING_SET flag whose value class is the raw Set. Nothing at this level checks that the
     * elements are strings; only FlagType.STRING_SET records that.
     */
    public static final RegionFlag<Set<String>> NONPLAYER_PROTECTION_DOMAINS = stringSet("nonplayer-protection-domains",
            "Non-player domains", Material.REDSTONE, RegionFlagCategory.OVERRIDES,
            "Protection domains used by mechanisms and non-player entities.");

    /**
     * The PROTECTION group starts here. Most entries are FlagState flags; the four sets at the end
     * of the group use MATERIAL_SET instead.
     */
    public static final RegionFlag<FlagState> BUILD = state("build", "Build", Material.BRICKS,
            RegionFlagCategory.PROTECTION, "Global control for basic protection actions.");
    public static final RegionFlag<FlagState> INTERACT = state("interact", "Interactions", Material.STONE_BUTTON,
            RegionFlagCategory.PROTECTION, "Controls general block, entity, and mechanism interactions.");
    public static final RegionFlag<FlagState> BLOCK_BREAK = state("block-break", "Block breaking", Material.IRON_PICKAXE,
            RegionFlagCategory.PROTECTION, "Controls block breaking.");
    public static final RegionFlag<FlagState> BLOCK_PLACE = state("block-place", "Block placing", Material.GRASS_BLOCK,
            RegionFlagCategory.PROTECTION, "Controls block placing.");
    public static final RegionFlag<FlagState> USE = state("use", "Use mechanisms", Material.LEVER,
            RegionFlagCategory.PROTECTION, "Controls doors, buttons, levers, gates, and similar mechanisms.");
    public static final RegionFlag<FlagState> DAMAGE_ANIMALS = state("damage-animals", "Animal damage", Material.WHEAT,
            RegionFlagCategory.PROTECTION, "Controls damage dealt to passive animals.");
    public static final RegionFlag<FlagState> CHEST_ACCESS = state("chest-access", "Chest access", Material.CHEST,
            RegionFlagCategory.PROTECTION, "Controls access to block inventories.");
    public static final RegionFlag<FlagState> RIDE = state("ride", "Ride", Material.SADDLE,
            RegionFlagCategory.PROTECTION, "Controls riding vehicles and animals.");
    public static final RegionFlag<FlagState> PVP = state("pvp", "PvP", Material.DIAMOND_SWORD,
            RegionFlagCategory.PROTECTION, "Controls PLAYER -> PLAYER damage.");
    public static final RegionFlag<FlagState> SLEEP = state("sleep", "Sleep", Material.RED_BED,
            RegionFlagCategory.PROTECTION, "Controls using beds to sleep.");
    public static final RegionFlag<FlagState> RESPAWN_ANCHORS = state("respawn-anchors", "Respawn anchors",
            Material.RESPAWN_ANCHOR, RegionFlagCategory.PROTECTION, "Controls activating respawn anchors.");
    public static final RegionFlag<FlagState> TNT = state("tnt", "TNT", Material.TNT,
            RegionFlagCategory.PROTECTION, "Controls TNT detonation, damage, and block damage.");
    public static final RegionFlag<FlagState> VEHICLE_PLACE = state("vehicle-place", "Vehicle placing", Material.OAK_BOAT,
            RegionFlagCategory.PROTECTION, "Controls placing boats, minecarts, and other vehicles.");
    public static final RegionFlag<FlagState> VEHICLE_DESTROY = state("vehicle-destroy", "Vehicle destroying", Material.MINECART,
            RegionFlagCategory.PROTECTION, "Controls destroying vehicles.");
    public static final RegionFlag<FlagState> LIGHTER = state("lighter", "Lighter", Material.FLINT_AND_STEEL,
            RegionFlagCategory.PROTECTION, "Controls using flint and steel and fire charges.");
    public static final RegionFlag<FlagState> BLOCK_TRAMPLING = state("block-trampling", "Block trampling", Material.FARMLAND,
            RegionFlagCategory.PROTECTION, "Controls trampling farmland and eggs.");
    public static final RegionFlag<FlagState> FROSTED_ICE_FORM = state("frosted-ice-form", "Frost Walker",
            Material.FROSTED_ICE, RegionFlagCategory.PROTECTION, "Controls ice creation by Frost Walker.");
    public static final RegionFlag<FlagState> ITEM_FRAME_ROTATION = state("item-frame-rotation", "Item frame rotation",
            Material.ITEM_FRAME, RegionFlagCategory.PROTECTION, "Controls rotating items in item frames.");
    public static final RegionFlag<FlagState> FIREWORK_DAMAGE = state("firework-damage", "Firework damage",
            Material.FIREWORK_ROCKET, RegionFlagCategory.PROTECTION, "Controls damage dealt by fireworks.");
    public static final RegionFlag<FlagState> USE_ANVIL = state("use-anvil", "Use anvils", Material.ANVIL,
            RegionFlagCategory.PROTECTION, "Controls using anvils.");
    public static final RegionFlag<FlagState> USE_DRIPLEAF = state("use-dripleaf", "Big Dripleaf", Material.BIG_DRIPLEAF,
            RegionFlagCategory.PROTECTION, "Controls activating Big Dripleaf.");
    /**
     * The break and place lists share the raw Set value class with every other set flag, and their
     * Material element type is carried only by FlagType.MATERIAL_SET. BARRIER is reused as the
     * icon for other flags, so an icon does not identify a flag.
     */
    public static final RegionFlag<Set<Material>> BLOCK_BREAK_DENY = materialSet("block-break-deny",
            "Blocked blocks to break", Material.BARRIER, RegionFlagCategory.PROTECTION,
            "Blacklist of materials that cannot be broken.");
    public static final RegionFlag<Set<Material>> BLOCK_BREAK_ALLOW = materialSet("block-break-allow",
            "Allowed blocks to break", Material.EMERALD_BLOCK, RegionFlagCategory.PROTECTION,
            "Whitelist of materials that can be broken.");
    public static final RegionFlag<Set<Material>> BLOCK_PLACE_DENY = materialSet("block-place-deny",
            "Blocked blocks to place", Material.BARRIER, RegionFlagCategory.PROTECTION,
            "Blacklist of materials that cannot be placed.");
    public static final RegionFlag<Set<Material>> BLOCK_PLACE_ALLOW = materialSet("block-place-allow",
            "Allowed blocks to place", Material.EMERALD_BLOCK, RegionFlagCategory.PROTECTION,
            "Whitelist of materials that can be placed.");

    /**
     * The MOBS_FIRE_EXPLOSIONS group: every entry is a FlagState except DENY_SPAWN, which holds
     * entity types.
     */
    public static final RegionFlag<FlagState> CREEPER_EXPLOSION = state("creeper-explosion", "Creeper explosions",
            Material.CREEPER_HEAD, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls damage and block damage caused by creepers.");
    public static final RegionFlag<FlagState> ENDERDRAGON_BLOCK_DAMAGE = state("enderdragon-block-damage",
            "Ender Dragon block damage", Material.DRAGON_HEAD, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls block damage caused by the Ender Dragon.");
    public static final RegionFlag<FlagState> GHAST_FIREBALL = state("ghast-fireball", "Ghast fireballs",
            Material.FIRE_CHARGE, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls ghast fireballs and wither skull projectiles.");
    public static final RegionFlag<FlagState> OTHER_EXPLOSION = state("other-explosion", "Other explosions",
            Material.TNT_MINECART, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls other explosions.");
    public static final RegionFlag<FlagState> FIRE_SPREAD = state("fire-spread", "Fire spread", Material.FIRE,
            RegionFlagCategory.MOBS_FIRE_EXPLOSIONS, "Controls fire spread.");
    public static final RegionFlag<FlagState> ENDERMAN_GRIEF = state("enderman-grief", "Enderman grief",
            Material.END_STONE, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls Endermen picking up and placing blocks.");
    public static final RegionFlag<FlagState> SNOWMAN_TRAILS = state("snowman-trails", "Snow Golem trails",
            Material.SNOW, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls snow creation by Snow Golems.");
    public static final RegionFlag<FlagState> RAVAGER_GRIEF = state("ravager-grief", "Ravager grief",
            Material.RAVAGER_SPAWN_EGG, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls block damage caused by Ravagers.");
    public static final RegionFlag<FlagState> MOB_DAMAGE = state("mob-damage", "Mob damage", Material.ZOMBIE_HEAD,
            RegionFlagCategory.MOBS_FIRE_EXPLOSIONS, "Controls damage dealt to players by mobs.");
    public static final RegionFlag<FlagState> MOB_SPAWNING = state("mob-spawning", "Mob spawning", Material.SPAWNER,
            RegionFlagCategory.MOBS_FIRE_EXPLOSIONS, "Controls mob spawning.");
    /**
     * The only flag built by entitySet, and so the only ENTITY_TYPE_SET flag. It shares the
     * SPAWNER icon with MOB_SPAWNING.
     */
    public static final RegionFlag<Set<EntityType>> DENY_SPAWN = entitySet("deny-spawn",
            "Blocked mobs", Material.SPAWNER, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "EntityType list that cannot spawn in the region.");
    public static final RegionFlag<FlagState> ENTITY_PAINTING_DESTROY = state("entity-painting-destroy",
            "Painting destruction", Material.PAINTING, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls paintings destroyed by non-player entities.");
    public static final RegionFlag<FlagState> ENTITY_ITEM_FRAME_DESTROY = state("entity-item-frame-destroy",
            "Item frame destruction", Material.ITEM_FRAME, RegionFlagCategory.MOBS_FIRE_EXPLOSIONS,
            "Controls item frames destroyed by non-player entities.");
    public static final RegionFlag<FlagState> WITHER_DAMAGE = state("wither-damage", "Wither damage", Material.WITHER_SKELETON_SKULL,
            RegionFlagCategory.MOBS_FIRE_EXPLOSIONS, "Controls damage and block damage caused by the Wither.");
    public static final RegionFlag<FlagState> MOB_ENTRY = state("mob-entry", "Mob entry", Material.LEAD,
            RegionFlagCategory.MOBS_FIRE_EXPLOSIONS, "Controls LivingEntity entry for non-player entities.");

    /**
     * The NATURAL group: every flag in it is a FlagState. Several share icons within the group or
     * with flags elsewhere (LAVA_BUCKET, SNOW, ICE, FROSTED_ICE, GRASS_BLOCK, WHEAT, FARMLAND).
     */
    public static final RegionFlag<FlagState> LAVA_FIRE = state("lava-fire", "Lava fire", Material.LAVA_BUCKET,
            RegionFlagCategory.NATURAL, "Controls blocks being ignited by lava.");
    public static final RegionFlag<FlagState> LIGHTNING = state("lightning", "Lightning", Material.LIGHTNING_ROD,
            RegionFlagCategory.NATURAL, "Controls lightning strikes.");
    public static final RegionFlag<FlagState> WATER_FLOW = state("water-flow", "Water flow", Material.WATER_BUCKET,
            RegionFlagCategory.NATURAL, "Controls water flow.");
    public static final RegionFlag<FlagState> LAVA_FLOW = state("lava-flow", "Lava flow", Material.LAVA_BUCKET,
            RegionFlagCategory.NATURAL, "Controls lava flow.");
    public static final RegionFlag<FlagState> SNOW_FALL = state("snow-fall", "Snow fall", Material.SNOW,
            RegionFlagCategory.NATURAL, "Controls snow layer creation.");
    public static final RegionFlag<FlagState> SNOW_MELT = state("snow-melt", "Snow melt", Material.SNOWBALL,
            RegionFlagCategory.NATURAL, "Controls snow melting.");
    public static final RegionFlag<FlagState> ICE_FORM = state("ice-form", "Ice formation", Material.ICE,
            RegionFlagCategory.NATURAL, "Controls natural ice formation.");
    public static final RegionFlag<FlagState> ICE_MELT = state("ice-melt", "Ice melt", Material.ICE,
            RegionFlagCategory.NATURAL, "Controls regular ice melting.");
    public static final RegionFlag<FlagState> FROSTED_ICE_MELT = state("frosted-ice-melt", "Frosted Ice melt",
            Material.FROSTED_ICE, RegionFlagCategory.NATURAL, "Controls Frosted Ice melting.");
    public static final RegionFlag<FlagState> MUSHROOM_GROWTH = state("mushroom-growth", "Mushroom growth",
            Material.RED_MUSHROOM, RegionFlagCategory.NATURAL, "Controls mushroom growth.");
    public static final RegionFlag<FlagState> LEAF_DECAY = state("leaf-decay", "Leaf decay", Material.OAK_LEAVES,
            RegionFlagCategory.NATURAL, "Controls leaf decay.");
    public static final RegionFlag<FlagState> GRASS_GROWTH = state("grass-growth", "Grass growth", Material.GRASS_BLOCK,
            RegionFlagCategory.NATURAL, "Controls grass growth.");
    public static final RegionFlag<FlagState> MYCELIUM_SPREAD = state("mycelium-spread", "Mycelium spread",
            Material.MYCELIUM, RegionFlagCategory.NATURAL, "Controls mycelium spread.");
    public static final RegionFlag<FlagState> VINE_GROWTH = state("vine-growth", "Vine growth", Material.VINE,
            RegionFlagCategory.NATURAL, "Controls vines, kelp, and similar plant growth.");
    public static final RegionFlag<FlagState> ROCK_GROWTH = state("rock-growth", "Rock growth",
            Material.POINTED_DRIPSTONE, RegionFlagCategory.NATURAL, "Controls dripstone and similar formation growth.");
    public static final RegionFlag<FlagState> SCULK_GROWTH = state("sculk-growth", "Sculk growth", Material.SCULK,
            RegionFlagCategory.NATURAL, "Controls sculk spread.");
    public static final RegionFlag<FlagState> CROP_GROWTH = state("crop-growth", "Crop growth", Material.WHEAT,
            RegionFlagCategory.NATURAL, "Controls crop growth.");
    public static final RegionFlag<FlagState> SOIL_DRY = state("soil-dry", "Soil drying", Material.FARMLAND,
            RegionFlagCategory.NATURAL, "Controls farmland drying.");
    public static final RegionFlag<FlagState> CORAL_FADE = state("coral-fade", "Coral fading", Material.BRAIN_CORAL,
            RegionFlagCategory.NATURAL, "Controls coral fading.");
    public static final RegionFlag<FlagState> COPPER_FADE = state("copper-fade", "Copper oxidation",
            Material.COPPER_BLOCK, RegionFlagCategory.NATURAL, "Controls copper oxidation.");

    /**
     * The MOVEMENT group mixes more value types than any other: FlagState, Boolean, String,
     * Location and Integer.
     */
    public static final RegionFlag<FlagState> ENTRY = state("entry", "Entry", Material.IRON_DOOR, RegionFlagCategory.MOVEMENT,
            "Controls whether players can enter the region.");
    public static final RegionFlag<FlagState> EXIT = state("exit", "Exit", Material.OAK_DOOR, RegionFlagCategory.MOVEMENT,
            "Controls whether players can leave the region.");
    /**
     * A separate FlagState flag, not part of EXIT. How the two combine is decided wherever both
     * are read; this class only defines them.
     */
    public static final RegionFlag<FlagState> EXIT_VIA_TELEPORT = state("exit-via-teleport", "Exit via teleport",
            Material.ENDER_PEARL, RegionFlagCategory.MOVEMENT, "Allows leaving the region by teleport even when exit is DENY.");
    /**
     * A BOOLEAN flag, so its value type is Boolean rather than the three-valued FlagState of its
     * neighbours. NOTIFY_ENTER and NOTIFY_LEAVE below are built the same way.
     */
    public static final RegionFlag<Boolean> EXIT_OVERRIDE = bool("exit-override", "Forced exit", Material.NETHER_STAR,
            RegionFlagCategory.MOVEMENT, "TRUE always allows leaving the region.");
    /**
     * The entry and exit deny messages are STRING flags of their own, apart from the general
     * DENY_MESSAGE in the GAMEPLAY group.
     */
    public static final RegionFlag<String> ENTRY_DENY_MESSAGE = string("entry-deny-message", "Entry deny message",
            Material.PAPER, RegionFlagCategory.MOVEMENT, "Message shown when entry is blocked.");
    public static final RegionFlag<String> EXIT_DENY_MESSAGE = string("exit-deny-message", "Exit deny message",
            Material.PAPER, RegionFlagCategory.MOVEMENT, "Message shown when exit is blocked.");
    public static final RegionFlag<Boolean> NOTIFY_ENTER = bool("notify-enter", "Notify entry", Material.BELL,
            RegionFlagCategory.MOVEMENT, "Notifies administrators when a player enters the region.");
    public static final RegionFlag<Boolean> NOTIFY_LEAVE = bool("notify-leave", "Notify leave", Material.BELL,
            RegionFlagCategory.MOVEMENT, "Notifies administrators when a player leaves the region.");
    public static final RegionFlag<String> GREETING = string("greeting", "Greeting", Material.WRITABLE_BOOK,
            RegionFlagCategory.MOVEMENT, "Chat message sent when entering.");
    /**
     * In Java source, \\n is an escape for a backslash followed by n. The stored description
     * therefore shows those two characters rather than a line break.
     */
    public static final RegionFlag<String> GREETING_TITLE = string("greeting-title", "Greeting title", Material.NAME_TAG,
            RegionFlagCategory.MOVEMENT, "Title sent on entry, separated with \\n.");
    public static final RegionFlag<String> FAREWELL = string("farewell", "Farewell", Material.BOOK,
            RegionFlagCategory.MOVEMENT, "Chat message sent when leaving.");
    public static final RegionFlag<String> FAREWELL_TITLE = string("farewell-title", "Farewell title", Material.NAME_TAG,
            RegionFlagCategory.MOVEMENT, "Title sent on exit, separated with \\n.");
    public static final RegionFlag<FlagState> ENDERPEARL = state("enderpearl", "Ender Pearl", Material.ENDER_PEARL,
            RegionFlagCategory.MOVEMENT, "Controls Ender Pearl teleportation.");
    public static final RegionFlag<FlagState> CHORUS_FRUIT_TELEPORT = state("chorus-fruit-teleport", "Chorus Fruit",
            Material.CHORUS_FRUIT, RegionFlagCategory.MOVEMENT, "Controls Chorus Fruit teleportation.");
    /**
     * TELEPORT and SPAWN are the only LOCATION flags; their value class is Bukkit's Location.
     */
    public static final RegionFlag<Location> TELEPORT = location("teleport", "Region teleport", Material.ENDER_EYE,
            RegionFlagCategory.MOVEMENT, "Region teleport location.");
    public static final RegionFlag<Location> SPAWN = location("spawn", "Region spawn", Material.RESPAWN_ANCHOR,
            RegionFlagCategory.MOVEMENT, "Respawn point tied to the region.");
    public static final RegionFlag<String> TELEPORT_MESSAGE = string("teleport-message", "Teleport message", Material.PAPER,
            RegionFlagCategory.MOVEMENT, "Message sent when teleporting to the region.");
    /**
     * An INTEGER flag with no bound attached here, so a zero or negative limit is not rejected
     * when the flag is defined.
     */
    public static final RegionFlag<Integer> PLAYER_COUNT_LIMIT = integer("player-count-limit", "Player limit",
            Material.PLAYER_HEAD, RegionFlagCategory.MOVEMENT, "Maximum number of players in the region.");
    public static final RegionFlag<String> PLAYER_COUNT_LIMIT_MESSAGE = string("player-count-limit-message",
            "Player limit message", Material.PAPER, RegionFlagCategory.MOVEMENT,
            "Message shown when the player limit is reached.");

    /**
     * The GAMEPLAY group, which holds flags of every factory type except LOCATION and
     * ENTITY_TYPE_SET.
     */
    public static final RegionFlag<FlagState> ITEM_PICKUP = state("item-pickup", "Item pickup", Material.HOPPER,
            RegionFlagCategory.GAMEPLAY, "Controls item pickup.");
    public static final RegionFlag<FlagState> ITEM_DROP = state("item-drop", "Item drop", Material.DROPPER,
            RegionFlagCategory.GAMEPLAY, "Controls item dropping.");
    public static final RegionFlag<FlagState> EXP_DROPS = state("exp-drops", "Experience drops", Material.EXPERIENCE_BOTTLE,
            RegionFlagCategory.GAMEPLAY, "Controls experience drop creation.");
    public static final RegionFlag<String> DENY_MESSAGE = string("deny-message", "Deny message", Material.PAPER,
            RegionFlagCategory.GAMEPLAY, "Default message for blocked actions.");
    /**
     * A plain STATE flag. The inverted sense, where ALLOW protects rather than permits, lives only
     * in its description text; PASSTHROUGH and DISABLE_COLLISION are defined the same way.
     */
    public static final RegionFlag<FlagState> INVINCIBLE = state("invincible", "Invincible", Material.TOTEM_OF_UNDYING,
            RegionFlagCategory.GAMEPLAY, "ALLOW prevents players from taking damage.");
    public static final RegionFlag<FlagState> FALL_DAMAGE = state("fall-damage", "Fall damage", Material.FEATHER,
            RegionFlagCategory.GAMEPLAY, "Controls fall damage.");
    /**
     * The only GAMEMODE flag; its value class is Bukkit's GameMode enum.
     */
    public static final RegionFlag<GameMode> GAME_MODE = gameMode("game-mode", "Game mode", Material.COMMAND_BLOCK,
            RegionFlagCategory.GAMEPLAY, "Forces a GameMode inside the region.");
    /**
     * Declared as a STRING flag, so its value is not checked as a number or time when the flag is
     * defined.
     */
    public static final RegionFlag<String> TIME_LOCK = string("time-lock", "Time lock", Material.CLOCK,
            RegionFlagCategory.GAMEPLAY, "Sets the player's visible time.");
    /**
     * The only WEATHER flag, with RegionWeather as its value class.
     */
    public static final RegionFlag<RegionWeather> WEATHER_LOCK = weather("weather-lock", "Weather lock",
            Material.WATER_BUCKET, RegionFlagCategory.GAMEPLAY, "Sets the player's visible weather.");
    public static final RegionFlag<FlagState> NATURAL_HEALTH_REGEN = state("natural-health-regen",
            "Natural health regeneration", Material.GOLDEN_APPLE, RegionFlagCategory.GAMEPLAY,
            "Controls natural health regeneration.");
    public static final RegionFlag<FlagState> NATURAL_HUNGER_DRAIN = state("natural-hunger-drain",
            "Natural hunger drain", Material.COOKED_BEEF, RegionFlagCategory.GAMEPLAY,
            "Controls natural hunger drain.");
    /**
     * The heal delay and amount are INTEGER, the two heal health bounds below are DOUBLE, and all
     * four feed flags are INTEGER. A reader of these values needs the matching boxed type for each
     * one.
     */
    public static final RegionFlag<Integer> HEAL_DELAY = integer("heal-delay", "Heal delay",
            Material.REDSTONE_TORCH, RegionFlagCategory.GAMEPLAY, "Seconds between health changes.");
    public static final RegionFlag<Integer> HEAL_AMOUNT = integer("heal-amount", "Heal amount",
            Material.POTION, RegionFlagCategory.GAMEPLAY, "Health value in half-hearts.");
    public static final RegionFlag<Double> HEAL_MIN_HEALTH = doubleFlag("heal-min-health", "Minimum heal health",
            Material.RED_DYE, RegionFlagCategory.GAMEPLAY, "Minimum health for negative healing.");
    public static final RegionFlag<Double> HEAL_MAX_HEALTH = doubleFlag("heal-max-health", "Maximum heal health",
            Material.LIME_DYE, RegionFlagCategory.GAMEPLAY, "Maximum health for positive healing.");
    public static final RegionFlag<Integer> FEED_DELAY = integer("feed-delay", "Feed delay",
            Material.REDSTONE_TORCH, RegionFlagCategory.GAMEPLAY, "Seconds between hunger changes.");
    public static final RegionFlag<Integer> FEED_AMOUNT = integer("feed-amount", "Feed amount",
            Material.BREAD, RegionFlagCategory.GAMEPLAY, "Food points added or removed.");
    public static final RegionFlag<Integer> FEED_MIN_HUNGER = integer("feed-min-hunger", "Minimum hunger",
            Material.ROTTEN_FLESH, RegionFlagCategory.GAMEPLAY, "Minimum hunger level.");
    public static final RegionFlag<Integer> FEED_MAX_HUNGER = integer("feed-max-hunger", "Maximum hunger",
            Material.COOKED_BEEF, RegionFlagCategory.GAMEPLAY, "Maximum hunger level.");
    /**
     * BLOCKED_CMDS and ALLOWED_CMDS are both STRING_SET flags with the raw Set value class. This
     * class defines no rule for how the two interact.
     */
    public static final RegionFlag<Set<String>> BLOCKED_CMDS = stringSet("blocked-cmds", "Blocked commands",
            Material.COMMAND_BLOCK, RegionFlagCategory.GAMEPLAY, "Commands blocked in the region.");
    public static final RegionFlag<Set<String>> ALLOWED_CMDS = stringSet("allowed-cmds", "Allowed commands",
            Material.CHAIN_COMMAND_BLOCK, RegionFlagCategory.GAMEPLAY, "Command whitelist in the region.");
    /**
     * DISABLE_COMPLETELY and DISABLE_THROW are MATERIAL_SET flags in GAMEPLAY, separate from the
     * block break and place lists in PROTECTION.
     */
    public static final RegionFlag<Set<Material>> DISABLE_COMPLETELY = materialSet("disable-completely",
            "Completely disabled items", Material.BARRIER, RegionFlagCategory.GAMEPLAY,
            "Materials that cannot be actively used.");
    public static final RegionFlag<Set<Material>> DISABLE_THROW = materialSet("disable-throw",
            "Thrown item blocklist", Material.SNOWBALL, RegionFlagCategory.GAMEPLAY,
            "Materials that cannot be thrown or launched as manual projectiles.");
    public static final RegionFlag<FlagState> VILLAGER_TRADE = state("villager-trade", "Villager trading",
            Material.EMERALD, RegionFlagCategory.GAMEPLAY,
            "Controls trading with Villagers and Wandering Traders.");
    public static final RegionFlag<FlagState> DISABLE_COLLISION = state("disable-collision", "Disable collision",
            Material.SLIME_BLOCK, RegionFlagCategory.GAMEPLAY,
            "ALLOW disables entity collision in the region.");
    /**
     * PERMIT_WORKBENCHES and INVENTORY_CRAFT share the CRAFTING_TABLE icon but have distinct ids.
     */
    public static final RegionFlag<FlagState> PERMIT_WORKBENCHES = state("permit-workbenches", "Workbench crafting",
            Material.CRAFTING_TABLE, RegionFlagCategory.GAMEPLAY, "Controls using crafting tables.");
    public static final RegionFlag<FlagState> INVENTORY_CRAFT = state("inventory-craft", "Inventory crafting",
            Material.CRAFTING_TABLE, RegionFlagCategory.GAMEPLAY,
            "Controls 2x2 crafting in player inventories.");

    /**
     * The MISCELLANEOUS group is the last. POTION_SPLASH is the final flag field, and the static
     * block must stay after all of them.
     */
    public static final RegionFlag<FlagState> PISTONS = state("pistons", "Pistons", Material.PISTON,
            RegionFlagCategory.MISCELLANEOUS, "Controls piston activity.");
    public static final RegionFlag<FlagState> SEND_CHAT = state("send-chat", "Send chat", Material.WRITABLE_BOOK,
            RegionFlagCategory.MISCELLANEOUS, "Controls whether players can send chat messages.");
    public static final RegionFlag<FlagState> RECEIVE_CHAT = state("receive-chat", "Receive chat", Material.BOOK,
            RegionFlagCategory.MISCELLANEOUS, "Controls whether players can receive chat messages.");
    public static final RegionFlag<FlagState> POTION_SPLASH = state("potion-splash", "Splash potion", Material.SPLASH_POTION,
            RegionFlagCategory.MISCELLANEOUS, "Controls splash potion effects.");

    static {
        // Java runs static field initializers and static blocks in source order, so this call sees
        // every flag above already built. Moved above the declarations, field.get(null) would
        // return null for flags not yet assigned. An exception thrown here surfaces as
        // ExceptionInInitializerError, and later uses of the class then fail with
        // NoClassDefFoundError.
        registerAll();
    }

    /**
     * Private so that no instance can be made; all access goes through the static fields.
     */
    private RegionFlags() {
    }

    // Calling this loads the class, whose static initializer registers every flag.
    public static void ensureRegistered() {
    }

    /**
     * Registers by reflection instead of a hand-kept list, so declaring another RegionFlag field
     * in this class is enough for it to be registered.
     */
    private static void registerAll() {
        // getDeclaredFields returns this class's own fields, private and static included, and the
        // JDK promises no order. Registration order may therefore differ from source order.
        for (Field field : RegionFlags.class.getDeclaredFields()) {
            // Tests the declared field type, which for every constant here is the erased
            // RegionFlag, so flags of any value type pass. A field of another type would be
            // skipped.
            if (!RegionFlag.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                // A null target reads a static field; a non-static RegionFlag field would make
                // Field.get throw NullPointerException. The cast is needed because Field.get
                // returns Object.
                RegionFlagRegistry.register((RegionFlag<?>) field.get(null));
            } catch (IllegalAccessException exception) {
                // Field.get declares the checked IllegalAccessException. It is rethrown unchecked
                // with the field name attached, so a failure points at the flag that caused it.
                throw new IllegalStateException("Could not register region flag: " + field.getName(), exception);
            }
        }
    }

    /**
     * Builds a FlagType.STATE flag with FlagState as its value class; most constants in this class
     * come from this factory.
     */
    private static RegionFlag<FlagState> state(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.STATE, FlagState.class, name, icon, category, description);
    }

    /**
     * Each small factory fixes one FlagType and its matching value class, so a call site cannot
     * pair, for example, FlagType.INTEGER with String.class.
     */
    private static RegionFlag<String> string(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.STRING, String.class, name, icon, category, description);
    }

    private static RegionFlag<Integer> integer(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.INTEGER, Integer.class, name, icon, category, description);
    }

    /**
     * Named doubleFlag because double is a Java keyword and cannot be a method name; it builds a
     * DOUBLE flag valued as Double.
     */
    private static RegionFlag<Double> doubleFlag(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.DOUBLE, Double.class, name, icon, category, description);
    }

    private static RegionFlag<Boolean> bool(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.BOOLEAN, Boolean.class, name, icon, category, description);
    }

    private static RegionFlag<Location> location(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.LOCATION, Location.class, name, icon, category, description);
    }

    private static RegionFlag<GameMode> gameMode(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.GAMEMODE, GameMode.class, name, icon, category, description);
    }

    private static RegionFlag<RegionWeather> weather(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.WEATHER, RegionWeather.class, name, icon, category, description);
    }

    /**
     * The three set factories differ only in the FlagType they pass. Each passes setClass(), whose
     * T is inferred from the return type, for example Class<Set<String>> here.
     */
    private static RegionFlag<Set<String>> stringSet(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.STRING_SET, setClass(), name, icon, category, description);
    }

    private static RegionFlag<Set<EntityType>> entitySet(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.ENTITY_TYPE_SET, setClass(), name, icon, category, description);
    }

    private static RegionFlag<Set<Material>> materialSet(String id, String name, Material icon, RegionFlagCategory category, String description) {
        return flag(id, FlagType.MATERIAL_SET, setClass(), name, icon, category, description);
    }

    /**
     * Every factory above funnels through here. The description becomes a one-element list, so
     * each flag's metadata holds exactly one description line.
     */
    private static <T> RegionFlag<T> flag(String id, FlagType type, Class<T> valueType, String name,
            Material icon, RegionFlagCategory category, String description) {
        // SimpleRegionFlag takes the id, type and value class directly, and the display fields go
        // into RegionFlagMeta. List.of throws NullPointerException on a null element, so a null
        // description fails here during class initialization.
        return new SimpleRegionFlag<>(id, type, valueType,
                new RegionFlagMeta(name, List.of(description), icon, category));
    }

    /**
     * The cast is unchecked because Set.class is a Class of the raw Set. Generics erase element
     * types, so no distinct Class object exists for Set<String> or Set<Material>.
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> setClass() {
        // Returns the same Set.class for every T, so the value classes of all set flags compare
        // equal; only their FlagType tells the element types apart.
        return (Class<T>) Set.class;
    }
}
