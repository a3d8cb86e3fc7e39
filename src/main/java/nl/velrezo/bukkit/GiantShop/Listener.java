/*
 * Handles the /shop subcommands of a Bukkit plugin: paged help, price listing and lookup, buying,
 * selling and gifting against iConomy balances, admin add, update and remove of shop entries,
 * saving, and CSV export and import. Each command method takes the sender and the raw argument
 * array, reads its first value from args[1], parses an item token written as id or id:type, looks
 * the entry up through GiantShop.db, and replies through Messager or, for non-player senders,
 * through sendMessage. Shop entries move around as double arrays laid out id, dataType, sellFor,
 * buyFor, amount, where a price of -1 switches that side off. The static plugin reference and the
 * static help list are shared by all instances, so the constructor must run before any command
 * method.
 */
package nl.velrezo.bukkit.GiantShop;

import com.iConomy.iConomy;
import com.iConomy.system.Holdings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.server.WorldServer;

import nl.velrezo.bukkit.GiantShop.Misc.CLI;
import nl.velrezo.bukkit.GiantShop.Misc.ItemID;
import nl.velrezo.bukkit.GiantShop.Misc.Items;
import nl.velrezo.bukkit.GiantShop.Misc.Messager;
import nl.velrezo.bukkit.GiantShop.Misc.Misc;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

/**
 * Registered as a Bukkit PlayerListener, but the members shown here are command handlers. Most of
 * them return true once they have replied; only the help paths return false, when permission is
 * denied or the target player is not found.
 */
public class Listener extends PlayerListener {
	/**
	 * Server-wide logger, used only to record the exception when a console import fails.
	 */
	private final static Logger log = Logger.getLogger("Minecraft");
  /**
   * Static, so every Listener instance appends to and reads the same list. Each row is {usage,
   * description, permission node}, and the node decides whether a player sees the row.
   */
  private static ArrayList<String[]> helpEntries = new ArrayList<String[]>();
	/**
	 * Set by the constructor. showHelp reads its permissions handler and export and imports read
	 * its directory, so those methods need a Listener to have been built first.
	 */
	public static GiantShop plugin;
	public WorldServer server;
	
	public CLI Commands;
	
	/**
	 * Stores the plugin statically, registers the command patterns with CLI, and appends the
	 * twelve help rows. Help pages list the rows in this insertion order after filtering them by
	 * permission.
	 */
	public Listener(GiantShop instance) {
		plugin = instance;
		
		// Assign commands
		Commands = new CLI();
		// The long default for user is a sentinel. help() compares the arguments against this
		// exact string and treats a match as "no target player".
		Commands.add("/shop -help|? +page:1 +user:somereallystupidlylongannoyingname", "Shop Help.");
		Commands.add("/shop -list|-l +page:1", "Shop item list.");
		Commands.add("/shop -check|-c +item", "Item check");
		Commands.add("/shop -buy|-b +item +amount +user:somereallystupidlylongannoyingname", "Shop Purchase.");
		Commands.add("/shop -sell|-s +item +amount", "Shop Sell.");
		Commands.add("/shop -add|-a +item +amount +buy +sell", "Shop add items.");
		Commands.add("/shop -update|-u +item +amount +buy +sell +type:-1", "Shop update items.");
		Commands.add("/shop -remove|-r +item", "Remove item from shop.");
		Commands.add("/shop -save", "Save configuration.");
    
    // Add in help entries
    helpEntries.add(new String[] {"shop","Show GiantShop help page 1","giantshop"});
    helpEntries.add(new String[] {"shop help|h|? (page)","Show GiantShop help","giantshop"});
    helpEntries.add(new String[] {"shop list (page)","List items for sell / purchase","giantshop"});
    helpEntries.add(new String[] {"shop check [id]","information about item","giantshop"});
    helpEntries.add(new String[] {"shop sell [id]([:type]) (amount)","Sell an item","giantshop.shop.sell"});
    helpEntries.add(new String[] {"shop buy [id]([:type]) (amount)","Purchase an item","giantshop.shop.buy"});
    helpEntries.add(new String[] {"shop gift [receiver] [id]([:type]) (amount)","Gift an item","giantshop.shop.gift"});
    helpEntries.add(new String[] {"shop add [id]([:type]) (amount) [sell for] [buy for]","Adds item to shop","giantshop.admin.add"});
    helpEntries.add(new String[] {"shop update [id]([:type]) (amount) [sell for] [buy for]","Update item in shop","giantshop.admin.update"});
    helpEntries.add(new String[] {"shop remove [id]([:type])","Removes item from shop","giantshop.admin.remove"});
    helpEntries.add(new String[] {"shop truncate","Removes all items from shop","giantshop.admin.truncate"});
    helpEntries.add(new String[] {"shop save","Save current configuration","giantshop.admin.save"});
	}
  
  // Helper function (right now only used by sell)
	public void removeItem(Inventory inventory, ItemStack item){
		int amt = item.getAmount();
		ItemStack[] items = inventory.getContents();
		for(int i=0;i<items.length;i++){
			if(items[i] == null) continue;
			if(items[i].getType() == item.getType() && items[i].getDurability() == item.getDurability()){
				// A larger stack absorbs the remainder, so the loop can stop here.
				if(items[i].getAmount() > amt){
					items[i].setAmount(items[i].getAmount()-amt);
					break;
				}else if(items[i].getAmount() == amt){
					items[i] = null;
					break;
				}else{
					// A smaller stack is used up completely and the rest carries on to later
					// slots.
					amt -= items[i].getAmount();
					items[i] = null;
				}
			}
		}
		inventory.setContents(items);
	}
  
  // Check whether amount * count can be held in an int
	private static boolean fitsInt(int amount, int count){
		long product = (long)amount * count;
		return product >= Integer.MIN_VALUE && product <= Integer.MAX_VALUE;
	}
  
