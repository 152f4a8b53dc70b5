// Stand-in for the server API's EntityType: the kinds of entity the plugin names or a run spawns.
package org.bukkit.entity;

public enum EntityType {
    AREA_EFFECT_CLOUD(AreaEffectCloud.class),
    ARROW(Arrow.class),
    CHICKEN(Animals.class),
    COW(Animals.class),
    CREEPER(Creeper.class),
    EGG(Egg.class),
    ENDERMAN(Enderman.class),
    ENDER_DRAGON(EnderDragon.class),
    ENDER_PEARL(EnderPearl.class),
    EXPERIENCE_BOTTLE(ThrownExpBottle.class),
    FIREBALL(Fireball.class),
    FIREWORK_ROCKET(Firework.class),
    ITEM(Item.class),
    ITEM_FRAME(ItemFrame.class),
    LIGHTNING_BOLT(LightningStrike.class),
    MINECART(Vehicle.class),
    PAINTING(Painting.class),
    PIG(Animals.class),
    PLAYER(Player.class, false),
    POTION(ThrownPotion.class),
    RAVAGER(Ravager.class),
    SHEEP(Animals.class),
    /**
     * Skeletons and zombies map to LivingEntity, farm animals to Animals; Bukkit names each mob's
     * own interface.
     */
    SKELETON(LivingEntity.class),
    SNOWBALL(Snowball.class),
    SNOW_GOLEM(Snowman.class),
    TNT(TNTPrimed.class),
    TRIDENT(Trident.class),
    VILLAGER(Villager.class),
    WANDERING_TRADER(WanderingTrader.class),
    WIND_CHARGE(WindCharge.class),
    WITHER(Wither.class),
    WITHER_SKELETON(LivingEntity.class),
    WITHER_SKULL(WitherSkull.class),
    ZOMBIE(LivingEntity.class);

    // The most specific stand-in interface for this kind; the host builds its entities over it.
    private final Class<? extends Entity> entityClass;
    private final boolean spawnable;

    EntityType(Class<? extends Entity> entityClass) {
        this(entityClass, true);
    }

    EntityType(Class<? extends Entity> entityClass, boolean spawnable) {
        this.entityClass = entityClass;
        this.spawnable = spawnable;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    // Players join; they are never spawned.
    public boolean isSpawnable() {
        return spawnable;
    }

    public boolean isAlive() {
        return LivingEntity.class.isAssignableFrom(entityClass);
    }
}
