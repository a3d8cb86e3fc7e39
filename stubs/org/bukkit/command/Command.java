// Stand-in for the Bukkit API's Command (the host provides the real one): the type only.
package org.bukkit.command;

public class Command {
}
