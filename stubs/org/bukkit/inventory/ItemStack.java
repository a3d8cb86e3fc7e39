// Stand-in for the Bukkit API's ItemStack (the host provides the real one): an amount of one item
// id and data value (durability). getType gives the id.
package org.bukkit.inventory;

import org.bukkit.material.MaterialData;

public class ItemStack {
    private final int type;
    private final short durability;
    private int amount;

    public ItemStack(int type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(int type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public int getType() {
        return type;
    }

    public short getDurability() {
        return durability;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public MaterialData getData() {
        return new MaterialData(type, (byte) durability);
    }

    @Override
    public String toString() {
        return amount + " x " + type + ":" + durability;
    }
}
