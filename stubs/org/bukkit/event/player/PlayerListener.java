// Stand-in for the Bukkit API's PlayerListener (the host provides the real one): the type only.
package org.bukkit.event.player;

public class PlayerListener {
}
