// Stand-in for the server API's EntityBlockFormEvent: an entity (snow golem, frost walker) forming a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public class EntityBlockFormEvent extends BlockFormEvent {
    private final Entity entity;

    public EntityBlockFormEvent(Entity entity, Block block, BlockState newState) {
        super(block, newState);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
