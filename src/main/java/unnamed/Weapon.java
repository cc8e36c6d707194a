/*
 * Builds a weapon's stats from its id by filling every field from a fixed table in the
 * constructor's switch. Ids 0 to 17 are defined. Any other id prints an error and leaves every
 * field at 0. For every defined id, level and index equal the id and powerLevel equals power.
 * spare is never set here.
 */
package unnamed;

public class Weapon {

	public byte	index        = 0;
	public int  cost         = 0;
	public int	sellPrice    = 0;
	/**
	 * Across ids 0–17, range steps through 3, 5, 8, 10, 15, 20 and 25 and never decreases as the
	 * id rises.
	 */
	public int	range        = 0;
	public int  power        = 0;
	public int  speed        = 0;
	public int	powerLevel   = 0;
	public int	bonusA       = 0;
	public int  bonusB       = 0;
	/**
	 * Tier 1 is ids 0–5 (power 1, durability 10). Tier 2 is ids 6–10 (power 3, durability 20).
	 * Tier 3 is ids 11–14 (power 5, durability 30). Tier 4 is ids 15–16 (power 7, durability 40).
	 * Tier 5 is id 17 (power 10, durability 50).
	 */
	public int  tier         = 0;
	public int  durability   = 0;
	/**
	 * variant is 0 at the first id of each tier: 0, 6, 11, 15 and 17.
	 */
	public int  variant      = 0;
	public int level = 0;
	public int spare = 0;

	public Weapon(int id) {
		switch(id) {
		case 0:
			level = 0;
			index = 0;
			cost = 0;
			sellPrice = 0;
			range = 3;
			power = 1;
			speed = 3;
			powerLevel = 1;
			bonusA = 0;
			bonusB = 0;
			tier = 1;
			durability = 10;
			variant = 0;
			break;
		case 1:
			level = 1;
			index = 1;
			cost = 10;
			sellPrice = 10;
			range = 3;
			power = 1;
			speed = 5;
			powerLevel = 1;
			bonusA = 0;
			bonusB = 0;
			tier = 1;
			durability = 10;
			variant = 1;
			break;
		// cost and sellPrice are set separately. For example, id 2 has cost 0 and sellPrice 20,
		// while id 3 has cost 20 and sellPrice 0.
		case 2:
			level = 2;
			index = 2;
			cost = 0;
			sellPrice = 20;
			range = 3;
			power = 1;
			speed = 5;
			powerLevel = 1;
			bonusA = 0;
			bonusB = 0;
			tier = 1;
			durability = 10;
			variant = 2;
			break;
		case 3:
			level = 3;
			index = 3;
			cost = 20;
			sellPrice = 0;
			range = 3;
			power = 1;
			speed = 5;
			powerLevel = 1;
			bonusA = 0;
			bonusB = 0;
			tier = 1;
			durability = 10;
			variant = 3;
			break;
		case 4:
			level = 4;
			index = 4;
			cost = 10;
			sellPrice = 10;
			range = 5;
			power = 1;
			speed = 3;
			powerLevel = 1;
			bonusA = 0;
			bonusB = 0;
			tier = 1;
			durability = 10;
			variant = 4;
			break;
		case 5:
			level = 5;
			index = 5;
			cost = 20;
			sellPrice = 0;
			range = 5;
			power = 1;
			speed = 3;
			powerLevel = 1;
			bonusA = 0;
			bonusB = 0;
			tier = 1;
			durability = 10;
			variant = 6;
			break;
		case 6:
			level = 6;
			index = 6;
			cost = 40;
			sellPrice = 40;
			range = 8;
			power = 3;
			speed = 10;
			powerLevel = 3;
			bonusA = 0;
			bonusB = 0;
			tier = 2;
			durability = 20;
			variant = 0;
			break;
		case 7:
			level = 7;
			index = 7;
			cost = 30;
			sellPrice = 50;
			range = 8;
			power = 3;
			speed = 10;
			powerLevel = 3;
			bonusA = 0;
			bonusB = 0;
			tier = 2;
			durability = 20;
			variant = 1;
			break;
		case 8:
			level = 8;
			index = 8;
			cost = 50;
			sellPrice = 30;
			range = 8;
			power = 3;
			speed = 10;
			powerLevel = 3;
			bonusA = 0;
			bonusB = 0;
			tier = 2;
			durability = 20;
			variant = 2;
			break;
		case 9:
			level = 9;
			index = 9;
			cost = 40;
			sellPrice = 40;
			range = 10;
			power = 3;
			speed = 8;
			powerLevel = 3;
			bonusA = 0;
			bonusB = 0;
			tier = 2;
			durability = 20;
			variant = 3;
			break;
		case 10:
			level = 10;
			index = 10;
			cost = 30;
			sellPrice = 50;
			range = 10;
			power = 3;
			speed = 8;
			powerLevel = 3;
			bonusA = 0;
			bonusB = 0;
			tier = 2;
			durability = 20;
			variant = 4;
			break;
		case 11:
			level = 11;
			index = 11;
			cost = 50;
			sellPrice = 80;
			range = 10;
			power = 5;
			speed = 15;
			powerLevel = 5;
			bonusA = 0;
			bonusB = 0;
			tier = 3;
			durability = 30;
			variant = 0;
			break;
		case 12:
			level = 12;
			index = 12;
			cost = 80;
			sellPrice = 50;
			range = 10;
			power = 5;
			speed = 15;
			powerLevel = 5;
			bonusA = 0;
			bonusB = 0;
			tier = 3;
			durability = 30;
			variant = 1;
			break;
		case 13:
			level = 13;
			index = 13;
			cost = 50;
			sellPrice = 80;
			range = 15;
			power = 5;
			speed = 10;
			powerLevel = 5;
			bonusA = 0;
			bonusB = 0;
			tier = 3;
			durability = 30;
			variant = 2;
			break;
		case 14:
			level = 14;
			index = 14;
			cost = 80;
			sellPrice = 50;
			range = 15;
			power = 5;
			speed = 10;
			powerLevel = 5;
			bonusA = 0;
			bonusB = 0;
			tier = 3;
			durability = 30;
			variant = 3;
			break;
		case 15:
			level = 15;
			index = 15;
			cost = 100;
			sellPrice = 80;
			range = 15;
			power = 7;
			speed = 20;
			powerLevel = 7;
			// Ids 15 and 16 are the first with non-zero bonuses, 1 each. Only id 17 goes higher,
			// to 3.
			bonusA = 1;
			bonusB = 1;
			tier = 4;
			durability = 40;
			variant = 0;
			break;
		case 16:
			level = 16;
			index = 16;
			cost = 80;
			sellPrice = 100;
			range = 20;
			power = 7;
			speed = 15;
			powerLevel = 7;
			bonusA = 1;
			bonusB = 1;
			tier = 4;
			durability = 40;
			variant = 1;
			break;
		// Top id: range 25, speed 25, and both cost and sellPrice 120.
		case 17:
			level = 17;
			index = 17;
			cost = 120;
			sellPrice = 120;
			range = 25;
			power = 10;
			speed = 25;
			powerLevel = 10;
			bonusA = 3;
			bonusB = 3;
			tier = 5;
			durability = 50;
			variant = 0;
			break;
		// For an unknown id, every field keeps its default of 0, including index and level.
		default:
			System.out.println("根本没有这把武器，ID错误！！！！");
			break;
		}
	}
}
