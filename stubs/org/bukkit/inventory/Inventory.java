// Stand-in for the Bukkit API's Inventory (the host provides the real one): 36 slots that hold
// stacks of up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private static final int MAX_STACK = 64;
    private ItemStack[] slots = new ItemStack[36];

    /** Adds the items, filling stacks of the same item first; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int s = 0; s < slots.length && amount > 0; s++) {
                    ItemStack slot = slots[s];
                    if (pass == 0 && slot != null && slot.getType() == item.getType() && slot.getDurability() == item.getDurability()) {
                        int put = Math.min(amount, MAX_STACK - slot.getAmount());
                        slot.setAmount(slot.getAmount() + put);
                        amount -= put;
                    } else if (pass == 1 && slot == null) {
                        slots[s] = new ItemStack(item.getType(), Math.min(amount, MAX_STACK), item.getDurability());
                        amount -= slots[s].getAmount();
                    }
                }
            }
            if (amount > 0) left.put(i, new ItemStack(item.getType(), amount, item.getDurability()));
        }
        return left;
    }

    /** Whether the stacks of this item id add up to at least amount. */
    public boolean contains(int type, int amount) {
        for (ItemStack stack : all(type).values()) {
            amount -= stack.getAmount();
        }
        return amount <= 0;
    }

    /** The stacks of this item id, by slot. */
    public HashMap<Integer, ItemStack> all(int type) {
        HashMap<Integer, ItemStack> found = new HashMap<Integer, ItemStack>();
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] != null && slots[s].getType() == type) found.put(s, slots[s]);
        }
        return found;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        slots = items.clone();
    }
}
