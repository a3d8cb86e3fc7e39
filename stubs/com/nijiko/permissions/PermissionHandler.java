// Stand-in for the Permissions plug-in's PermissionHandler (not served by any registry here): it
// answers from the nodes given to the player.
package com.nijiko.permissions;

import org.bukkit.entity.Player;

public class PermissionHandler {
    public boolean has(Player player, String node) {
        return player.isPermissionSet(node);
    }
}
