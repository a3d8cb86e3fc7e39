/*
 * Exercises each /shop sub-command against the default SQLite database. Commands are run as the
 * console ("shop ...") and as joined players ("as name /shop ..."), and the tests check the
 * printed replies, inventories and iConomy balances.
 */
package nl.velrezo.bukkit.GiantShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The commands of /shop on the default SQLite database, as players and the console run them.
 */
class ShopTest extends ServerTest {

    @Test
    void startsWithDefaultsAndKeepsTheShopAcrossRestarts() throws Exception {
        start();
        // With no config file, the database type falls back to SQLite.
        assertTrue(log.toString().contains("GiantShop.Database.type seems to be broken or missing!! Using default: SQLite"));
        run("shop add stone 64 5 2");
        restart();
        assertTrue(data("minecraft.db").exists());
        assertTrue(run("shop list").contains("ID [1] Name [Stone] Per [64] Sell [5.0] Buy [2.0]"));
        // "Creating database" appears only once in the log, so the second start found the existing
        // table.
        assertEquals(log.indexOf("Creating database"), log.lastIndexOf("Creating database"));
    }

    @Test
    void flatFileStorage() throws Exception {
        config("Database.type", "FlatFile");
        start();
        assertTrue(run("shop add 4 64 1 1", "shop list").contains("Name [Cobblestone]"));
        // FlatFile still yields minecraft.db, because onEnable keeps the SQLite URL for any type
        // other than MySQL.
        assertTrue(data("minecraft.db").exists());
    }

    @Test
    void databaseFailureDisablesThePlugin() throws Exception {
        // Nothing listens on port 1, so setup fails and the plug-in disables itself. The stub
        // server then answers "Unknown command" for the disabled plug-in.
        config("Database.type", "MySQL", "Database.MySQL.host", "localhost", "Database.MySQL.port", 1);
        start();
        assertTrue(log.toString().contains("Database failure! Shutting down..."));
        assertTrue(run("shop list").contains("Unknown command"));
    }

    @Test
    void helpShowsTheEntriesOfThePlayersNodesUnderTheConfiguredNameAndPageLength() throws Exception {
        config("Global.name", "MyShop", "Global.perPage", 2);
        start();
        run("join ann", "perm ann giantshop", "perm ann giantshop.shop.buy");
        // With perPage set to 2, the help entries open to ann fill three pages.
        assertTrue(run("as ann /shop").contains("[§3MyShop§e]§f Help. Page: §e1§f/§e3"));
        String last = run("as ann /shop h 3");
        assertTrue(last.contains("/shop buy"));
        assertFalse(last.contains("/shop sell"));
        // An unknown sub-command falls back to help, at page 1.
        assertTrue(run("as ann /shop nonsense").contains("Page: §e1"));
        // Help is player-only, so onCommand turns the console away.
        assertTrue(run("shop help").contains("[console] [MyShop] Only players can use help!"));
    }

    @Test
    void helpSentToAnotherPlayer() throws Exception {
        start();
        run("join admin", "op admin", "join ben", "perm ben giantshop");
        String sent = run("as admin /shop help 1 ben");
        assertTrue(sent.contains("Sending help to: ben"));
        assertTrue(sent.contains("[to ben] §c/shop list"));
        // cal joined but holds no nodes, while ghost never joined at all.
        assertTrue(run("join cal", "as admin /shop help 1 cal").contains("has no access"));
        assertTrue(run("as admin /shop help 1 ghost").contains("User ghost not found"));
    }

    @Test
    void listAndCheck() throws Exception {
        start();
        // Dirt's sell price of -1 leaves the Sell field out of its list line, hence the two spaces
        // before Buy.
        run("shop add 35:14 8 3 1", "shop add 3 64 -1 1", "join cy", "perm cy giantshop");
        String list = run("as cy /shop list");
        assertTrue(list.contains("ID §d[§f35:14§d]§f Name §d[§fRed Wool"));
        assertTrue(list.contains("Name §d[§fDirt§d]§f Per §d[§f64§d]§f  Buy [1.0]"));
        // Two items fit on one page, so asking for page 2 is refused.
        assertTrue(run("shop l 2").contains("My item list only has 1 pages!!"));
        assertTrue(run("shop check 35:14").contains("ID [35:14] Name [Red Wool] Per [8] Sell [3.0] Buy [1.0]"));
        assertTrue(run("as cy /shop c 35:2").contains("does not exist!"));
    }

