/*
 * Keeps two item slots, each created on its first add and counted up to 9. useItem applies a
 * slot's effect, to the current hero's hp or to the wallet's mp, and clears the slot when its
 * count reaches zero. The lookups return null or -1 when the index is at or beyond slots.length or
 * the slot is empty. The constructor also loads the bottle icon into a static field shared by all
 * instances.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Inventory {

	public static Image bottleIcon = null;
	public InventoryItem[] slots = null;

	public Inventory() {
		try {
			slots = new InventoryItem[2];
			bottleIcon = GraphicsUtil.loadImage("/menu/Icon_Bottle.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final InventoryItem getSlot(int index) {
		if (index >= slots.length)
			return null;
		if (slots[index] == null)
			return null;
		else
			return slots[index];
	}
	public final int getQuantity(int index) {
		if (index >= slots.length)
			return -1;
		if (slots[index] == null)
			return -1;
		else
			return slots[index].count;
	}

	public final int getItemId(int index) {
		if (index >= slots.length)
			return -1;
		if (slots[index] == null)
			return -1;
		else
			return slots[index].itemId;
	}

	/**
	 * 9 is the same cap that addItem enforces.
	 */
	public final boolean isFull(int index) {
		if (slots[index] == null)
			return false;
		else if (slots[index].count >= 9)
			return true;
		return false;
	}

	public final boolean addItem(int index) {
		if (index >= slots.length) {
			System.out.println("索引异常，没有这个道具");
			return false;
		}

		if (slots[index] == null) {
			// A new slot starts from the item's own count and is raised by one.
			slots[index] = new InventoryItem(index);
			slots[index].count++;
			return true;
		} else {
			// The count is capped at 9, and reaching 9 returns false. For example, a count of 8
			// becomes 9 and the call reports false even though the item was added.
			slots[index].count++;

			if (slots[index].count >= 9) {
				slots[index].count = 9;
				return false;
			}

			return true;
		}
	}

	public final boolean useItem(int index) {
		if (index >= slots.length) {
			System.out.println("索引异常，没有这个道具");
			return false;
		}

		if (slots[index] == null) {
			System.out.println("这个道具没有持有");
			return false;
		}

		// Slot 0 raises the hero's hp by 50, capped at maxHp. Slot 1 adds 30 to the hero's mp,
		// capped at maxMp.
		switch (index) {
		case 0: {
			if (BattleScene.getCurrentHero().hp + 50 >= BattleScene
					.getCurrentHero().maxHp)
				BattleScene.getCurrentHero().hp = BattleScene
						.getCurrentHero().maxHp;
			else
				BattleScene.getCurrentHero().hp += 50;
			break;
		}
		case 1: {
			if (Wallet.getMp() + 30 >= Wallet.getMaxMp())
				Wallet.setMp(Wallet.getMaxMp());
			else
				Wallet.setMp(Wallet.getMp() + 30);
			break;
		}
		}

		// For example, using the last item drops the count to 0 and clears the slot, so
		// getQuantity then returns -1.
		slots[index].count--;
		if (slots[index].count <= 0)
			slots[index] = null;
		return true;
	}

}