  // Show help entries
	public boolean showHelp(int curPag, Player player){
		 // Initialise
		 if(helpEntries.size() > 0){
		 	// A non-positive configured page size falls back to 5 rows per page.
		 	int perPag = (GiantShop.perPag>0 ? GiantShop.perPag : 5);
		 	curPag = (curPag>0 ? curPag : 1);
		 	ArrayList<String[]> shown = new ArrayList<String[]>();
    
    // Collect the help entries that are shown to certain player
    for (String[] helpEntry : helpEntries) {
      // If player has permission or permissions are off
      if (plugin.permissions.has(player, helpEntry[2]) || !GiantShop.settings.getBoolean("usePermissions")) {
        shown.add(helpEntry);
      }
    }
		 	int itemCount = shown.size();
		 	
		 	// Example: 12 visible rows at 5 per page gives ceil(2.4) = 3 pages. Page 3 starts at
		 	// index 10 and the loop bound is min(15, 12) = 12, so rows 10 and 11 are printed.
		 	int pages = ((int)Math.ceil((double)itemCount/perPag)<1 ? 1 : (int)Math.ceil((double)itemCount/perPag));
		 	int start = (curPag*perPag)-perPag;

		 	// Reached when permissions hide every row from this player.
		 	if(itemCount<=0){
		 		Messager.say("&e[&3"+GiantShop.name+"&e]&c Sorry no help entries yet :(");
		 		return true;
		 	}

		 	if(curPag>pages){
		 		Messager.say("&e[&3"+GiantShop.name+"&e]&c My help list only has &e"+pages+" &cpages!!");
		 		return true;
		 	}
      
		 	// list shown help entries
		 	Messager.say("&e[&3"+GiantShop.name+"&e]&f Help. Page: &e"+curPag+"&f/&e"+pages);
		 	for(int i=start; i<((start+perPag)>itemCount?itemCount:start+perPag);i++){
        // Get help entry
        String[] data = shown.get(i);
        String helpEntry = data[0]; String description = data[1]; String permission = data[2];
        
        // If player has permission, or permissions not used
        if (plugin.permissions.has(player, permission) || !GiantShop.settings.getBoolean("usePermissions")) {
          Messager.say("&c/"+ helpEntry +" &e-&f "+ description);
        }
		 	}
		 }else{
		 	Messager.say("&e[&3"+GiantShop.name+"&e]&c Sorry no help entries yet :(");
		 }
		 
		 return true;
	}
	
	// Send help to another player
	public boolean showHelp(int curPag, Player player, Player user){

    // Check permission
		if(!plugin.permissions.has(player,"giantshop.admin.send") && GiantShop.settings.getBoolean("usePermissions")){
      Messager.say("&e[&3"+GiantShop.name+"&e]&c Sorry no help entries yet :(");
		 	return false;
    }
    
		 // Initialise
		 if(helpEntries.size() > 0){
		 	int perPag = (GiantShop.perPag>0 ? GiantShop.perPag : 5);
		 	curPag = (curPag>0 ? curPag : 1);

    ArrayList<String[]> shown = new ArrayList<String[]>();
    
    // Collect the help entries that are shown to certain player
    for (String[] helpEntry : helpEntries) {
      // If player has permission or permissions are off
      if (plugin.permissions.has(user, helpEntry[2]) || !GiantShop.settings.getBoolean("usePermissions")) {
        shown.add(helpEntry);
      }
    }
    int itemCount = shown.size();
		 	
		 	int pages = ((int)Math.ceil((double)itemCount/perPag)<1 ? 1 : (int)Math.ceil((double)itemCount/perPag));
		 	int start = (curPag*perPag)-perPag;

		 	if(itemCount<=0){
		 		Messager.say("&e[&3"+GiantShop.name+"&e]&c Sorry no help entries yet :(");
		 		return true;
		 	}

		 	if(curPag>pages){
		 		Messager.say("&e[&3"+GiantShop.name+"&e]&c My help list only has "+ pages +" pages!!");
		 		return true;
		 	}
      
		 	// list shown help entries
		 	Messager.say("&e[&3"+GiantShop.name+"&e]&f Help. Page: &e"+ curPag +"&f/&e"+ pages);
		 	for(int i=start; i<((start+perPag)>itemCount?itemCount:start+perPag);i++){
        // Get help entry
        String[] data = shown.get(i);
        String helpEntry = data[0]; String description = data[1]; String permission = data[2];
        
        // If player has permission, or permissions not used
        if (plugin.permissions.has(user, permission) || !GiantShop.settings.getBoolean("usePermissions")) {
          Messager.say(user, "&c/"+ helpEntry +" &e-&f "+ description);
        }
		 	}
		 }else{
		 	Messager.say("&e[&3"+GiantShop.name+"&e]&f Sorry no help entries yet :(");
		 }
		 
		 return true;
	}
	
