// Stand-in for the server API's PotionSplashEvent: a thrown potion about to affect entities.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

public class PotionSplashEvent extends EntityEvent {
    // Handlers drop entities to spare them, so the collection is a mutable copy.
    private final Collection<LivingEntity> affectedEntities;

    public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affectedEntities) {
        super(potion);
        this.affectedEntities = new ArrayList<>(affectedEntities);
    }

    public Collection<LivingEntity> getAffectedEntities() {
        return affectedEntities;
    }
}
