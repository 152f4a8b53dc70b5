// Stand-in for the server API's Sound: a few sounds a zone's entry-deny-sound can name (looked up with valueOf).
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND,
    BLOCK_NOTE_BLOCK_BASS,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK
}
