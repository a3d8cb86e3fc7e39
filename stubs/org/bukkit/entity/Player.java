// Stand-in for the Bukkit API's Player (the host provides the real one): an online player with
// the permission nodes given to them, an inventory and a world. What they receive is printed.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
    private final String name;
    private final PrintStream out;
    private final Set<String> nodes = new HashSet<String>();
    private final Inventory inventory = new Inventory();
    private World world;
    private boolean op;

    public Player(String name, World world, PrintStream out) {
        this.name = name;
        this.world = world;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        nodes.add(node);
    }

    /** Whether the node was given to this player. */
    public boolean isPermissionSet(String node) {
        return nodes.contains(node);
    }

    /** A node given to the player, or any node for an operator, as the server does for undeclared nodes. */
    public boolean hasPermission(String node) {
        return isPermissionSet(node) || op;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public Location getLocation() {
        return new Location();
    }

    public void sendMessage(String message) {
        out.println("[to " + name + "] " + message);
    }

    @Override
    public String toString() {
        return name;
    }
}
