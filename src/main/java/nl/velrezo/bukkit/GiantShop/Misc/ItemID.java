package nl.velrezo.bukkit.GiantShop.Misc;

/**
 * An item id with its data type, -1 being none.
 */
public class ItemID {
    public final int id;
    public final int type;

    public ItemID(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
