// Stand-in for the server API's AreaEffectCloudApplyEvent: a lingering cloud about to affect entities.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.LivingEntity;

/**
 * Not Cancellable here, unlike Bukkit's.
 */
public class AreaEffectCloudApplyEvent extends EntityEvent {
    // Handlers drop entities to spare them, so the list is a mutable copy.
    private final List<LivingEntity> affectedEntities;

    public AreaEffectCloudApplyEvent(AreaEffectCloud cloud, List<LivingEntity> affectedEntities) {
        super(cloud);
        this.affectedEntities = new ArrayList<>(affectedEntities);
    }

    @Override
    public AreaEffectCloud getEntity() {
        return (AreaEffectCloud) super.getEntity();
    }

    public List<LivingEntity> getAffectedEntities() {
        return affectedEntities;
    }
}
