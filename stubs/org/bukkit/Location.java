// Stand-in for the Bukkit API's Location (the host provides the real one): the type only.
package org.bukkit;

public class Location {
}
