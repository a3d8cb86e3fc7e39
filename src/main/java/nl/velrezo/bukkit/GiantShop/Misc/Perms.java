/*
 * Checks whether a player holds a permission node by routing the check to the engine named at
 * construction: player.hasPermission, plugin.perm or plugin.pex.
 */
package nl.velrezo.bukkit.GiantShop.Misc;

import nl.velrezo.bukkit.GiantShop.GiantShop;

import org.bukkit.entity.Player;

public class Perms {
	private GiantShop plugin;
	public String permEngine = null;
	
	public Perms(GiantShop plugin, String Engine) {
		this.plugin = plugin;
		permEngine = Engine;
	}
	
	public boolean has(Player player, String perm) {
		// OPs have all perms when opHasPerms is set
		if (GiantShop.settings.getBoolean("opHasPerms") && player.isOp()) return true;

		// permEngine must be non-null here. The engine name is matched case-sensitively, so any
		// other name fails every check that the OP rule did not pass.
		if (permEngine.equals("SuperPerms")) {
			if (player.hasPermission(perm)) {
				return true;
			} else {
				return false;
			}
		} else if (permEngine.equals("Permissions")) {
			if (plugin.perm.has(player, perm)) {
				return true;
			} else {
				return false;
			}
		} else if (permEngine.equals("PEX")) {
			if (plugin.pex.has(player, perm)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

}
