// Stand-in for the Bukkit API's PluginManager (the host provides the real one).
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }
}
