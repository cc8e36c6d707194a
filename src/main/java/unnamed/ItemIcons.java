package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Weapon names by Weapon.level and their icon sheet, three 14-px icons a row.
 */
public class ItemIcons {
	public static final String[] icons = { "木剑", "铁剑", "铜剑", "长枪", "火尖枪", "银枪", "风火轮", "混天绳", "金砖",
			"阴阳剑", "乾坤弓", "震天箭", "红缨枪", "玄铁剑", "九龙神火罩", "紫金锤", "大刀", "乾坤圈" };
	public static Image sheet = null;

	static {
		try {
			sheet = GraphicsUtil.loadImage("/menu/weapon_icons.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