    @Test
    void addValidatesItemTypeAndLotSize() throws Exception {
        start();
        // Stone's lot of 100 is cut to 64, while item 276 keeps 100, as for an item the catalogue
        // marks as not stacking.
        assertTrue(run("shop add stone 100 5 2").contains("Item Stone added:\n[console] Purchasable: [64] for 5.0"));
        assertTrue(run("shop add 276 100 5 2").contains("Purchasable: [100] for 5.0"));
        // 35:99 is refused because the catalogue names no data type 99 for item 35.
        assertTrue(run("shop add 35:99 1 1 1").contains("99 is not a valid data type for Wool."));
        // Item 1 already exists, since "stone" was added as id 1 above.
        assertTrue(run("shop add 1 1 1 1").contains("Item already exists."));
        assertTrue(run("shop add nothing 1 1 1").contains("Invalid item."));
    }

    @Test
    void buyPaysAndFillsTheInventoryThenDropsTheRest() throws Exception {
        start();
        run("shop add 1 64 5 2", "join dan", "op dan", "money dan 10");
        // Two lots of 64 stone at 5 each give 128 stone for 10.0, which empties dan's 10 coins.
        String bought = run("as dan /shop b stone 2");
        assertTrue(bought.contains("[broadcast] §d[§fGiantShop§d]§f dan Bought some Stone"));
        assertTrue(bought.contains("Buying 128 of Stone For: 10.0"));
        assertTrue(bought.contains("balance: 0.00 Coins"));
        assertTrue(run("inv dan").contains("slot 1: 64 x 1:0"));
        assertTrue(run("as dan /shop buy 1").contains("you do not have enough money to buy the item!"));
        // 2176 dirt is 34 stacks of 64, which with the two stone stacks fill the inventory. The
        // next 64 stone are therefore dropped into the world.
        run("money dan 5", "give dan 3 2176");
        String full = run("as dan /shop buy 1");
        assertTrue(full.contains("your inventory is full! dropping remaining items!"));
        assertTrue(full.contains("[world world] dropped 64 x 1:0"));
    }

    @Test
    void sellTakesItemsAndPays() throws Exception {
        start();
        run("shop add 35:14 16 3 1", "join eve", "op eve", "give eve 35:14 40", "give eve 35 20");
        // Two lots of 16 pay 2 × 1.0 = 2.0, leaving 40 − 32 = 8 red wool in slot 0.
        String sold = run("as eve /shop s 35:14 2");
        assertTrue(sold.contains("Selling 32 of Red Wool For: 2.0"));
        assertTrue(run("inv eve").contains("slot 0: 8 x 35:14"));
        assertTrue(run("money eve 0").contains("eve balance: 2.00 Coins"));
        // Eight red wool is less than one lot of 16. The 20 plain wool (data type 0) do not count,
        // and the inventory stays untouched.
        assertTrue(run("as eve /shop sell 35:14 1").contains("You do not have enough"));
        assertTrue(run("inv eve").contains("slot 0: 8 x 35:14"));
    }

    @Test
    void giftPaysForItemsOfAnotherPlayer() throws Exception {
        start();
        run("shop add 264 2 10 5", "join fay", "op fay", "money fay 25", "join gus");
        // Two lots of 2 diamonds at 10 each cost 20, so fay's 25 drops to 5 and gus receives 4
        // diamonds.
        String gifted = run("as fay /shop gift gus diamond 2");
        assertTrue(gifted.contains("[to gus] §d[§fGiantShop§d]§f You were gifted 4 of Diamond"));
        assertTrue(gifted.contains("balance: 5.00 Coins"));
        assertTrue(run("inv gus").contains("slot 0: 4 x 264:0"));
        assertTrue(run("as fay /shop gift nobody 264").contains("user §d[§fnobody§d]§c was not found!"));
    }

