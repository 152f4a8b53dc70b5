// Stand-in for the server API's PotionSplashEvent: a thrown potion about to affect entities.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

public class PotionSplashEvent extends EntityEvent {
    // Each entity reached, with the strength the potion hits it at; full strength to begin with.
    private final Map<LivingEntity, Double> intensities = new LinkedHashMap<>();

    public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affectedEntities) {
        super(potion);
        affectedEntities.forEach(entity -> intensities.put(entity, 1.0));
    }

    // A fresh copy on each call: handlers spare an entity through setIntensity, not by removing it.
    public Collection<LivingEntity> getAffectedEntities() {
        return new ArrayList<>(intensities.keySet());
    }

    // An intensity of 0 or less takes the entity out of the splash.
    public void setIntensity(LivingEntity entity, double intensity) {
        if (intensity <= 0) {
            intensities.remove(entity);
        } else {
            // Kept as given; Bukkit caps intensity at 1.0.
            intensities.put(entity, intensity);
        }
    }
}
