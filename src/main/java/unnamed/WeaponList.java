package unnamed;

import java.util.Vector;

/**
 * The weapons the hero owns. Pickups and rewards call add, which CLDC's Vector does not have.
 */
public class WeaponList extends Vector {
	public final void add(Weapon weapon) {
		addElement(weapon);
	}
}
