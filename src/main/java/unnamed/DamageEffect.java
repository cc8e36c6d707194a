/*
 * A collectible orb that slows to a stop, is absorbed when it touches the current hero, and then
 * adds its lifetime value to the hero's hp, the shared mp or the shared experience, chosen by
 * kind. start resets the trail and the static speed and enters state 0, where update moves the orb
 * and tests for a hit. A hit switches to state 1, where the reward is applied once the absorb
 * animation is done. draw paints up to three earlier positions behind the orb as a trail.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DamageEffect extends Sprite {

    /**
     * Up to three earlier positions, newest first; -1 in x marks an empty slot that draw skips.
     */
    private int[][] history = {
            {-1, -1},
            {-1, -1},
            {-1, -1}
    };
    /**
     * Static, so every instance shares it, and each start resets it.
     */
    public static int speed = 0;

    public DamageEffect(GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    public final void start(long frameTime, int effectType) {
        active = true;
        kind = effectType;
        animation = EffectAssets.soulEffect;
        speed = 0;

        for (int i = 0; i < history.length; i++) {
            history[i][0] = -1;
            history[i][1] = -1;
        }

        setState((byte) 0, frameTime);
    }

    /**
     * Kind picks an animation pair: kind 0 loops 4 while flying and plays 1 once on absorb, kind 1
     * uses 8 and 3, and any other kind uses 14 and 13. Entering state 1 for kind 0 also clears the
     * trail.
     */
    public final void setState(byte newState, long frameTime) {
        super.setState(newState, frameTime);

        if (kind == 0) {
            if (state == 0) {
                startAnimation(4, true, frameTime);
            } else if (state == 1) {
                for (int i = 0; i < history.length; i++) {
                    history[i][0] = -1;
                    history[i][1] = -1;
                }
                startAnimation(1, false, frameTime);
            }
        } else if (kind == 1) {
            if (state == 0) {
                startAnimation(8, true, frameTime);
            } else if (state == 1) {
                startAnimation(3, false, frameTime);
            }
        } else {
            if (state == 0) {
                startAnimation(14, true, frameTime);
            } else if (state == 1) {
                startAnimation(13, false, frameTime);
            }
        }
    }

    public final void update(long frameTime, Sprite[] sprites) {
        if (state == 0) {
            // Position before this frame's movement, used for the trail
            int startX = getX();
            int startY = getY();

            // Horizontal acceleration (vx changes by ax each frame)
            if (ax != 0) {
                // Movement happens only while ax is non-zero, so the orb stands still once it has
                // stopped. Example: vx 6 and ax -2 move it by 6, 4 and 2, then vx reaches 0 and ax
                // is cleared.
                x += vx;
                int direction = vx > 0 ? 1 : -1;
                vx += ax;

                // Stop acceleration if velocity reaches zero or reverses
                if (direction * vx <= 0) {
                    ax = 0;
                }
            }

            // Vertical acceleration
            if (ay != 0) {
                y += vy;
                int direction = vy > 0 ? 1 : -1;
                vy += ay;

                if (direction * vy <= 0) {
                    ay = 0;
                }
            }

            // Check for collision with player
            Wallet player = BattleScene.getCurrentHero();
            // With no hero hitbox the hit test is skipped. Otherwise the target is the hero's x
            // and the middle of its box height, with half the box width and half its height as the
            // extents.
            Hitbox playerHitbox = player.getHitbox(frameTime, 0);

            if (playerHitbox != null) {

                boolean hit = checkHit(
                        player.getX(),
                        player.getY() - (playerHitbox.height >> 1),
                        RandomUtil.jitter(speed),
                        playerHitbox.width >> 1,
                        playerHitbox.height >> 1,
                        true,
                        frameTime,
                        false
                );

                if (hit) {
                    setState((byte) 1, frameTime);
                    return;
                }
            }
            // grows every frame until the cap
            speed += 8192;

            if (speed > RandomUtil.nextInt(10)) {
                speed = RandomUtil.nextInt(10);
            }

            // history recording for motion trail effect
            if (history[0][0] != startX || history[0][1] != startY) {
                // Shift history: older positions move back
                for (int i = history.length - 1; i > 0; i--) {
                    // A position is recorded only when it differs from the newest entry, so a
                    // resting orb adds no duplicates; the shift drops the oldest entry.
                    history[i][0] = history[i - 1][0];
                    history[i][1] = history[i - 1][1];
                }

                history[0][0] = startX;
                history[0][1] = startY;
            }
        } else if (state == 1) {

            // After the absorb animation finishes, active is cleared and the lifetime value is
            // added; while the hero is dead, the orb stays in state 1 and keeps waiting.
            Wallet player = BattleScene.getCurrentHero();

            // Wait for animation and restore resource
            if (isDone(frameTime) && !player.isDead()) {
                active = false;

                // Apply value to player
                if (kind == 0) {
                    // Health orb
                    player.hp += lifetime;
                    // Hp and mp are capped at their maximums, while experience for kind 2 is added
                    // with no cap.
                    if (player.hp > player.maxHp) {
                        player.hp = player.maxHp;
                    }
                } else if (kind == 1) {
                    // MP orb
                    Wallet.setMp(Wallet.getMp() + lifetime);
                    if (Wallet.getMp() > Wallet.getMaxMp()) {
                        Wallet.setMp(Wallet.getMaxMp());
                    }
                } else if (kind == 2) {
                    // EXP orb
                    Wallet.setExpTotal(Wallet.getExpTotal() + lifetime);
                }
            }
        }
    }

    public final void draw(Graphics g, long frameTime) {
        // Draw motion trail (from oldest to newest)
        for (int i = history.length - 1; i > -1; i--) {
            // Slot i draws animation animIndex + i + 1 at the stored world position shifted by
            // cameraY, starting from the oldest; super.draw paints the orb itself last, so it sits
            // on top.
            if (history[i][0] != -1) {
                // Each older position draws the next animation after the current one
                animation.draw(
                        g,
                        this.animIndex + i + 1,
                        frameTime - startTime,
                        history[i][0],
                        history[i][1] - GameData.cameraY,
                        facing
                );
            }
        }

        super.draw(g, frameTime);
    }

    public final void release() {
        history = null;
    }

    public final void onCollide(int offsetX, int offsetY, Hitbox hitbox, long frameTime) {
    }

    public final void pause(long frameTime, int pauseType) {
    }

    public final void resume(long frameTime) {
    }
}
