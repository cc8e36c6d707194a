package unnamed;

/**
 * A stack in an Inventory slot.
 */
public class InventoryItem {
	public int itemId;
	public int count = 0;

	public InventoryItem(int itemId) {
		this.itemId = itemId;
	}
}
