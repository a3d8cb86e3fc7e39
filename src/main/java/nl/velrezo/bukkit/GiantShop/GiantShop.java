/*
 * Runs the shop plug-in: onEnable reads config.yml into the static settings, sets the static name,
 * page length, server and database that other classes read, then picks a permission engine and
 * opens a SQLite or MySQL database. If the database fails to set up, the plug-in disables itself
 * before any Listener exists. onCommand sets Messager's sender, matches the first argument to a
 * sub-command, refuses players lacking the entry's node and the console for player-only commands,
 * then hands the arguments to the Listener.
 */
package nl.velrezo.bukkit.GiantShop;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.velrezo.bukkit.GiantShop.Misc.Conf;
import nl.velrezo.bukkit.GiantShop.Misc.Database;
import nl.velrezo.bukkit.GiantShop.Misc.Messager;
import nl.velrezo.bukkit.GiantShop.Misc.Perms;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * The plug-in: loads the settings, permissions and database, and routes /shop to the Listener.
 * @see Listener
 */
public class GiantShop extends JavaPlugin {
    /**
     * ServerTest adds a handler to this same logger name, which is how the tests read the Enabled
     * and failure lines.
     */
    private static final Logger log = Logger.getLogger("Minecraft");

    public static String name = "GiantShop";
    public static Conf settings;
    public static int perPag;
    /**
     * Messager.broadcast reads this static, so it must be set before any command runs.
     */
    public static Server Server;
    public static Database db;

    // The data folder, ending in a separator
    public String directory;
    public Perms permissions;
    public PermissionHandler perm;
    public PermissionManager pex;

    private Listener listener;

    // Each entry is {sub-command|aliases, permission node}; the first entry is the default
    private static final String[][] commands = {
        {"help|h|?", "giantshop"}, {"list|l", "giantshop"}, {"check|c", "giantshop"},
        {"buy|b", "giantshop.shop.buy"}, {"sell|s", "giantshop.shop.sell"}, {"gift", "giantshop.shop.gift"},
        {"add|a", "giantshop.admin.add"}, {"update|u", "giantshop.admin.update"}, {"remove|r", "giantshop.admin.remove"},
        {"truncate", "giantshop.admin.truncate"}, {"save", "giantshop.admin.save"},
        {"export", "giantshop.admin.export"}, {"import", "giantshop.admin.import"}
    };

    public static void save() {
        settings.save();
    }

    @Override
    public void onEnable() {
        Server = getServer();
        getDataFolder().mkdirs();
        // The trailing separator lets file names be appended directly, as in the config.yml path
        // below.
        directory = getDataFolder() + File.separator;
        settings = new Conf(new File(directory + "config.yml"));
        name = settings.getString("name");
        perPag = settings.getInt("perPage");

        String engine = settings.getString("permissionEngine");
        permissions = new Perms(this, engine);
        // The engine names are compared case-sensitively; any other value, such as SuperPerms,
        // leaves both perm and pex null.
        if (engine.equals("Permissions")) {
            perm = Permissions.Security;
        } else if (engine.equals("PEX")) {
            pex = PermissionsEx.getPermissionManager();
        }

        String type = settings.getString("dbType");
        String database = settings.getString("dbDatabase");
        // SQLite is the default: with database "minecraft" the file is minecraft.db in the data
        // folder. Only a type equal to MySQL, ignoring case, swaps in a MySQL URL; any other type,
        // such as FlatFile, keeps this URL while Database receives that type.
        String url = "jdbc:sqlite:" + directory + database + ".db";
        if (type.equalsIgnoreCase("MySQL")) {
            url = "jdbc:mysql://" + settings.getString("dbHost") + ":" + settings.getString("dbPort") + "/" + database;
        }
        db = new Database(type);
        // Returning here leaves listener null, and the plug-in stays disabled.
        if (!db.setup(url, settings.getString("dbUser"), settings.getString("dbPassword"), database, settings.getString("dbTable"), settings.getString("dbPrefix"))) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        listener = new Listener(this);
        log.log(Level.INFO, "[" + name + "] Enabled");
    }

    @Override
    public void onDisable() {
        db.close();
        log.log(Level.INFO, "[" + name + "] Disabled");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Set first so that every Messager.say during this command replies to this sender.
        Messager.sender = sender;
        String[] cmd = commands[0];
        // With no arguments or an unknown first word, cmd stays at the help entry. For example,
        // "b" matches "buy|b", while "nonsense" falls back to help with "nonsense" still in args.
        for (String[] entry : commands) {
            if (args.length > 0 && Arrays.asList(entry[0].split("\\|")).contains(args[0].toLowerCase())) cmd = entry;
        }
        // The canonical name is the part before the first bar, so "u" runs as "update".
        String sub = cmd[0].split("\\|")[0];

        // The console is never checked for a node, and players are checked only while
        // usePermissions is on.
        if (sender instanceof Player && settings.getBoolean("usePermissions") && !permissions.has((Player) sender, cmd[1])) {
            Messager.say("&cYou don't have permission for that!");
            return true;
        }
        Player player = (sender instanceof Player ? (Player) sender : null);
        // The other sub-commands accept the console because they get the sender rather than a
        // player.
        if (player == null && Arrays.asList("help", "buy", "sell", "gift").contains(sub)) {
            sender.sendMessage("[" + name + "] Only players can use " + sub + "!");
            return true;
        }

        switch (sub) {
        case "help": return listener.help(player, args);
        case "list": return listener.list(sender, args);
        case "check": return listener.check(sender, args);
        case "buy": return listener.buy(player, args);
        case "sell": return listener.sell(player, args);
        case "gift": return listener.gift(player, args);
        case "add": return listener.add(sender, args);
        case "update": return listener.update(sender, args);
        case "remove": return listener.remove(sender, args);
        // Truncate is run here directly, with no reply to the sender.
        case "truncate": db.truncate(); return true;
        case "save": return listener.save(sender);
        case "export": return listener.export(sender);
        // Since sub is always one of the table's canonical names, only "import" reaches this
        // default.
        default: return listener.imports(sender);
        }
    }
}
