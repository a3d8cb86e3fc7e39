package nl.velrezo.bukkit.GiantShop.Misc;

import nl.velrezo.bukkit.GiantShop.GiantShop;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends messages, turning the &amp;0..&amp;f colour codes into the server's own.
 */
public class Messager {
    // The sender of the command being run, handed over by GiantShop.onCommand
    public static CommandSender sender;

    private static String colour(String message) {
        return message.replaceAll("&([0-9a-fA-F])", "\u00A7$1");
    }

    public static void say(String message) {
        sender.sendMessage(colour(message));
    }

    public static void say(Player player, String message) {
        player.sendMessage(colour(message));
    }

    public static void broadcast(String message) {
        GiantShop.Server.broadcastMessage(colour(message));
    }
}
