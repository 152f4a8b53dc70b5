// Stand-in for the server API's PotionEffectType: the kinds of potion effect, one instance each, looked up by name.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();

    /**
     * Only these 28 types exist here; the server has more, such as CONDUIT_POWER, DOLPHINS_GRACE
     * and DARKNESS, for which getByName gives null in this stub.
     */
    public static final PotionEffectType SPEED = register("SPEED");
    public static final PotionEffectType SLOWNESS = register("SLOWNESS");
    public static final PotionEffectType HASTE = register("HASTE");
    public static final PotionEffectType MINING_FATIGUE = register("MINING_FATIGUE");
    public static final PotionEffectType STRENGTH = register("STRENGTH");
    public static final PotionEffectType INSTANT_HEALTH = register("INSTANT_HEALTH");
    public static final PotionEffectType INSTANT_DAMAGE = register("INSTANT_DAMAGE");
    public static final PotionEffectType JUMP_BOOST = register("JUMP_BOOST");
    public static final PotionEffectType NAUSEA = register("NAUSEA");
    public static final PotionEffectType REGENERATION = register("REGENERATION");
    public static final PotionEffectType RESISTANCE = register("RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = register("FIRE_RESISTANCE");
    public static final PotionEffectType WATER_BREATHING = register("WATER_BREATHING");
    public static final PotionEffectType INVISIBILITY = register("INVISIBILITY");
    public static final PotionEffectType BLINDNESS = register("BLINDNESS");
    public static final PotionEffectType NIGHT_VISION = register("NIGHT_VISION");
    public static final PotionEffectType HUNGER = register("HUNGER");
    public static final PotionEffectType WEAKNESS = register("WEAKNESS");
    public static final PotionEffectType POISON = register("POISON");
    public static final PotionEffectType WITHER = register("WITHER");
    public static final PotionEffectType HEALTH_BOOST = register("HEALTH_BOOST");
    public static final PotionEffectType ABSORPTION = register("ABSORPTION");
    public static final PotionEffectType SATURATION = register("SATURATION");
    public static final PotionEffectType GLOWING = register("GLOWING");
    public static final PotionEffectType LEVITATION = register("LEVITATION");
    public static final PotionEffectType LUCK = register("LUCK");
    public static final PotionEffectType UNLUCK = register("UNLUCK");
    public static final PotionEffectType SLOW_FALLING = register("SLOW_FALLING");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    private static PotionEffectType register(String name) {
        PotionEffectType type = new PotionEffectType(name);
        BY_NAME.put(name, type);
        return type;
    }

    // Ignores case, as zone configs are hand-written; null when no type has that name.
    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name.toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