    @Test
    void freeWorldsAndTheGovernment() throws Exception {
        config("Global.free.useFree", true, "Global.free.freeWorlds", List.of("world1", "world2"), "Global.govt.useGovt", true);
        start();
        // hal plays in world1, which is a free world, while ivy plays in the default world.
        run("shop add 1 64 5 2", "join hal world1", "op hal", "join ivy", "op ivy", "money ivy 5", "money Government 100");
        assertTrue(run("as hal /shop buy 1").contains("Buying 64 of Stone For: 5.0"));
        // In a free world, buying costs hal nothing and selling pays hal nothing, so the balance
        // stays at 0.
        assertTrue(run("money hal 0").contains("hal balance: 0.00 Coins"));
        run("as hal /shop sell 1");
        assertTrue(run("money hal 0").contains("hal balance: 0.00 Coins"));
        assertTrue(run("as ivy /shop buy 1").contains("balance: 0.00 Coins"));
        run("as ivy /shop sell 1");
        assertTrue(run("money ivy 0").contains("ivy balance: 2.00 Coins"));
        // The Government account starts at 100 and ends at 106 after these trades.
        assertTrue(run("money Government 0").contains("Government balance: 106.00 Coins"));
    }

    @Test
    void updateRemoveAndTruncate() throws Exception {
        start();
        run("shop add 1 64 5 2", "shop add 3 64 1 1");
        // The "u" alias runs update, and a sell price of 7.5 is kept as a decimal.
        assertTrue(run("shop u 1 32 7.5 3", "shop check 1").contains("Per [32] Sell [7.5] Buy [3.0]"));
        assertTrue(run("shop update 12 1 1 1").contains("Item does not exist."));
        // Removing item 1 leaves item 3 in place, as the next line checks.
        assertTrue(run("shop r 1", "shop check 1").contains("Item [1] does not exist!"));
        assertTrue(run("shop check 3").contains("Name [Dirt]"));
        assertTrue(run("shop truncate", "shop list").contains("Sorry no items yet"));
    }

    @Test
    void saveWritesTheSettings() throws Exception {
        start();
        // Starting does not write config.yml; only save does, and it writes the defaults,
        // SuperPerms among them.
        assertFalse(data("config.yml").exists());
        run("shop save");
        assertTrue(Files.readString(data("config.yml").toPath()).contains("permissionEngine: SuperPerms"));
    }

    @Test
    void exportAndImportReplaceTheShop() throws Exception {
        start();
        run("shop add 1 64 5 2", "shop add 35:14 8 3 1", "shop export");
        // The export writes a header line and then one row per item; a data type of -1 means none.
        assertEquals(List.of("id, dataType, sellFor, buyFor, amount", "1, -1, 5.0, 2.0, 64", "35, 14, 3.0, 1.0, 8"), Files.readAllLines(data("data.csv").toPath()));
        // A good import replaces the whole shop, so Stone is gone and Cobblestone appears.
        Files.write(data("data.csv").toPath(), List.of("header", "4, -1, 1.0, 1.0, 64"));
        String list = run("shop import", "shop list");
        assertTrue(list.contains("Name [Cobblestone]"));
        assertFalse(list.contains("Name [Stone]"));
        // The row "3, -1, 1.0" lacks the amount, so the import fails and the shop keeps
        // Cobblestone without bringing back Stone.
        Files.write(data("data.csv").toPath(), List.of("header", "1, -1, 5.0, 2.0, 64", "3, -1, 1.0"));
        list = run("shop import", "shop list");
        assertTrue(list.contains("Failed importing."));
        assertTrue(list.contains("Name [Cobblestone]"));
        assertFalse(list.contains("Name [Stone]"));
    }
}
