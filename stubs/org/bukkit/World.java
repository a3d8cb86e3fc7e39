// Stand-in for the Bukkit API's World (the host provides the real one): a named world that prints
// what is dropped in it.
package org.bukkit;

import java.io.PrintStream;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final PrintStream out;

    public World(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void dropItem(Location location, ItemStack item) {
        out.println("[world " + name + "] dropped " + item);
    }
}
