// Stand-in for the Bukkit server, the host that loads plug-ins (not served by any registry here).
// It does the host's part and no more: it loads the plug-in that plugin.yml on the class path
// names, in a class loader of its own, gives it its data folder plugins/<name>/ and enables it,
// then runs console lines (see README.md) until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.iConomy.iConomy;
import com.iConomy.system.Holdings;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface implemented by the host, this stub is a concrete
 * class that also reads console lines and calls the plug-in itself.
 */
public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Map<String, World> worlds = new HashMap<String, World>();
    private final CommandSender console;
    private JavaPlugin plugin;
    private String command;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.console = message -> out.println("[console] " + message);
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public void broadcastMessage(String message) {
        out.println("[broadcast] " + message);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Loads and enables the plug-in; each load has a class loader of its own, as on a real server. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        URL yml = Server.class.getClassLoader().getResource("plugin.yml");
        Map<String, Object> description;
        try (InputStream in = yml.openStream()) {
            description = (Map<String, Object>) new Yaml().load(in);
        }
        String main = (String) description.get("main");
        String pkg = main.substring(0, main.lastIndexOf('.') + 1);
        ClassLoader loader = new URLClassLoader(new URL[] {new URL(yml, ".")}, Server.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith(pkg)) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
        // Only the first command listed in plugin.yml is kept, whereas Bukkit registers every
        // command the file declares. Any other label gets "Unknown command".
        command = ((Map<String, Object>) description.get("commands")).keySet().iterator().next();
        plugin.initialize(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.setEnabled(true);
        return plugin;
    }

    /** Runs one console line; false once the server stops. */
    public boolean line(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
            case "stop":
                out.println("[console] Stopping the server");
                plugin.setEnabled(false);
                return false;
            case "shop":
                run(console, words, 0);
                break;
            case "as":
                run(player(words[1]), words, 2);
                break;
            case "join":
                String world = words.length > 2 ? words[2] : "world";
                worlds.putIfAbsent(world, new World(world, out));
                players.computeIfAbsent(words[1].toLowerCase(), n -> new Player(words[1], worlds.get(world), out)).setWorld(worlds.get(world));
                out.println("[console] " + words[1] + " joined world " + world);
                break;
            case "op":
                player(words[1]).setOp(true);
                out.println("[console] " + words[1] + " is now an operator");
                break;
            case "perm":
                player(words[1]).addPermission(words[2]);
                out.println("[console] " + words[1] + " was given " + words[2]);
                break;
            case "give":
                String[] item = words[2].split(":");
                ItemStack stack = new ItemStack(Integer.parseInt(item[0]), Integer.parseInt(words[3]), item.length > 1 ? Short.parseShort(item[1]) : 0);
                out.println("[console] Gave " + stack + " to " + words[1] + (player(words[1]).getInventory().addItem(stack).isEmpty() ? "" : "; the inventory is full"));
                break;
            case "money":
                Holdings holdings = iConomy.getAccount(words[1]).getHoldings();
                holdings.add(Double.parseDouble(words[2]));
                out.println("[console] " + words[1] + " balance: " + iConomy.format(holdings.balance()));
                break;
            case "inv":
                ItemStack[] contents = player(words[1]).getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) out.println("[console] slot " + slot + ": " + contents[slot]);
                }
                out.println("[console] end of " + words[1] + "'s inventory");
                break;
            case "":
                break;
            default:
                out.println("[console] Unknown console line: " + line);
            }
        } catch (RuntimeException e) {
            out.println("[console] Could not run '" + line + "': " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Runs the command at words[at] ("shop" or "/shop") with the words after it as its arguments. */
    private void run(CommandSender sender, String[] words, int at) {
        String label = words[at].replaceFirst("^/", "");
        if (!label.equalsIgnoreCase(command) || !plugin.isEnabled()) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return;
        }
        try {
            // onCommand receives a bare Command, unlike Bukkit, which passes the plug-in's
            // registered command.
            plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, at + 1, words.length));
        } catch (Exception e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Unhandled exception executing '" + String.join(" ", words) + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.line(line)) return;
        }
        server.line("stop");
    }
}
