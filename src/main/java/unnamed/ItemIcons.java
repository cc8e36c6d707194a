package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Weapon names by Weapon.level and their icon sheet, three 14-px icons a row.
 */
public class ItemIcons {
	public static final String[] icons = { "\u6728\u5251", "\u94c1\u5251", "\u94dc\u5251", "\u957f\u67aa", "\u706b\u5c16\u67aa", "\u94f6\u67aa", "\u98ce\u706b\u8f6e", "\u6df7\u5929\u7ef3", "\u91d1\u7816",
			"\u9634\u9633\u5251", "\u4e7e\u5764\u5f13", "\u9707\u5929\u7bad", "\u7ea2\u7f28\u67aa", "\u7384\u94c1\u5251", "\u4e5d\u9f99\u795e\u706b\u7f69", "\u7d2b\u91d1\u9524", "\u5927\u5200", "\u4e7e\u5764\u5708" };
	public static Image sheet = null;

	static {
		try {
			sheet = GraphicsUtil.loadImage("/menu/weapon_icons.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
