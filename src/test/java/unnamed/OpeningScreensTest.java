package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpeningScreensTest {

	@BeforeClass
	public static void boot() {
		Game.start();
	}

	@Test
	public void a_splashHandsOnToTheCoverAndAKeyOpensTheMenu() {
		Game.waitFor(SplashScreen.class, 3000);
		CoverScreen cover = Game.waitFor(CoverScreen.class, 9000);
		Game.frames(50);
		assertFalse("begin_cg has played through", ((AnimSprite) Game.get(cover, "cursor")).finished);
		Game.press(-5);
		Game.waitFor(MenuScreen.class, 5000);
	}
}