  // Show help
	public boolean help(Player sender, String[] args){
		try {
			int curPag = 1;
			String user = null;
			// Grab variables
			if (args.length == 3){
        // Try current page
				try {
					// Example: "help 2 Alex" gives page 2 and user Alex. "help Alex x" throws on
					// parse before user is assigned, so the catch takes Alex as the user. "0" or
					// "-3" as the page becomes 1.
					curPag = (Integer.parseInt(args[1].toString()) >= 1 ? Integer.parseInt(args[1].toString()) : 1);
          // If user is set, use it
					user = (args[2].toString().equalsIgnoreCase("somereallystupidlylongannoyingname") ? null : args[2]
									.toString());
				} catch (NumberFormatException e) {
          // If Exception, try to set user instead
					user = (args[1].toString().equalsIgnoreCase("somereallystupidlylongannoyingname") ? null : args[1]
									.toString());
				}
			} else {
        // Try current page
				try {
					curPag = (Integer.valueOf(args[1].toString()) >= 1 ? Integer.valueOf(args[1].toString()) : 1);
				} catch (NumberFormatException e) {
          // If Exception, try to set user instead
					user = (args[1].toString().equalsIgnoreCase("somereallystupidlylongannoyingname") ? null : args[1]
									.toString());
				}
			}
			// Use data
			if (user != null) {
        // Check permission
				if(!sender.hasPermission("giantshop.admin.send") && GiantShop.settings.getBoolean("usePermissions")){
					Messager.say("&cYou don't have permission for that!");
					return true;
				}
				// A null result from the lookup is reported as "not found" and returns false.
				Player usr = GiantShop.Server.getPlayer(user);
				// Show help
				if (usr != null) {
          // Check permissions
					if(usr.hasPermission("giantshop") || !GiantShop.settings.getBoolean("usePermissions")){
						Messager.say("&d[&f" + GiantShop.name + "&d]&f Sending help to: " + user);
						return (showHelp(curPag, sender, usr));
					}else{
						Messager.say("&cPlayer "+ usr +"has no access to "+ GiantShop.name +"!");
						return true;
					}
				} else {
          // User not found
					Messager.say("&d[&f" + GiantShop.name + "&d]&f User " + user + " not found");
          return false;
				}
			}else{
        // If no user, show help to player
				return (showHelp(curPag, sender));
			}
		} catch (Exception e1) {
      // If something goes wrong, default back
			return (showHelp(1, sender));
		}
	}
	
  // Show items
	public boolean list(CommandSender player, String[] args) {
		// Fetch current prices
		ArrayList<double[]> items = GiantShop.db.grabAll();
		
		// Paging mechanism
		int perPag = (GiantShop.perPag>0 ? GiantShop.perPag : 5);
		
		// Set current page
		int pag = 1;
		if(args.length>=2){ pag = Integer.valueOf(args[1].toString()); }
		int curPag = (pag>0 ? pag : 1);
		
		// Figure out how many items are shown
		ArrayList<double[]> shown = new ArrayList<double[]>();
		for(double[] item : items){
			// A price of -1 marks that side as not traded. Entries with neither side traded are
			// not shown.
			if(item[2] == -1 && item[3] == -1) continue;
			shown.add(item);
		}
		int itemCount = shown.size();

		// Figure out the rest
		int pages = ((int)Math.ceil((double)itemCount/perPag)<1 ? 1 : (int)Math.ceil((double)itemCount/perPag));
		int start = (curPag*perPag)-perPag;
		
		// Check if there are any items to be shown
		if(items.isEmpty()){
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] Sorry no items yet :(");
				return true;
			}
			Messager.say("&d[&f" + GiantShop.name + "&d]&c Sorry no items yet :(");
			return true;
		}

