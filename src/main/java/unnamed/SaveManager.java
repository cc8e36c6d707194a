/*
 * Keeps one saved game as a single record in the record store "save": save writes GameData's
 * progress, then the player's statics, then the current hero's hp, bottles and weapons, and
 * loadGame reads them back in exactly the same order, so any field added to one side must be added
 * to the other at the same place. Both methods print and swallow any exception, and loadGame
 * reports it as false. Only a successful save or load sets GameData.hasSavedGame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: one record holding the progress of GameData and what the hero has.
 * GameData.hasSavedGame tells the main menu whether one exists.
 */
public class SaveManager {
	public static final String STORE = "save";

	/**
	 * True when a saved game exists.
	 */
	public static boolean exists() {
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores gives null when the MIDlet owns no stores, which the null check covers.
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (STORE.equals(stores[i])) {
				return true;
			}
		}
		return false;
	}

	public static void save() {
		Wallet hero = BattleScene.getCurrentHero();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Each flags row is stored as exactly three booleans, so wider rows would lose their
			// extra columns.
			for (int i = 0; i < GameData.flags.length; i++) {
				for (int j = 0; j < 3; j++) {
					out.writeBoolean(GameData.flags[i][j]);
				}
			}
			out.writeInt(GameData.stage);
			out.writeInt(GameData.subStage);
			out.writeInt(GameData.levelIndex);
			out.writeInt(GameData.phase);
			// No length is written; loading reads back as many ints as Wallet's stats array holds,
			// so its size must not change between save and load.
			int[] stats = Wallet.getStats();
			for (int i = 0; i < stats.length; i++) {
				out.writeInt(stats[i]);
			}
			out.writeInt(Wallet.getMp());
			out.writeInt(Wallet.getMaxMp());
			out.writeInt(Wallet.getGold());
			out.writeInt(Wallet.getSkillPoints());
			out.writeByte(Wallet.slotA);
			out.writeByte(Wallet.slotB);
			out.writeByte(Wallet.slotC);
			// itemSlots goes out raw with no length, and readFully on load expects the same number
			// of bytes.
			out.write(Wallet.itemSlots);
			out.writeInt(hero.hp);
			out.writeInt(hero.maxHp);
			// Only bottle counts of kinds 0 and 1 are kept; loading adds that many items of each
			// kind to a new Inventory.
			out.writeInt(hero.inventory.getQuantity(0));
			out.writeInt(hero.inventory.getQuantity(1));
			// The weapon count comes first so loading knows how many levels follow.
			out.writeInt(hero.dropItems.size());
			for (int i = 0; i < hero.dropItems.size(); i++) {
				out.writeInt(((Weapon) hero.dropItems.elementAt(i)).level);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// A new store is empty, so the first save adds record 1; later saves overwrite it, and
			// loadGame reads record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
			GameData.hasSavedGame = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the saved game into GameData and the current hero. False when there is none.
	 */
	public static boolean loadGame() {
		Wallet hero = BattleScene.getCurrentHero();
		try {
			// With create false a missing store throws, which ends in the catch and returns false.
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			byte[] record = store.getRecord(1);
			store.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			for (int i = 0; i < GameData.flags.length; i++) {
				for (int j = 0; j < 3; j++) {
					GameData.flags[i][j] = in.readBoolean();
				}
			}
			GameData.stage = in.readInt();
			GameData.subStage = in.readInt();
			GameData.levelIndex = in.readInt();
			GameData.phase = in.readInt();
			int[] stats = Wallet.getStats();
			for (int i = 0; i < stats.length; i++) {
				stats[i] = in.readInt();
			}
			Wallet.setMp(in.readInt());
			int maxMp = in.readInt();
			int gold = in.readInt();
			Wallet.restore(maxMp, gold);
			Wallet.setSkillPoints(in.readInt());
			Wallet.slotA = in.readByte();
			Wallet.slotB = in.readByte();
			Wallet.slotC = in.readByte();
			in.readFully(Wallet.itemSlots);
			hero.hp = in.readInt();
			hero.maxHp = in.readInt();
			hero.inventory = new Inventory();
			for (int slot = 0; slot < 2; slot++) {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					hero.inventory.addItem(slot);
				}
			}
			hero.dropItems.removeAllElements();
			int weapons = in.readInt();
			for (int i = 0; i < weapons; i++) {
				hero.dropItems.addElement(new Weapon(in.readInt()));
			}
			GameData.hasSavedGame = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
