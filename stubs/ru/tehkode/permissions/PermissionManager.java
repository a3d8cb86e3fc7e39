// Stand-in for the PermissionsEx plug-in's PermissionManager (not served by any registry here):
// it answers from the nodes given to the player.
package ru.tehkode.permissions;

import org.bukkit.entity.Player;

public class PermissionManager {
    public boolean has(Player player, String node) {
        return player.isPermissionSet(node);
    }
}