    // Check if the requested page exists
		if(curPag>pages){
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] My item list only has "+pages+" pages!!");
				return true;
			}
			Messager.say("&d[&f" + GiantShop.name + "&d]&c My item list only has "+pages+" pages!!");
			return true;
		}
		
    // Show item list
		if(!(player instanceof Player)){
			player.sendMessage("["+GiantShop.name+"] Item list. Page " + curPag + "/" + pages);
		}else{
			Messager.say("&d[&f" + GiantShop.name + "&d]&f Item list. Page &e" + curPag + "&f/&e" + pages);
		}

    // Show items on current page
		for (int i = start; i < ((start + perPag) > itemCount ? itemCount : start + perPag); i++) {
			// Get data
			double[] data = shown.get(i);
			
			// Reads the entry columns id, dataType, sellFor, buyFor and amount. The id, dataType
			// and amount columns are cast from double to int.
			int    itemId  = (int)data[0];
			int    dataType  = (int)data[1];
			double sellFor   = data[2];
			double buyFor    = data[3];
			int    amount = (int)data[4];

			// Parse strings
			String sell = (sellFor != -1 ? "Sell ["+sellFor+"]" : "");
			String buy = (buyFor != -1 ? "Buy ["+buyFor+"]" : "");
			// The display name comes from Items.validate on the "id:type" string, passed to
			// Items.name.
			String name = Items.name(Items.validate(itemId + ":" + dataType, ""));
      // A type of 0 or less is shown as the bare id, for example 17 with type -1 shows "17" and 17
      // with type 2 shows "17:2".
      String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
			
			// Output parsed data
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] ID ["+ id +"] Name ["+name+"] Per ["+amount+"] "+sell+" "+buy+"");
			}else{
				Messager.say("&d[&f" + GiantShop.name + "&d]&f ID &d[&f"+id+"&d]&f Name &d[&f"+name+"&d]&f Per &d[&f"+amount+"&d]&f "+sell+" "+buy+"");
			}
    }
		
		return true;
	}
	
	// Check out a certain item
	public boolean check(CommandSender player, String[] args) {
    // Validate arguments
		if(args.length != 2){
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] invalid usage of command check!");
				return true;
			}
			Messager.say("&d[&f" + GiantShop.name + "&d]&f invalid usage of command check!");
			return true;
		}
		
		// Separate type (if used)
		String item = String.valueOf(args[1]);
		int itemId = 0;
		int dataType = -1;

    // Validate item / itemType
		if(item.contains(":")){
			String[] data = item.split(":");
			try {
				// The text after ':' must be an integer, or the type falls back to -1, meaning no
				// data type.
				dataType = Integer.valueOf(data[1]);
			} catch (NumberFormatException e) {
				dataType = -1;
			}
			itemId = Items.validate(data[0]);
		}else{
			itemId = Items.validate(item);
		}
		
		// Fetch and set data
		double[] data = GiantShop.db.grab(itemId, dataType);
    
		// A full entry array means the item is listed.
		if(data.length >= 5){
			double  sellFor   = data[2];
			double  buyFor    = data[3];
			int 	amount  = (int)data[4];

      // Parse data
			String sell = (sellFor != -1  ? "Sell &d[&f"+sellFor+"&d]&f" : "");
			String buy    = (buyFor != -1 ?     "Buy &d[&f"+buyFor+"&d]&f" : "");
      String sellc = (sellFor != -1  ? "Sell ["+sellFor+"]" : "");
			String buyc    = (buyFor != -1 ?     "Buy ["+buyFor+"]" : "");

			String name = Items.name(Items.validate(itemId + ":" + dataType, ""));
      String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
      
			// Determine how to announce (player or console)
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] ID ["+ id +"] Name ["+name+"] Per ["+amount+"] "+sellc+" "+buyc+"");
      }else{
				Messager.say("&d[&f" + GiantShop.name + "&d]&f ID &d[&f"+id+"&d]&f Name &d[&f"+name+"&d]&f Per &d[&f"+amount+"&d]&f "+sell+" "+buy+"");
      }
      
			return true;
		}
		
		// Output data
    String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
    if(!(player instanceof Player)){
      player.sendMessage("["+GiantShop.name+"] Item ["+ id +"] does not exist!");
      return true;
    }
    Messager.say("&d[&f" + GiantShop.name + "&d]&c Item &d[&f"+ id +"&d]&c does not exist!");
    return true;
	}
	
  // Sell an item
	public boolean sell(Player player, String[] args) {
    // Validate arguments
		if(args.length < 2){
			Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command sell!");
			return true;
		}
    
		// Separate type (if used)
		String item = String.valueOf(args[1]);
		int itemId = 0;
		int dataType = -1;
		
		// Validate item & iten type
		if(item.contains(":")){
			String[] data = item.split(":");
			try {
				dataType = Integer.valueOf(data[1]);
			} catch (NumberFormatException e) {
				dataType = -1;
			}
			itemId = Items.validate(data[0]);
		}else{
			itemId = Items.validate(item);
		}

    // Default to 1 if user did not specify
    int sellAmount = 1;
		// A non-numeric count makes Integer.valueOf throw. A negative count becomes 1, while 0 is
		// kept.
		if(args.length >= 3){ sellAmount = Integer.valueOf(args[2]); }
		 sellAmount = (sellAmount < 0 ? 1 : sellAmount);
		
		// Grab data
		double[] data = GiantShop.db.grab(itemId, dataType);
	
		if(data.length >= 5){
			double  buyFor    = data[3];
			// A price of 0 or -1 means the shop does not take this item back.
			if(buyFor <= 0){
				String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
				Messager.say("&d[&f" + GiantShop.name + "&d]&c is currently not buying item &d[&f"+ id +"&d]&f!");
				return true;
			}
      // Set inventory + calculate money to be gained
			Inventory inventory = player.getInventory();
			int amount = (int)data[4];
			// Rejects counts whose total would not fit in an int before the multiplication below.
			if(!fitsInt(amount, sellAmount)){
				Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command sell!");
				return true;
			}
			int total = (amount * sellAmount);
			double cash = (sellAmount * buyFor);
			
			// Create new ItemStacks
			ItemStack stack;
			// A real data type is carried by MaterialData as a byte; -1 builds a plain stack of
			// the id.
			if(dataType != -1){
				stack = new MaterialData(itemId, (byte)dataType).toItemStack(total);
			}else{
				stack = new ItemStack(itemId, total);
			}
			// Kept as the reference that each inventory slot's data is compared against below.
			MaterialData type = stack.getData();
			
			// Validate if player has enough ItemStacks
			if(!inventory.contains(itemId, total)){
				Messager.say("&d[&f" + GiantShop.name + "&d]&c You do not have enough &f"+ Items.name(Items.validate(itemId + ":" + dataType, "")));
				return true;
			}else{
				// Grab similar stacks
				ArrayList<ItemStack> properStack = new ArrayList<ItemStack>();
				
				int stackAmt = 0;
				HashMap<Integer, ? extends ItemStack> slotStacks = inventory.all(itemId);
				for (Iterator<Integer> iter = slotStacks.keySet().iterator(); iter.hasNext();){
					Integer slot = iter.next();
					ItemStack slotStack = slotStacks.get(slot);
					// Data values are compared by their case-insensitive toString text. Stacks
					// with no data match only when the reference has none either.
					if(type != null && type.toString().equalsIgnoreCase(slotStack.getData().toString())){
						properStack.add(slotStack);
						stackAmt += slotStack.getAmount();
					}else if(type == null && slotStack.getData() == null){
						properStack.add(slotStack);
						stackAmt += slotStack.getAmount();
					}
				}
				
				// Determine if player has enough similar ItemStacks
				if(stackAmt >= total){
					// Fetch iConomy players
					Holdings balance = iConomy.getAccount(player.getName()).getHoldings();
					
					// Substract from govtName when useGovt = true
					if(GiantShop.settings.getBoolean("useGovt")){
						Holdings gbalance = iConomy.getAccount(GiantShop.settings.getString("govtName")).getHoldings();
						gbalance.subtract(cash);
					}
					
					// Broadcast sale when broadcastSell = true
					if(GiantShop.settings.getBoolean("broadcastSell")){
						Messager.broadcast("&d[&f" + GiantShop.name + "&d]&f "+ player.getName() +" Sold some "+Items.name(Items.validate(itemId + ":" + dataType, "")));
					}
					
					// If useFree = true then check for available worlds when use = true else give money
					if(false != GiantShop.settings.getBoolean("useFree")){
						if(!Misc.contains(GiantShop.settings.getStringList("freeWorlds"), player.getWorld().getName())){
							balance.add(cash);
						}
					}else{
						balance.add(cash);
					}
					
					// Tell player what was sold for what price and how much money that player has now
					Messager.say("&d[&f" + GiantShop.name + "&d]&f Selling "+total+" of "+Items.name(Items.validate(itemId + ":" + dataType, ""))+" For: "+cash);
					Messager.say("&d[&f" + GiantShop.name + "&d]&f balance: " + iConomy.format(balance.balance()));
					
					// Remove sold items from inventory
					removeItem(inventory, stack);
					
				}else{
					Messager.say("&d[&f" + GiantShop.name + "&d]&f You do not have enough "+Items.name(Items.validate(itemId + ":" + dataType, "")));
					return true;
				}
			}
		}else{
      String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
			Messager.say("&d[&f" + GiantShop.name + "&d]&c Item &d[&f"+ id +"&d]&c does not exist!");
			return true;
		}
		return true;
	}

	// Buy an item
	public boolean buy(Player player, String[] args) {
		// Validate arguments
		if(args.length < 2){
			Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command buy!");
			return true;
		}
		
		// Separate type (if used)
		String item = String.valueOf(args[1]);
		int itemId = 0;
		int dataType = -1;
		
		// Validate item & item type
		if(item.contains(":")){
			String[] data = item.split(":");
			try {
				dataType = Integer.valueOf(data[1]);
			} catch (NumberFormatException e) {
				dataType = -1;
			}
			itemId = Items.validate(data[0]);
		}else{
			itemId = Items.validate(item);
		}

    // Default to 1 if user did not specify
    int buyAmount = 1;
		if(args.length >= 3){ buyAmount = Integer.valueOf(args[2]); }
		 // A negative count becomes 1 and 0 is kept. A non-numeric count throws.
		 buyAmount = (buyAmount < 0 ? 1 : buyAmount);
		
		// Grab data
		double[] data = GiantShop.db.grab(itemId, dataType);
		
		if(data.length >= 5){
			double  sellFor    = data[2];
			// A price of 0 or -1 means the item is not for sale.
			if(sellFor <= 0){
				String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
				Messager.say("&d[&f" + GiantShop.name + "&d]&c is currently not selling item &d[&f"+ id +"&d]&c!");
				return true;
			}
      
      // Set inventory & calculate sale data
			Inventory inventory = player.getInventory();
			int amount = (int)data[4];
			if(!fitsInt(amount, buyAmount)){
				Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command buy!");
				return true;
			}
			int total = (amount * buyAmount);
			double cash = (buyAmount * sellFor);
			
			// Fetch iConomy player
			Holdings balance = iConomy.getAccount(player.getName()).getHoldings();

      // Check if player has enough to buy item
			if(!(balance.hasEnough(cash))){
				// A shortage blocks the purchase only outside free worlds.
				if(!(true == GiantShop.settings.getBoolean("useFree") && Misc.contains(GiantShop.settings.getStringList("freeWorlds"),player.getWorld().getName()))){
					Messager.say("&d[&f" + GiantShop.name + "&d]&c you do not have enough money to buy the item!");
					Messager.say("&d[&f" + GiantShop.name + "&d]&c balance: &f" + iConomy.format(balance.balance()));
					return true;
				}
			}

      // Create new stack
			ItemStack stack;
			if(dataType != -1){
				stack = new MaterialData(itemId, (byte)dataType).toItemStack(total);
			}else{
				stack = new ItemStack(itemId, total);
			}

      // Broadcast purchase when broadcastBuy = true
			if(GiantShop.settings.getBoolean("broadcastBuy")){
				Messager.broadcast("&d[&f" + GiantShop.name + "&d]&f "+ player.getName() +" Bought some "+Items.name(Items.validate(itemId + ":" + dataType, "")));
			}
			
			// Add to govtName when useGovt = true
			if(GiantShop.settings.getBoolean("useGovt")){
				Holdings gbalance = iConomy.getAccount(GiantShop.settings.getString("govtName")).getHoldings();
				gbalance.add(cash);
			}
      
			// If useFree = true then check for available worlds when use = true else take money
			if(false != GiantShop.settings.getBoolean("useFree")){
				if(!Misc.contains(GiantShop.settings.getStringList("freeWorlds"), player.getWorld().getName())){
					balance.subtract(cash);
				}
			}else{
				balance.subtract(cash);
			}
      
			// Tell player how much it cost and how much money they have left
			Messager.say("&d[&f" + GiantShop.name + "&d]&f Buying "+total+" of "+Items.name(Items.validate(itemId + ":" + dataType, "")) +" For: "+cash);
			Messager.say("&d[&f" + GiantShop.name + "&d]&f balance: " + iConomy.format(balance.balance()));
			
			// Add item to inventory and drop if inventory is full
			HashMap<Integer, ItemStack> left = inventory.addItem(stack);
			if (left.size() != 0) {
				Messager.say("&d[&f" + GiantShop.name + "&d]&c your inventory is full! dropping remaining items!");
				for (Iterator<Integer> iter = left.keySet().iterator(); iter.hasNext();) {
					Integer slot = iter.next();
					player.getWorld().dropItem(player.getLocation(), left.get(slot));
				}
			}
			return true;
		}else {
      String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
			Messager.say("&d[&f" + GiantShop.name + "&d]&c Item &d[&f"+ id +"&d]&c does not exist!");
			return true;
		}
	}
	
	// Gift items to another player
	public boolean gift(Player player, String[] args) {
		// Validate arguments
		if(args.length < 3){
			Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command gift!");
			return true;
		}

    // Separate username and type (if used)
    String user = args[1];
		String item = String.valueOf(args[2]);
    
    // Check if player can be found on server
		Player receiver = GiantShop.Server.getPlayer(user);
		// The receiver must be found before anything is charged.
		if(receiver == null){
			Messager.say("&d[&f" + GiantShop.name + "&d]&c user &d[&f"+ user +"&d]&c was not found!");
			return true;
		}
    
		// Validate item & item type
		int itemId = 0;
		int dataType = -1;
		if(item.contains(":")){
			String[] data = item.split(":");
			try {
				dataType = Integer.valueOf(data[1]);
			} catch (NumberFormatException e) {
				dataType = -1;
			}
			itemId = Items.validate(data[0]);
		}else{
			itemId = Items.validate(item);
		}
    
    // Default to 1 if user did not specify
    int buyAmount = 1;
		if(args.length >= 4){ buyAmount = Integer.valueOf(args[3]); }
		 buyAmount = (buyAmount < 0 ? 1 : buyAmount);

    // Grab data
		double[] data = GiantShop.db.grab(itemId, dataType);
		if(data.length >= 5){
			double  sellFor    = data[2];
			if(sellFor <= 0){
				String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
				Messager.say("&d[&f" + GiantShop.name + "&d]&c is currently not selling item &d[&f"+ id +"&d]&c!");
				return true;
			}
      
			// Set inventory + calculate cost
			Inventory inventory = receiver.getInventory();
			int amount = (int)data[4];
			if(!fitsInt(amount, buyAmount)){
				Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command gift!");
				return true;
			}
			int total = (amount * buyAmount);
			double cash = (buyAmount * sellFor);
			
			// Fetch iConomy player and check if enough money
			Holdings balance = iConomy.getAccount(player.getName()).getHoldings();
			if(!(balance.hasEnough(cash))){
				// As in buy, a shortage blocks the gift only outside free worlds.
				if(!(true == GiantShop.settings.getBoolean("useFree") && Misc.contains(GiantShop.settings.getStringList("freeWorlds"),player.getWorld().getName()))){
					Messager.say("&d[&f" + GiantShop.name + "&d]&c you do not have enough money to gift the item!");
					Messager.say("&d[&f" + GiantShop.name + "&d]&c balance: &f" + iConomy.format(balance.balance()));
					return true;
				}
      }
      // If useFree = true then check for available worlds when use = true else take money
			if(false != GiantShop.settings.getBoolean("useFree")){
				if(!Misc.contains(GiantShop.settings.getStringList("freeWorlds"), player.getWorld().getName())){
					balance.subtract(cash);
				}
			}else{
				balance.subtract(cash);
			}
      
      // Add to govtName when useGovt = true
			if(GiantShop.settings.getBoolean("useGovt")){
				Holdings gbalance = iConomy.getAccount(GiantShop.settings.getString("govtName")).getHoldings();
				gbalance.add(cash);
			}
      
			// Create new stack
      ItemStack stack;
      if(dataType != -1){
        stack = new MaterialData(itemId, (byte)dataType).toItemStack(total);
      }else{
        stack = new ItemStack(itemId, total);
      }
      
      // Broadcast gifting when broadcastGift = true
			if(GiantShop.settings.getBoolean("broadcastGift")){
				Messager.broadcast("&d[&f" + GiantShop.name + "&d]&f "+ player.getName() +" gifted some "+Items.name(Items.validate(itemId + ":" + dataType, ""))+ " to " + user);
			}

      // Tell players how much it cost the gifter, and how much she/he can expect
			Messager.say(receiver, "&d[&f" + GiantShop.name + "&d]&f You were gifted "+total+" of "+Items.name(Items.validate(itemId + ":" + dataType, "")));
			Messager.say("&d[&f" + GiantShop.name + "&d]&f Gifting "+total+" of "+Items.name(Items.validate(itemId + ":" + dataType, "")) +" For: "+cash+" to " + user);
			Messager.say("&d[&f" + GiantShop.name + "&d]&f balance: " + iConomy.format(balance.balance()));
		 
			// Add items to inventory and drop if its full
			HashMap<Integer, ItemStack> left = inventory.addItem(stack);
			if (left.size() != 0) {
				Messager.say(receiver, "&d[&f" + GiantShop.name + "&d]&c your inventory is full! dropping remaining items!");
				for (Iterator<Integer> iter = left.keySet().iterator(); iter.hasNext();) {
					Integer slot = iter.next();
					receiver.getWorld().dropItem(receiver.getLocation(), left.get(slot));
				}
			}
			return true;
		}else {
			String id = (dataType <= 0 ? itemId+"" : itemId+":"+dataType);
			Messager.say("&d[&f" + GiantShop.name + "&d]&c Item &d[&f"+ id +"&d]&c does not exist!");
			return true;
		}
	}
	
	// Add item
	public boolean add(CommandSender player, String[] args) {
		// Check if command fulfills requirements
		if(args.length >= 5){
			// Collect data
			String item = String.valueOf(args[1]);
			// Integer.valueOf and Double.valueOf throw NumberFormatException on non-numeric text,
			// which propagates out of this method.
			int amount = Integer.valueOf(String.valueOf(args[2])==null ? "1" : String.valueOf(args[2]));
			double buy  = Double.valueOf(String.valueOf(args[3])==null ? "0" : String.valueOf(args[3]));
			double sell = Double.valueOf(String.valueOf(args[4])==null ? "0" : String.valueOf(args[4]));
      
      // Optional sixth argument is parsed but not used
			if(args.length >= 6) Integer.valueOf(String.valueOf(args[5])==null ? "0" : String.valueOf(args[5]));
			
      // Figure out itemID and itemType
			int itemId = -1;
			int itemType = -1;
			if(item.contains(":")){
				String[] data = item.split(":");
				try {
					itemType = Integer.valueOf(data[1]);
				} catch (NumberFormatException e) {
					itemType = -1;
				}
				itemId = Items.validate(data[0]);
			}else{
				itemId = Items.validate(item);
			}
			
			// Validate amount (items 332 and 344 are capped at 16, other stackables at 64)
			amount = (amount < 1 ? 1 : amount );
			// Amount is at least 1. Ids 332 and 344 are capped at 16 and other stackable items at
			// 64, so 0 becomes 1, 100 becomes 64, and 20 for id 332 becomes 16.
			if(itemId == 332 || itemId == 344){
				if(amount > 16){ amount = 16; }
			}else if(Items.isStackable(itemId) && amount > 64){
				amount = 64;
			}
			
			// Validate type
			itemType = (itemType == 0 || itemType < -1 ? -1 : itemType);
			
			// Grab data
			double[] data = GiantShop.db.grab(itemId, itemType);
			// Here an entry counts as existing when grab's first value is not -1.
			if(data[0] != -1){
				// Output data
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Item already exists.");
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&c Item already exists.");
				return true;
			}
			
			// Check data
			if(itemId == -1){
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Invalid item.");
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&c Invalid item.");
				return true;
			}else if(itemType != -1 && !Items.validateType(itemId, itemType)){
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] "+itemType+" is not a valid data type for "+Items.name(Items.validate(""+itemId, ""))+".");
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&f &f"+itemType+"&c is not a valid data type for &f"+Items.name(Items.validate(""+itemId, ""))+"&c.");
				return true;
			}
			// At least one side must have a positive price.
			if(buy  <= 0 && sell <= 0){
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Buy & Sell cannot both be -1.");
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&c Buy & Sell cannot both be -1.");
				return true;
			}
			
			// Add data to database
			GiantShop.db.add(itemId, itemType, buy, sell, amount);
			
			// Output new data
			ItemID name = Items.validate(itemId + ":" + itemType, "");
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] Item "+Items.name(name)+" added:");
			}else{
				Messager.say("&d[&f" + GiantShop.name + "&d]&f Item "+Items.name(name)+" added:");
			}
			// Only the nonzero prices are echoed back.
			if(buy != 0){ 
				if(!(player instanceof Player)){
					player.sendMessage("Purchasable: ["+amount+"] for "+buy+" ");
				}else{
					Messager.say("Purchasable: &d[&f"+amount+"&d]&f for &d"+buy+" ");
				}
			}
			if(sell != 0){ 
				if(!(player instanceof Player)){
					player.sendMessage("Sellable: ["+amount+"] for "+sell+" ");
				}else{
					Messager.say("Sellable: &d[&f"+amount+"&d]&f for &d"+sell+" ");
				}
			}
		}else{
			if(!(player instanceof Player)){
			player.sendMessage("["+GiantShop.name+"] invalid usage of command add!");
			return true;
			}
			Messager.say("&d[&f" + GiantShop.name + "&d]&f invalid usage of command add!");
		}
		return true;
	}
  
	// Update item price
	public boolean update(CommandSender player, String[] args) {
		// Check command if it fulfills command requirements
		if(args.length >= 5){
      // Fetch data
			String item = String.valueOf(args[1]);
			int amount = Integer.valueOf(String.valueOf(args[2])==null ? "1" : String.valueOf(args[2]));
			// Prices are parsed as in add.
			double  buy = Double.valueOf(String.valueOf(args[3])==null ? "0" : String.valueOf(args[3]));
			double sell = Double.valueOf(String.valueOf(args[4])==null ? "0" : String.valueOf(args[4]));

			if(args.length >= 6) Integer.valueOf(String.valueOf(args[5])==null ? "0" : String.valueOf(args[5]));
			
      // Figure out itemID and itemType
			int itemId = -1;
			int itemType = -1;
			if(item.contains(":")){
				String[] data = item.split(":");
				try {
					itemType = Integer.valueOf(data[1]);
				} catch (NumberFormatException e) {
					itemType = -1;
				}
				itemId = Items.validate(data[0]);
			}else{
				itemId = Items.validate(item);
			}
			
			// Validate amount (items 332 and 344 are capped at 16, other stackables at 64)
			amount = (amount < 1 ? 1 : amount );
			// Same clamping as in add, so an update cannot store an amount above the cap for that
			// id.
			if(itemId == 332 || itemId == 344){
				if(amount > 16){ amount = 16; }
			}else if(Items.isStackable(itemId) && amount > 64){
				amount = 64;
			}
			
			// Validate type
			itemType = (itemType == 0 || itemType < -1 ? -1 : itemType);
			
			// Grab item data
			double[] data = GiantShop.db.grab(itemId, itemType);
			if(data[0] == -1){
				// Output data
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Item does not exist.");
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&c Item does not exist.");
				return true;
			}
      
			// Check data
			if(itemId == -1){
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Invalid item.");
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&c Invalid item.");
				return true;
			}else if(itemType != -1 && !Items.validateType(itemId, itemType)){
				Messager.say("&f"+itemType+"&c is not a valid data type for &f"+Items.name(Items.validate(""+itemId, ""))+"&c.");
				return true;
			}
			// Only both prices exactly 0 are refused; other values, such as -1 for one side, pass
			// through to db.update.
			if(buy  == 0 && sell == 0){
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Buy & Sell cannot both be 0.");
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&c Buy & Sell cannot both be 0.");
				return true;
			}
			
			// Update data in database
			GiantShop.db.update(itemId, itemType, buy, sell, amount);
			
			// Output new data
			ItemID name = Items.validate(itemId + ":" + itemType, "");
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] Item "+Items.name(name)+" Updated:");
			}else{
				Messager.say("&d[&f" + GiantShop.name + "&d]&f Item "+Items.name(name)+" Updated:");
			}
			if(buy != 0){
				if(!(player instanceof Player)){
					player.sendMessage("Purchasable: ["+amount+"] for "+buy+" ");
				}else{
					Messager.say("Purchasable: &d[&f"+amount+"&d]&f for &d"+buy+" ");
				}
			}
			if(sell != 0){
				if(!(player instanceof Player)){
					player.sendMessage("Sellable: ["+amount+"] for "+sell+" ");
				}else{
					Messager.say("Sellable: &d[&f"+amount+"&d]&f for &d"+sell+" ");
				}
			}
		}else{
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] invalid usage of command update!");
				return true;
			}
			Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command update!");
		}
		return true;
	}
	
	// Remove item from list
	public boolean remove(CommandSender player, String[] args) {
		// Validate command arguments
		if(args.length != 2){
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] invalid usage of command remove!");
				return true;
			}
			Messager.say("&d[&f" + GiantShop.name + "&d]&c invalid usage of command remove!");
			return true;
		}

    // Figure out itemID and itemType
		String item = String.valueOf(args[1]);
		int itemId = 0;
		int dataType = -1;
    if(item.contains(":")){
			String[] data = item.split(":");
			try {
				dataType = Integer.valueOf(data[1]);
			} catch (NumberFormatException e) {
				dataType = -1;
			}
			itemId = Items.validate(data[0]);
		}else{
			// Only numeric item IDs are accepted here
			try { Integer.parseInt(item); itemId = Items.validate(item); }catch (Exception e) {
				Messager.say("&d[&f" + GiantShop.name + "&d]&c Given itemID is no integer! Perhaps you ment to use /shop loc remove?");
				return true;
			}
		}
    
    // Output that removal process is started
    if(!(player instanceof Player)){
		player.sendMessage("["+GiantShop.name+"] Removing item");
	}else{
		Messager.say("&d[&f" + GiantShop.name + "&d]&f Removing item");
	}
    
    // Remove item
		GiantShop.db.remove(itemId, dataType);
		return true;
	}
  
  // Save to config when called upon
	public boolean save(CommandSender player){
		if(!(player instanceof Player)){
			player.sendMessage("["+GiantShop.name+"] Saving new config");
			GiantShop.save();
			return true;
		}
		Messager.say("&d[&f" + GiantShop.name + "&d]&f Saving new config");
		GiantShop.save();
		return true;
	}

	// Export shop items to data.csv
	public boolean export(CommandSender player) {
		// Fetch current prices
		ArrayList<double[]> items = GiantShop.db.grabAll();
		
		if(!(player instanceof Player)){
			player.sendMessage("["+GiantShop.name+"] Exporting data to CSV!");
		}else{
			Messager.say("&d[&f" + GiantShop.name + "&d]&f Exporting data to CSV!");
		}
		
		// Check if there are any items to be exported
		if(items.isEmpty()){
			if(!(player instanceof Player)){
				player.sendMessage("Nothing to export");
				return true;
			}
			Messager.say("Nothing to export");
			return true;
		}
		
		try {
		    // The directory and file name are joined without a separator, so plugin.directory is
		    // expected to end with one.
		    BufferedWriter f = new BufferedWriter(new FileWriter(plugin.directory+"data.csv"));
			f.write("id, dataType, sellFor, buyFor, amount");
			f.newLine();
            for(int i=0; i<items.size(); i++) {
				// Get data
				double[] data = items.get(i);

				int    itemId  = (int)data[0];
				int    dataType  = (int)data[1];
				double sellFor   = data[2];
				double buyFor    = data[3];
				int    amount = (int)data[4];
				
				// The int columns are written without decimals and the prices as doubles, for
				// example "17, 2, 12.5, 3.0, 16".
				f.write(itemId+", "+dataType+", "+sellFor+", "+buyFor+", "+amount);
				f.newLine();
            }
			f.flush();
            f.close();
        }catch(Exception e){
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Failed exporting."+e);
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&f Failed exporting.");
				return true;
		}finally{
			if(!(player instanceof Player)){
				player.sendMessage("["+GiantShop.name+"] Finished exporting.");
			}else{
				Messager.say("&d[&f" + GiantShop.name + "&d]&f Finished exporting.");
			}
			return true;
		}
	}
	
	// Replace shop items with the contents of data.csv
	public boolean imports(CommandSender player) {
		// Items read from the CSV file
		ArrayList<double[]> items = new ArrayList<double[]>();
		
		if(!(player instanceof Player)){
			player.sendMessage("["+GiantShop.name+"] Importing data from CSV!");
		}else{
			Messager.say("&d[&f" + GiantShop.name + "&d]&f Importing data from CSV!");
		}
		
		// try-with-resources closes the reader on every path.
		try(BufferedReader br = new BufferedReader(new FileReader(plugin.directory+"data.csv"))){
            String line;
            StringTokenizer st = null;
            int lineNumber = 0;
            int tokenNumber = 0;         
            if(br.ready()){
                while ((line = br.readLine()) != null) {
                    lineNumber++;
                    
                    // skip the first line of the file
                    // header information
                    if (lineNumber <= 1){ continue; }
					
                    // break comma separated line using ", "
                    st = new StringTokenizer(line, ", ");
                    
					ArrayList<Double> values = new ArrayList<Double>();
                    while (st.hasMoreTokens()) {
                        tokenNumber++;
						// A non-numeric token throws here and is handled by the catch, before
						// anything is truncated.
						values.add(Double.parseDouble(st.nextToken()));
                    }
					
					// Tokens after the fifth are ignored. A line with fewer than five tokens
					// throws and aborts the whole import.
					double[] item = {values.get(0),values.get(1),values.get(2),values.get(3),values.get(4)};
					tokenNumber = 0;
					items.add(item);
                }
            } 
        } catch(Exception e) { 
				if(!(player instanceof Player)){
					player.sendMessage("["+GiantShop.name+"] Failed importing.");
					// Only the console path logs the stack trace.
					log.log(Level.SEVERE,"",e);
					return true;
				}
				Messager.say("&d[&f" + GiantShop.name + "&d]&f Failed importing.");
				return true;
		}
		GiantShop.db.truncate();
		for(int i=0; i<items.size(); i++) {
			double[] item = items.get(i);
			// The casts drop fractions, so 14.9 in the dataType column is stored as 14.
			GiantShop.db.add((int)item[0], (int)item[1], item[2], item[3], (int)item[4]);
		}
		if(!(player instanceof Player)){
			player.sendMessage("["+GiantShop.name+"] Finished importing.");
		}else{
			Messager.say("&d[&f" + GiantShop.name + "&d]&f Finished importing.");
		}
		return true;
	}
}
