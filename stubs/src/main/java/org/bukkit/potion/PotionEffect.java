// Stand-in for the server API's PotionEffect: one effect of a type at an amplifier for a duration in ticks.
package org.bukkit.potion;

import java.util.Objects;

public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        // Has no null check on the type, unlike the server's constructor, which rejects a null
        // type.
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
    }

    public PotionEffectType getType() {
        return type;
    }

    // 0 is level I.
    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PotionEffect other && type == other.type && duration == other.duration
                && amplifier == other.amplifier && ambient == other.ambient && particles == other.particles;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, duration, amplifier, ambient, particles);
    }

    @Override
    public String toString() {
        return type + " " + amplifier + " for " + duration;
    }
}
