/*
 * Checks that the zone listeners cancel, empty or filter combat, health, hunger, potion, explosion
 * and fire events by the flags of the region an event falls in. Each test starts the plugin with
 * CONFIG, whose arena denies these flags and whose safe region grants invincibility, then fires
 * events through server.callEvent and asserts on the outcome. Bob is placed in the arena before
 * every test, and each test must end with an empty error list.
 */
package pl.elrador.duckyzones.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockIgniteEvent.IgniteCause;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.elrador.duckyzones.PluginTestBase;
import standin.StandInPlayer;

class RegionCombatExplosionTest extends PluginTestBase {

    // arena x/z 10..29 denies; safe 40..49 is invincible.
    private static final String CONFIG = """
            zones:
              arena: {world: world, corner1: "10,0,10", corner2: "29,100,29", flags: {pvp: deny, mob-damage: deny,
                firework-damage: deny, fall-damage: deny, natural-health-regen: deny, natural-hunger-drain: deny,
                potion-splash: deny, tnt: deny, creeper-explosion: deny, other-explosion: deny, fire-spread: deny,
                lava-fire: deny}}
              safe: {world: world, corner1: "40,0,40", corner2: "49,100,49", flags: {invincible: allow}}
            """;

    private StandInPlayer alice;
    private StandInPlayer bob;

    /**
     * Bob stands at 15,64,15, inside the arena, so flags checked at his place read as denied;
     * Alice's place is not set here.
     */
    @BeforeEach
    void join() throws Exception {
        start(CONFIG);
        alice = server.join("Alice");
        bob = server.join("Bob");
        bob.setOp(true);
        bob.teleport(at(15, 64, 15));
    }

    /**
     * An empty error list is required after every test, so a recorded error fails it even when all
     * assertions passed.
     */
    @AfterEach
    void noHandlerFailed() {
        assertEquals(List.of(), server.getErrors());
    }

    @Test
    void combatFollowsPvpMobAndFireworkFlags() {
        // PvP: read at the victim's place, the attacker is told.
        assertTrue(hit(alice, bob));
        // The refusal goes to Alice, the attacker, not to Bob, the victim.
        assertEquals(List.of("\u00a7cYou cannot do that here."), alice.getMessages());
        // The arrow is spawned at 0, outside every region. The cancel at Bob shows that the
        // victim's place decides, and that the shooter makes it a PvP hit.
        Projectile arrow = (Projectile) spawn(0, EntityType.ARROW);
        arrow.setShooter(alice);
        assertTrue(hit(arrow, bob));
        // Same pvp flag, reversed roles: the arena's deny does not reach Alice, so the hit goes
        // through.
        assertFalse(hit(bob, alice));
        // A zombie spawned outside any region still cannot hurt Bob, because mob-damage is read
        // where he stands.
        assertTrue(hit(spawn(0, EntityType.ZOMBIE), bob));
        assertTrue(hit(spawn(15, EntityType.FIREWORK_ROCKET), spawn(15, EntityType.COW)));
        // A shooterless arrow is neither PvP nor an explosion, though other-explosion is denied.
        assertFalse(hit(spawn(15, EntityType.ARROW), bob));
    }

    @Test
    void fallInvincibilityRegenHungerAndPotionsFollowTheirFlags() {
        // The arena denies fall damage only. Fire has no flag there, so it passes.
        assertTrue(cancelled(new EntityDamageEvent(bob, DamageCause.FALL)));
        assertFalse(cancelled(new EntityDamageEvent(bob, DamageCause.FIRE)));
        alice.setOp(true);
        alice.teleport(at(45, 64, 45));
        // In safe, invincible cancels damage of a cause the arena lets through.
        assertTrue(cancelled(new EntityDamageEvent(alice, DamageCause.FIRE)));
        // SATIATED regen is the natural kind the flag covers; MAGIC regen is not.
        assertTrue(cancelled(new EntityRegainHealthEvent(bob, RegainReason.SATIATED)));
        assertFalse(cancelled(new EntityRegainHealthEvent(bob, RegainReason.MAGIC)));
        bob.setFoodLevel(10);
        // Food 10 to 9 is drain and is refused; 10 to 12 is a gain and passes.
        assertTrue(cancelled(new FoodLevelChangeEvent(bob, 9)));
        assertFalse(cancelled(new FoodLevelChangeEvent(bob, 12)));
        // A splash spares those where it is denied; a cloud inside a denying region does nothing.
        List<LivingEntity> both = List.of(bob, alice);
        ThrownPotion potion = (ThrownPotion) spawn(30, EntityType.POTION);
        // The potion lands at 30, outside the arena. Bob, in the arena, is dropped from the
        // affected list, and Alice, in safe, stays.
        assertEquals(List.of(alice), server.callEvent(new PotionSplashEvent(potion, both)).getAffectedEntities());
        assertEquals(List.of(alice), server.callEvent(new AreaEffectCloudApplyEvent(cloud(0), both)).getAffectedEntities());
        // A cloud at 15 sits in the arena, so it affects no one, including Alice outside it.
        assertEquals(List.of(), server.callEvent(new AreaEffectCloudApplyEvent(cloud(15), both)).getAffectedEntities());
    }

    @Test
    void explosionsAndFireFollowTheirFlags() {
        assertTrue(cancelled(new TNTPrimeEvent(block(15, Material.TNT))));
        assertTrue(cancelled(new ExplosionPrimeEvent(spawn(15, EntityType.CREEPER))));
        List<Block> blocks = List.of(block(15, Material.STONE), block(16, Material.DIRT));
        EntityExplodeEvent tnt = server.callEvent(new EntityExplodeEvent(spawn(15, EntityType.TNT), at(15, 64, 15), blocks));
        // Denied TNT both cancels the explosion and clears its block list.
        assertTrue(tnt.isCancelled() && tnt.blockList().isEmpty());
        // A bed explosion is a block explosion under other-explosion; only its emptied block list
        // is checked.
        assertTrue(server.callEvent(new BlockExplodeEvent(block(15, Material.RED_BED), blocks)).blockList().isEmpty());
        // TNT spawned at 0 still may not hurt Bob, since its damage is judged at the victim in the
        // arena.
        assertTrue(hit(spawn(0, EntityType.TNT), bob));
        BlockState fire = block(0, Material.SOUL_FIRE).getState();
        // Soul fire at 0 spreading into an arena block counts as fire spread there.
        assertTrue(cancelled(new BlockSpreadEvent(block(15, Material.AIR), fire)));
        assertTrue(cancelled(new BlockIgniteEvent(block(15, Material.OAK_LOG), IgniteCause.LAVA)));
        assertTrue(cancelled(new BlockIgniteEvent(block(15, Material.OAK_LOG), IgniteCause.SPREAD)));
        // Flint and steel is neither lava nor spread, so no flag applies.
        assertFalse(cancelled(new BlockIgniteEvent(block(15, Material.OAK_LOG), IgniteCause.FLINT_AND_STEEL)));
        assertTrue(cancelled(new BlockBurnEvent(block(15, Material.OAK_LOG))));
    }

    /**
     * Every hit uses ENTITY_ATTACK, so arrow, firework and TNT hits are told apart by the damager
     * entity, not by the cause.
     */
    private boolean hit(Entity damager, Entity victim) {
        return cancelled(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK));
    }

    private AreaEffectCloud cloud(int xz) {
        return (AreaEffectCloud) spawn(xz, EntityType.AREA_EFFECT_CLOUD);
    }
}
