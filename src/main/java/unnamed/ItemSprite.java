/*
 * A bonus item that bounces around the play area for 20 seconds, then drifts off screen, and
 * grants an effect when the current hero touches it. start sets its kind, its animation and a
 * random non-zero velocity. Each update recomputes the time left from the scene's frameElapsed
 * clock and tests the item box against part of the hero's box. On a hit it applies the pickup and
 * deactivates; otherwise it moves and bounces the item. pause freezes update entirely, and resume
 * restarts the timer.
 */
package unnamed;

public class ItemSprite extends Sprite {


    /**
     * While true, update does nothing, so the item neither moves, times out nor can be picked up.
     */
    private boolean paused = false;

    public ItemSprite(GameCanvas canvas) {
        super(canvas);
        // The scene captured here holds the floating display arrays that a pickup writes into.
        scene = canvas.screenManager.currentScene;
    }

    public final void update(long gameTime, Sprite[] allSprites) {
        if (removed) return;

        if (!paused) {
            // Time left of the 20 s that start gives, by the battle scene's clock
            lifetime = 20000 - (int) (canvas.screenManager.currentScene.frameElapsed - startTime);

            // Get the item's current collision box
            Hitbox itemHitbox = getHitbox(gameTime, 0);

            // Set up item's hitbox in world space
            itemBox.setFrom(getX(), getY(), getHitbox(gameTime, 0));

            // Set up player's hitbox in world space
            heroBox.setFrom(BattleScene.getCurrentHero().getX(),
                    BattleScene.getCurrentHero().getY(),
                    BattleScene.getCurrentHero().getHitbox(gameTime, 0));

            // This cuts the hero box to its lower-right quarter. Example: x 100 with width 40
            // becomes width 20 at x 120, spanning 120 to 140, and y is treated the same way.
            heroBox.width >>= 1; // Divide width by 2 (>> 1)
            heroBox.height >>= 1;
            heroBox.x += heroBox.width;
            heroBox.y += heroBox.height;

            // A hit needs both boxes to have non-zero width and the hero to be alive; after any
            // hit the item deactivates, whatever its kind.
            if (Hitbox.intersects(itemBox, heroBox) &&
                    !BattleScene.getCurrentHero().isDead()) {
                if (kind == 0) {

                    // Kind 0 uses floating slot 0 and every other kind uses slot 1; each pickup
                    // restarts its slot at y -slotWidth and timer 0, with a value of its own.
                    scene.floatingVisible[0] = true;
                    scene.floatingY[0] = -scene.slotWidth;
                    scene.floatingTimer[0] = 0;
                    scene.floatingValue[0] = 134;

                    BattleScene.getCurrentHero().collect(gameTime);

                } else if (kind == 1) {
                    scene.floatingVisible[1] = true;
                    scene.floatingY[1] = -scene.slotWidth;
                    scene.floatingTimer[1] = 0;
                    scene.floatingValue[1] = 135;
                    // Apart from the floating display, kind 1 only sets the hero's cooldown to
                    // 100.
                    BattleScene.getCurrentHero().cooldown = 100;
                } else if (kind == 2) {
                    scene.floatingVisible[1] = true;
                    scene.floatingY[1] = -scene.slotWidth;
                    scene.floatingTimer[1] = 0;
                    scene.floatingValue[1] = 136;

                    Weapon weapon = null;

                    // Kind 2 adds a random weapon whose id range depends on the level: level 7,
                    // for example, draws from nextInt(6, 10), and level 19 always gives weapon 17.
                    // Level indexes outside the listed cases add no weapon.
                    switch (GameData.levelIndex) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            weapon = new Weapon(RandomUtil.nextInt(0, 5));
                            BattleScene.getCurrentHero().dropItems.add(weapon);
                            break;
                        case 2:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            weapon = new Weapon(RandomUtil.nextInt(11, 14));
                            BattleScene.getCurrentHero().dropItems.add(weapon);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            weapon = new Weapon(RandomUtil.nextInt(6, 10));
                            BattleScene.getCurrentHero().dropItems.add(weapon);
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            weapon = new Weapon(RandomUtil.nextInt(15, 16));
                            BattleScene.getCurrentHero().dropItems.add(weapon);
                            break;
                        case 19:
                            weapon = new Weapon(17);
                            BattleScene.getCurrentHero().dropItems.add(weapon);
                            break;

                    }

                } else if (kind == 3) {
                    scene.floatingVisible[1] = true;
                    scene.floatingY[1] = -scene.slotWidth;
                    scene.floatingTimer[1] = 0;
                    scene.floatingValue[1] = 137;
                }

                active = false;
                return;
            }

            // The item bounces only while time remains. If half its hitbox crosses x 0 or 320, or
            // y 55 or 295, it is put back against that edge and its velocity on that axis is
            // reversed.
            if (lifetime > 0) {
                // Check if hitbox goes off LEFT edge of screen (x < 0)
                // Subtract half hitbox width to detect edge collision
                if (getX() - (itemHitbox.width >> 1) < 0) {
                    setX(itemHitbox.width >> 1);
                    setVx(-getVx());

                    // Check if hitbox goes off RIGHT edge of screen (x > 320)
                } else if (getX() + (itemHitbox.width >> 1) > 320) {
                    setX(320 - (itemHitbox.width >> 1));
                    setVx(-getVx());
                }

                // Check if hitbox goes off TOP edge of screen (y < 55)
                if (getY() - (itemHitbox.height >> 1) < 55) {
                    setY(55 + (itemHitbox.height >> 1));
                    setVy(-getVy());

                    // Check if hitbox goes off BOTTOM edge of screen (y > 295)
                } else if (getY() + (itemHitbox.height >> 1) > 295) {
                    setY(295 - (itemHitbox.height >> 1));
                    setVy(-getVy());
                }
            }

            // Update item position
            x += vx;
            y += vy;

            // Check if item has moved completely off-screen
            // Uses hitbox size to ensure full item is off screen
            if (lifetime <= 0) {
                // Once time is up there is no bounce, so the item keeps its velocity and is
                // deactivated only after its box is wholly outside the same bounds.
                if (getX() + (itemHitbox.width >> 1) < 0 ||
                        getX() - (itemHitbox.width >> 1) > 320) {
                    active = false;
                }

                // Vertical off-screen check
                if (getY() + (itemHitbox.height >> 1) < 55 ||
                        getY() - (itemHitbox.height >> 1) > 295) {
                    active = false;
                }
            }
        }
    }

    /**
     * Each kind from 0 to 3 starts the bonus animation of the same index, looping; any other kind
     * starts none.
     */
    public final void start(long gameTime, int itemType) {
        active = true;
        lifetime = 20000;
        animation = EffectAssets.bonusEffect;
        this.kind = itemType;

        switch (this.kind) {
            case 0:
                startAnimation(0, true, gameTime);
                break;
            case 1:
                startAnimation(1, true, gameTime);
                break;
            case 2:  // Weapon item
                startAnimation(2, true, gameTime);
                break;
            case 3:
                startAnimation(3, true, gameTime);
                break;
        }

        // Random horizontal velocity, avoid 0
        int randomVx;

        randomVx = RandomUtil.nextInt(-3, 3);

        // Zero and negative values step down and positive ones step up, so the result is never 0:
        // 0 gives -1, 2 gives 3 and -3 gives -4.
        if (randomVx > 0) randomVx++;
        else randomVx--;

        setVx(randomVx);

        // Random vertical velocity,avoid 0
        int randomVy;


        randomVy = RandomUtil.nextInt(-3, 3);

        // Ensure non-zero velocity
        if (randomVy > 0) randomVy++;
        else randomVy--;

        setVy(randomVy);
    }

    public final void pause(long pauseTime, int reason) {
        paused = true;
    }

    public final void resume(long resumeTime) {
        paused = false;
        // Resetting startTime gives the full 20 s again after a pause.
        startTime = canvas.screenManager.currentScene.frameElapsed;
    }

    public final void onCollide(int offsetX, int offsetY, Hitbox hitbox, long frameTime) {
    }

    public final void release() {
    }
}
