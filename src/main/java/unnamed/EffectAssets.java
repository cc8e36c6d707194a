package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Static holder for the shared effect animations and hit images. loadEffects fills every field and
 * releaseEffects sets them all back to null.
 */
public class EffectAssets {

    public static Animation enemyDeadEffect;           // enemy destroyed explosion
    public static Animation bossDieEffect;             // boss death effect
    public static Animation bonusEffect;               // collectible item
    public static Animation hitEffect;                 // single hit effect
    public static Animation soulEffect;                // soul orb
    public static Animation bulletEffect;              // bullet trail
    public static Animation bulletEffectAlias;         // alias for bullet trail
    public static Image hitStartImage;                 // hit frame start
    public static Image hitEndImage;                   // hit frame end


    public static void loadEffects() {

        // enemy destroyed explosion
        enemyDeadEffect = new Animation(GameCanvas.fileLoader
                .loadAnimation("/Animation/enemy_dead.aej"), 0, true);

        // boss death
        bossDieEffect = new Animation(GameCanvas.fileLoader
                .loadAnimation("/Animation/boss_die.aej"), 0, true);

        // collectible item
        bonusEffect = new Animation(GameCanvas.fileLoader
                .loadAnimation("/Animation/bonus.aej"), 0, true);

        // The .trans resources use the one-argument Animation constructor, while the .aej
        // resources pass (0, true).
        hitEffect = new Animation(GameCanvas.fileLoader
                .loadAnimation("/Animation/hiteffect.trans"));

        // soul orb
        soulEffect = new Animation(GameCanvas.fileLoader
                .loadAnimation("/Animation/soul.aej"), 0, true);

        // bullet trail effect
        bulletEffect = new Animation(GameCanvas.fileLoader
                .loadAnimation("/Animation/bullet_effect.trans"));
        // The alias is the same object as bulletEffect, not a copy, so both fields have to be
        // nulled before the animation can be collected.
        bulletEffectAlias = bulletEffect;

        // hit effect frames
        try {
            // If hitEnd.png fails, hitStartImage is not loaded and keeps its previous value. The
            // exception is only printed.
            hitEndImage = GraphicsUtil.loadImage("/game/hitEnd.png");
            hitStartImage = GraphicsUtil.loadImage("/game/hitStart.png");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Afterwards every field is null until loadEffects runs again.
     */
    public static void releaseEffects() {
        // Release bullet trail references
        bulletEffectAlias = null;
        bulletEffect = null;

        // Release animations
        enemyDeadEffect = null;
        bonusEffect = null;
        soulEffect = null;
        hitEffect = null;

        // Release standalone images
        hitStartImage = null;
        hitEndImage = null;

        bossDieEffect = null;
    }
}
