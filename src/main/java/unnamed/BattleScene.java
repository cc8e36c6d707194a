/*
 * Runs one battle level on a 320-by-240 area. loadAssets builds the level map, the monster
 * animations, the HUD images and the panels. Then update advances the level map and every active
 * sprite in spriteList, allyList, bulletList and enemyList, and paint draws the scrolling layers,
 * the sprites and either the HUD or the result tally. The four sprite arrays and the boss fields
 * are static and shared with other classes, and the hero is looked up through getCurrentHero as
 * the active phase-0 entry of spriteList. Once showingResult is set, update hands over to
 * updateResult and paint to drawResult, which step a staged tally of score into experience, level,
 * title and weapon reward, then change screen and save. The constructor runs first, loadAssets
 * before the first update or paint, and resetResult before the tally, while unload releases what
 * loading created.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseScreen {
    private Image mapBackground = null;
    private TileLayer foregroundLayer = null; // 近景地图对象
    private TileLayer midLayer = null; // 中层地图对象
    /**
     * Horizontal offset of the middle tile layer; paint advances it by midScrollSpeed and wraps it
     * at the layer's full width, tileWidth times tileCount.
     */
    private int midScrollX = 0;
    private int backScrollY = 0;
    /**
     * Pixels added to midScrollX on each paint call while neither frozen nor paused;
     * getScrollSpeed reports it, or 0 while frozen.
     */
    public int midScrollSpeed = 0;
    private int foregroundScrollX = 0;
    private int foregroundScrollY = 0;
    public int foregroundScrollSpeed = 0;
    /**
     * Horizontal offset of the background image; paint adds backScrollSpeed and wraps it below
     * twice the image width.
     */
    private int backScrollX = 0;
    private int backScrollBaseY = 0;
    public int backScrollSpeed = 0;
    /**
     * Cached spriteList index of the hero; getCurrentHero tries it first and rescans only when
     * that entry is missing, inactive or not phase 0.
     */
    private static int currentHeroIndex = 0;
    /**
     * The constructor gives each list 50 slots. Null and inactive entries are skipped by update
     * and paint; unload nulls every entry except the phase-0 ones in spriteList.
     */
    public static Sprite[] spriteList = null;
    public static Sprite[] allyList = null;
    public static Sprite[] enemyList = null;
    public static Sprite[] bulletList = null;
    public LevelMap levelMap = null;
    /**
     * Clock reading taken at the end of loadAssets; update measures all elapsed time from here.
     */
    private long lastTickTime = 0L;
    /**
     * Milliseconds since lastTickTime as of the last update, a running total rather than a
     * per-frame delta; sprites, the map, the paint flicker test and the enemy-bar timeout all use
     * this total.
     */
    public long frameElapsed = 0L;
    public boolean shaking = false;
    public boolean paused = false;
    public boolean dimmed = false;
    private boolean whiteFlash = false;
    public boolean frozen = false;
    public boolean showingResult = false;
    private Image bossBloodline = null;
    /**
     * Boss bar state read by drawHud: the bar shows only while bossBarShown is set and neither
     * timeFrozen nor bonusSkipped is, and bossHp over bossMaxHp sets its fill. loadAssets resets
     * all of them except bonusSkipped.
     */
    public static boolean bossBarShown = false;
    public static boolean bonusSkipped = false;
    public static boolean timeFrozen = false;
    public static int bossHp = 0;
    public static int bossMaxHp = 0;
    private AnimSprite battlePanel = null;
    private AnimSprite hunPanel = null;
    private Image barImage = null;
    private Image bloodBarImage = null;
    private Image numberWhiteImage = null;
    private Image numberBlueImage = null;
    private Image numberRedImage = null;
    private Image numberYellowImage = null;
    private Image enemyFaceBgImage = null;
    private Image enemyNameImage = null;
    private Image hpMpExpImage = null;
    private Image softkeyImage = null;
    private Image miniMapIcon = null;
    /**
     * Minimap origin and width; initMapNodes overwrites the defaults with mapStartX 80 and
     * mapWidth 150, while mapStartY stays 42.
     */
    public int mapStartX = 40;
    public int mapStartY = 42;
    public int mapWidth = 140;
    public int mapNodeCount = 0;
    public int nodeSpacing = 0;
    public int revealedNodes = 0;
    public int markerX = 0;
    /**
     * Index into visibleNodes of the latest passed node, and the value it held when its blink
     * ended; drawMapNodes blinks the node while the two differ.
     */
    private int currentNodeIndex = -1;
    private int lastNodeIndex = -1;
    private int nodeBlinkTimer = 0;
    public int visibleNodeCount = 0;
    /**
     * One row per visible level node: its index in levelMap.nodes and the marker kind passed to
     * drawMapMarker.
     */
    public int[][] visibleNodes = null;
    private GameContext messagePanel = null;
    public DialogView skillMenu = null;
    private ScriptIndex choiceMenu = null;
    public boolean inSkillChoice = false;
    private AnimSprite resultPanel = null;
    private AnimSprite resultTitlePanel = null;
    private AnimSprite levelUpEffect = null;
    private AnimSprite addDoneEffect = null;
    private Image numberImage = null;
    /**
     * Step of the result tally, 0 to 7: score from getExpTotal, bonus, hp, grand total, experience
     * transfer, title, reward, then waiting for the leave key. updateResult advances it one step
     * per press of fire or 5.
     */
    private int resultStage = 0;
    private int resultTick = 0;
    private int resultScore = 0;
    /**
     * Experience still missing to the next level during the stage-4 animation; resetResult seeds
     * it from stats[9], and each animated level-up refills it with the next level's range less the
     * carry.
     */
    private int resultRemain = 0;
    /**
     * Hero level when the tally began; the final level is computed from it, not from the level the
     * stage-4 animation reached.
     */
    private int resultLevelIndex = 0;
    private boolean resultLevelApplied = false;
    /**
     * Toggled each time addDoneEffect is found stopped in stage 6; the stage advances only when it
     * flips back to false, that is on every second stop.
     */
    private boolean flipState = false;
    private boolean resultIntro = false;
    private int titleX = 0;
    private int titleY = 0;
    private int titleTick = 0;
    /**
     * Keeps the weapon reward, which drawResult rebuilds on each call, from being added to
     * dropItems more than once.
     */
    private boolean rewardGiven = false;
    public boolean showingLoseBanner = false;
    private AnimSprite loseBanner = null;
    public boolean[] floatingVisible = null; // 滚动物体可见性
    public int[] floatingY = null;
    public int[] floatingTimer = null; // 滚动物体计时器
    public int[] floatingValue = null; // 滚动物体值
    public int slotWidth = 0; // 槽位宽度
    public int slotSpacing = 0; // 槽位间距
    /**
     * Top edge of the bottle and item-slot icons that drawHud draws.
     */
    private int hudY = 222;
    public AnimSprite endingBanner = null;
    public boolean skillMenuOpen = false;
    /**
     * Selects the extra overlay paint draws while skillMenuOpen is set: 7 draws red frames, 8 and
     * 9 draw the dialog's push icon and then loop its animation 1 or 2; other codes draw nothing.
     */
    public int skillMenuCode = 0;

    /**
     * Allocating the lists here replaces the static arrays, so building a new scene resets what
     * other classes read through them.
     */
    public BattleScene(GameCanvas gameCanvas) {
        super(gameCanvas);
        frameDelay = 4L;
        spriteList = new Sprite[50];
        allyList = new Sprite[50];
        enemyList = new Sprite[50];
        bulletList = new Sprite[50];
        // Slot 0 holds the hero, and phase 0 is what marks it as the hero. unload
        // releases phase-0 entries but leaves them in the array, so this sprite outlives a level
        // unload while every other list entry is nulled.
        spriteList[0] = new Wallet(canvas);
        spriteList[0].phase = 0;
        spriteList[0].active = true;
        spriteList[0].animation = new Animation(
            GameCanvas.fileLoader.loadAnimation("/Animation/nezha.aej"), 0, true);
        getCurrentHero().init();
        // Only slotB starts filled, with item 0; drawHud skips any slot set to -1.
        Wallet.slotB = 0;
        Wallet.slotA = -1;
        Wallet.slotC = -1;
        gameCanvas.resetInput();
    }

    /**
     * Builds a level in a fixed order, ticking canvas.screenManager.progress after each step and
     * calling finish at the end. One catch covers everything, so an exception prints its trace and
     * skips every later step, including the flag resets, lastTickTime and finish; fields not yet
     * reached keep their old or null values.
     */
    public final void loadAssets() {
        try {
            getCurrentHero().setState(Wallet.STAND, 0L);
            canvas.screenManager.progress.tick();
            
            // 加载关卡地图数据
            levelMap = new LevelMap(canvas);
            // initMapNodes below reads levelMap.nodes, so the map must be loaded first; the file
            // name carries the level index, e.g. /data/lv3.dat for index 3.
            levelMap.load("/data/lv" + GameData.levelIndex + ".dat");
            canvas.screenManager.progress.tick();
            
            // 初始化地图节点
            initMapNodes();
            canvas.screenManager.progress.tick();
            
            // 加载怪物数据表
            MonsterData.stats = GameCanvas.fileLoader.loadTable("/data/enemy.dat");
            canvas.screenManager.progress.tick();
            
            // 加载当前关卡所有怪物动画
            MonsterData.monsterAnims = new Animation[GameData.groupIds[GameData.levelIndex].length];
            System.out.println("现在的关卡是:" + GameData.levelIndex);
            for (int i = 0; i < MonsterData.monsterAnims.length; i++) {
                MonsterData.monsterAnims[i] = createMonsterAnimation(GameData.groupIds[GameData.levelIndex][i]);
            }
            System.out.println("d1---------------------------" + GameData.levelIndex);
            canvas.screenManager.progress.tick();
            
            // 加载UI图片
            loadUiImages();
            // Bank 0 is unloaded again in unload.
            Animation.loadBank(0);
            canvas.screenManager.progress.tick();
            
            // 加载战斗UI面板
            battlePanel = new AnimSprite(AnimLoader.load("/menu/battleUI.anu", true, this), 0, 0);
            battlePanel.setAnim(0);
            battlePanel.loopCount = 0;
            canvas.screenManager.progress.tick();
            
            hunPanel = new AnimSprite(AnimLoader.load("/menu/battleUIhun.anu", true, this), 0, 0);
            hunPanel.setAnim(0);
            hunPanel.loopCount = 0;
            canvas.screenManager.progress.tick();
            
            // 加载结果面板
            resultPanel = new AnimSprite(AnimLoader.load("/menu/LevelResult.anu", true, this), 0, 0);
            resultPanel.setAnim(0);
            resultPanel.loopCount = -1;
            canvas.screenManager.progress.tick();
            
            resultTitlePanel = new AnimSprite(AnimLoader.load("/menu/LevelResultFont.anu", false, this), 0, 0);
            resultTitlePanel.setAnim(0);
            resultTitlePanel.loopCount = -1;
            canvas.screenManager.progress.tick();
            
            // 加载升级效果
            levelUpEffect = new AnimSprite(AnimLoader.load("/menu/effect_levelup.anu", false, this), 0, 0);
            levelUpEffect.play();
            canvas.screenManager.progress.tick();
            
            addDoneEffect = new AnimSprite(AnimLoader.load("/menu/effect_AddDone.anu", false, this), 0, 0);
            addDoneEffect.play();
            canvas.screenManager.progress.tick();
            
            // The lose banner is a TextFont built from a single image and is started at once;
            // paint shows it only while showingLoseBanner is set.
            String[] fontPaths = {"/game/UI_lose.png"};
            TextFont loseFont = new TextFont("/game/UI_Lose_Font.anu", fontPaths);
            loseFont.load();
            loseBanner = new AnimSprite(loseFont, 0, 0);
            loseBanner.start(0, 1);
            canvas.screenManager.progress.tick();
            
            // 加载消息面板
            messagePanel = new GameContext(canvas);
            canvas.screenManager.progress.tick();
            
            // 初始化对话菜单
            skillMenu = new DialogView(this, messagePanel);
            canvas.screenManager.progress.tick();
            
            // 初始化选项菜单
            choiceMenu = new ScriptIndex(canvas);
            canvas.screenManager.progress.tick();
            
            // 初始化浮动数字
            floatingVisible = new boolean[]{false, false};
            floatingY = new int[]{0, 0};
            floatingTimer = new int[]{0, 0};
            floatingValue = new int[]{0, 0};
            // Each floating slot is eight characters wide and one text line plus 10 px tall; e.g.
            // a 7-px character width gives 56 px.
            slotWidth = NumberDrawer.charWidth() << 3;
            slotSpacing = TextRenderer.lineHeight() + 10;
            
            // The per-level flags are cleared after the assets, so a replayed level starts without
            // the boss bar, pause, shake, overlays or menus of the last run.
            showingLoseBanner = false;
            bossBarShown = false;
            timeFrozen = false;
            bossHp = 0;
            bossMaxHp = 0;
            MonsterData.initData();
            showingResult = false;
            inSkillChoice = false;
            skillMenuOpen = false;
            foregroundScrollX = 0;
            foregroundScrollSpeed = 0;
            backScrollX = 0;
            backScrollSpeed = 0;
            frozen = false;
            paused = false;
            shaking = false;
            dimmed = false;
            whiteFlash = false;
            canvas.screenManager.progress.tick();
            canvas.screenManager.progress.tick();
            
            // Taken once loading is done so that update does not count the loading time as play
            // time.
            lastTickTime = System.currentTimeMillis();
            frameElapsed = 0L;
            canvas.screenManager.progress.finish();
            System.out.println("d2---------------------------" + GameData.levelIndex);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Loads the level's three map layers from GameData.mapData, then the effects, then every image
     * drawHud and drawResult use. An image failure throws out to loadAssets, which abandons the
     * rest of loading.
     */
    public final void loadUiImages() throws IOException {
        loadMap(GameData.mapData[GameData.levelIndex][0],
                GameData.mapData[GameData.levelIndex][1],
                GameData.mapData[GameData.levelIndex][2]);
        EffectAssets.loadEffects();
        barImage = GraphicsUtil.loadImage("/menu/fight_03.png");
        bloodBarImage = GraphicsUtil.loadImage("/menu/igm_bloodline.png");
        numberWhiteImage = GraphicsUtil.loadImage("/menu/g_num_7h_white.png");
        numberBlueImage = GraphicsUtil.loadImage("/menu/g_num_7h_blue.png");
        numberRedImage = GraphicsUtil.loadImage("/menu/g_num_7h_red.png");
        numberYellowImage = GraphicsUtil.loadImage("/menu/g_num_yellow.png");
        numberImage = GraphicsUtil.loadImage("/menu/imgNumber3.png");
        hpMpExpImage = GraphicsUtil.loadImage("/menu/hpmpexp.png");
        softkeyImage = GraphicsUtil.loadImage("/menu/gameSoftkey.png");
        miniMapIcon = GraphicsUtil.loadImage("/menu/MiniMap_Icon.png");
        bossBloodline = GraphicsUtil.loadImage("/game/bossbloodline.png");
        enemyFaceBgImage = GraphicsUtil.loadImage("/menu/EnemyFace_Bg.png");
        enemyNameImage = GraphicsUtil.loadImage("/game/enemyName.png");
    }

    /**
     * Draws one frame in layers: background copies, middle tile layer, sprites, foreground layer,
     * then the HUD or result panel and any menu, lose or fade overlay on top. The scroll offsets
     * advance here rather than in update, so scrolling runs at the paint rate and stops while
     * frozen or paused.
     */
    public final void paint(Graphics graphics) {
        GraphicsUtil.fillBackground(graphics, 0);
        // Hero y minus 120, clamped to 0..80, lifts all layers vertically. Example: hero y 150
        // gives cameraY 30, so the layers are drawn 30 px higher.
        GameData.cameraY = getCurrentHero().getY() - 120;
        if (GameData.cameraY <= 0) {
            GameData.cameraY = 0;
        } else if (GameData.cameraY >= 80) {
            GameData.cameraY = 80;
        }
        foregroundScrollY = -GameData.cameraY;
        backScrollY = -GameData.cameraY;
        backScrollBaseY = -GameData.cameraY;
        // When shaking, each axis gets a random offset pushed one step further from zero, with 0
        // becoming +1, so the frame is displaced on both axes; the translate is undone at the end.
        int shakeX = 0;
        int shakeY = 0;
        if (shaking) {
            shakeX = RandomUtil.nextInt(-1, 1);
            shakeY = RandomUtil.nextInt(-1, 1);
            if (shakeX < 0) {
                shakeX--;
            } else {
                shakeX++;
            }
            if (shakeY < 0) {
                shakeY--;
            } else {
                shakeY++;
            }
            graphics.translate(shakeX, shakeY);
        }
        // Scrolling is skipped while frozen or paused, leaving all three offsets where they are.
        if (!frozen && !paused) {
            backScrollX += backScrollSpeed;
            // For a non-negative offset this keeps backScrollX below twice the image width; e.g.
            // width 300 and offset 650 give 50.
            if (backScrollX % mapBackground.getWidth() * 2 != backScrollX) {
                backScrollX %= mapBackground.getWidth() << 1;
            }
            if (midLayer != null) {
                midScrollX += midScrollSpeed;
                // Wraps at the layer's full width; e.g. 32-px tiles and 12 tiles give 384, so an
                // offset of 400 becomes 16.
                if (midScrollX % (midLayer.tileWidth * midLayer.tileCount) != midScrollX) {
                    midScrollX %= midLayer.tileWidth * midLayer.tileCount;
                }
            }
            if (foregroundLayer != null) {
                foregroundScrollX += foregroundScrollSpeed;
                if (foregroundScrollX % (foregroundLayer.tileWidth * foregroundLayer.tileCount) != foregroundScrollX) {
                    foregroundScrollX %= foregroundLayer.tileWidth * foregroundLayer.tileCount;
                }
            }
        }
        GraphicsUtil.resetClip(graphics);
        // Up to four background copies sit side by side at offsets 0, w, 2w and 3w; the second and
        // fourth are added only when the copy before them leaves less than 320 px of screen.
        // Example: w 300 and backScrollX 100 leave 200 px, so the second copy goes at x 200.
        graphics.drawImage(mapBackground, -backScrollX, backScrollBaseY, 20);
        if (mapBackground.getWidth() - backScrollX < 320) {
            graphics.drawImage(mapBackground, -backScrollX + mapBackground.getWidth(), backScrollBaseY, 20);
        }
        graphics.drawImage(mapBackground, -backScrollX + mapBackground.getWidth() * 2, backScrollBaseY, 20);
        if (mapBackground.getWidth() * 3 - backScrollX < 320) {
            graphics.drawImage(mapBackground, -backScrollX + mapBackground.getWidth() * 3, backScrollBaseY, 20);
        }
        // The middle layer repeats once when its first copy ends inside the 320-px width; it uses
        // the same vertical offset as the background.
        if (midLayer != null) {
            midLayer.draw(graphics, -midScrollX, backScrollY);
            if (midLayer.tileWidth * midLayer.tileCount - midScrollX < 320) {
                midLayer.draw(graphics, -midScrollX + midLayer.tileWidth * midLayer.tileCount, backScrollY);
            }
        }
        // While paused, hero states 2–6 show endingBanner, which loadAssets does not create. It
        // must be set before the hero reaches those states while paused, or this dereferences
        // null.
        if (paused) {
            GraphicsUtil.fillBackground(graphics, 0);
            if (getCurrentHero().state != 2 && getCurrentHero().state != 4 && getCurrentHero().state != 3 && getCurrentHero().state != 5 && getCurrentHero().state != 6) {
                // In the SPECIAL state the screen is filled with -1 for action frames 3 to 8, and
                // on frame 10 only when frameElapsed is a multiple of 3, which makes it flicker.
                if (getCurrentHero().state == Wallet.SPECIAL) {
                    if (getCurrentHero().actionFrame >= 3 && getCurrentHero().actionFrame <= 8) {
                        GraphicsUtil.fillBackground(graphics, -1);
                    } else if (getCurrentHero().actionFrame == 10 && frameElapsed % 3L == 0L) {
                        GraphicsUtil.fillBackground(graphics, -1);
                    }
                }
            } else {
                GraphicsUtil.resetClip(graphics);
                endingBanner.draw(graphics, 160, 120);
                endingBanner.update();
                if (!endingBanner.playing) {
                    endingBanner.start(0, 1);
                }
            }
            // Non-hero sprites are drawn from the highest index down, so lower slots land on top;
            // phase 0 marks the hero, who is drawn separately.
            for (int i = spriteList.length - 1; i >= 0; i--) {
                if (spriteList[i] != null && spriteList[i].active && spriteList[i].phase != 0) {
                    spriteList[i].draw(graphics, frameElapsed);
                }
            }
        }
        // whiteFlash draws the sprites and then fills white over them, while dimmed only resets
        // the clip first; in both cases the enemies and the hero are drawn again afterwards, above
        // the fill.
        if (whiteFlash || dimmed) {
            if (dimmed) {
                GraphicsUtil.resetClip(graphics);
            }
            for (int i = spriteList.length - 1; i >= 0; i--) {
                if (spriteList[i] != null && spriteList[i].active && spriteList[i].phase != 0) {
                    spriteList[i].draw(graphics, frameElapsed);
                }
            }
            if (whiteFlash) {
                GraphicsUtil.fillBackground(graphics, 16777215);
            }
        }
        // During these overlays only enemies and the hero are drawn on top; allies, bullets and
        // the foreground layer are left out.
        if (dimmed || whiteFlash || paused) {
            for (int i = 0; i < enemyList.length; i++) {
                if (enemyList[i] != null && enemyList[i].active) {
                    enemyList[i].draw(graphics, frameElapsed);
                }
            }
            getCurrentHero().draw(graphics, frameElapsed);
        } else {
            // Normal order, back to front: other sprites, hero, allies, bullets, enemies, then the
            // foreground layer over all of them.
            for (int i = spriteList.length - 1; i >= 0; i--) {
                if (spriteList[i] != null && spriteList[i].active && spriteList[i].phase != 0) {
                    spriteList[i].draw(graphics, frameElapsed);
                }
            }
            getCurrentHero().draw(graphics, frameElapsed);
            for (int i = 0; i < allyList.length; i++) {
                if (allyList[i] != null && allyList[i].active) {
                    allyList[i].draw(graphics, frameElapsed);
                }
            }
            for (int i = 0; i < bulletList.length; i++) {
                if (bulletList[i] != null && bulletList[i].active) {
                    bulletList[i].draw(graphics, frameElapsed);
                }
            }
            for (int i = 0; i < enemyList.length; i++) {
                if (enemyList[i] != null && enemyList[i].active) {
                    enemyList[i].draw(graphics, frameElapsed);
                }
            }
            if (foregroundLayer != null) {
                foregroundLayer.draw(graphics, -foregroundScrollX, foregroundScrollY);
                if (foregroundLayer.tileWidth * foregroundLayer.tileCount - foregroundScrollX < 320) {
                    foregroundLayer.draw(graphics, -foregroundScrollX + (foregroundLayer.tileWidth * foregroundLayer.tileCount), foregroundScrollY);
                }
            }
        }
        // The result panel replaces the HUD, and drawResult also advances the tally, so the tally
        // moves only as fast as paint is called.
        if (showingResult) {
            drawResult(graphics);
        } else {
            drawHud(graphics);
        }
        // The skill dialog takes precedence over the lose banner and the fade; when no skill menu
        // is open, a full-screen fillRect first covers the battle behind it.
        if (inSkillChoice) {
            if (!skillMenuOpen) {
                GraphicsUtil.fillRect(graphics, 0, 0, 320, 240);
            }
            skillMenu.draw(graphics);
        } else if (showingLoseBanner) {
            GraphicsUtil.fillBackground(graphics, 0);
            loseBanner.draw(graphics, 160, 140);
            loseBanner.update();
            // The frame appears only after the banner animation ends, which is also when
            // onKeyPressed starts accepting key -7.
            if (!loseBanner.playing) {
                FrameDrawer.drawFrame(graphics, 16711680, false, (byte) 1, true, (byte) 3);
            }
        } else if (getCurrentHero().state == Wallet.FADE) {
            // The hero's fade alpha rises by 6 per call and clamps at 255; from 0 it reaches 252
            // after 42 calls and 255 on the 43rd.
            getCurrentHero().alpha = getCurrentHero().alpha + 6 >= 255 ? 255 : getCurrentHero().alpha + 6;
            GraphicsUtil.applyFade(getCurrentHero().fadeSnapshot, getCurrentHero().alpha, 320, 240);
            GraphicsUtil.drawSnapshot(graphics, getCurrentHero().fadeSnapshot, 0, 0, 320, 240);
        }
        // Skipped while the hero fades, so no overlay is drawn over the fade snapshot.
        if (this.skillMenuOpen && getCurrentHero().state != Wallet.FADE) {
            switch (this.skillMenuCode) {
                case 7:
                    GraphicsUtil.drawFrame(graphics, 16711680, 240, 8, 64, 28);
                    GraphicsUtil.drawFrame(graphics, 16711680, 239, 7, 66, 30);
                    GraphicsUtil.drawFrame(graphics, 16711680, 86, 36, 155, 25);
                    GraphicsUtil.drawFrame(graphics, 16711680, 85, 35, 157, 27);
                    break;
                case 8:
                    // The push icon shows only once the dialog has finished; when its first run
                    // stops it switches to a looping animation, 1 here and 2 for code 9.
                    if (skillMenu.finished) {
                        GraphicsUtil.resetClip(graphics);
                        skillMenu.pushIcon.draw(graphics, 160, 210);
                        skillMenu.pushIcon.update();
                        if (!skillMenu.pushIcon.playing) {
                            skillMenu.pushIcon.setAnim(1);
                            skillMenu.pushIcon.loopCount = -1;
                        }
                    }
                    break;
                case 9:
                    if (skillMenu.finished) {
                        GraphicsUtil.resetClip(graphics);
                        skillMenu.pushIcon.draw(graphics, 160, 210);
                        skillMenu.pushIcon.update();
                        if (!skillMenu.pushIcon.playing) {
                            skillMenu.pushIcon.setAnim(2);
                            skillMenu.pushIcon.loopCount = -1;
                        }
                    }
                    break;
            }
        }
        // A shaken frame undoes exactly its own translate and returns; otherwise any translation
        // left on graphics is cleared back to zero on both axes.
        if (shaking) {
            graphics.translate(-shakeX, -shakeY);
            return;
        }
        if (graphics.getTranslateX() != 0) {
            graphics.translate(-graphics.getTranslateX(), 0);
        }
        if (graphics.getTranslateY() != 0) {
            graphics.translate(0, -graphics.getTranslateY());
        }
    }

    /**
     * Readies a hero restored from a saved game: whole hp and mp.
     */
    public final void prepare() {
        getCurrentHero().hp = getCurrentHero().maxHp;
        Wallet.setMp(Wallet.getMaxMp());
    }

    /**
     * A running scene is not paused.
     */
    public final void setRunning(boolean running) {
        paused = !running;
    }

    public final void onTouchMoved(int x, int y) {
    }

    /**
     * Lifting the pointer drops every held key.
     */
    public final void onPointerReleased(int x, int y) {
        KeyInput.clearKeys();
    }

    public final void onKeyPressed(int keyCode) {
        // A consumed-key flag set elsewhere is cleared here and, unless the result panel shows,
        // the scene switches to screen (1, 5); the key itself is not processed.
        if (AppFlags.keyConsumed) {
            AppFlags.keyConsumed = false;
            if (!showingResult) {
                canvas.screenManager.changeScreen((byte) 1, (byte) 5, false, false);
            }
            return;
        }
        // During a skill choice, keys go only to the dialog, and once it reports finished,
        // endSkillChoice tears the choice down.
        if (inSkillChoice) {
            skillMenu.onKey(keyCode);
            if (skillMenu.finished) {
                endSkillChoice();
                return;
            }
        } else {
            // While the lose banner shows only key -7 acts, and only once loseBanner has stopped
            // playing. Every other key is swallowed.
            if (showingLoseBanner) {
                switch (keyCode) {
                case -7:
                    if (!loseBanner.playing) {
                        showingLoseBanner = false;
                        getCurrentHero().alpha = 0;
                        getCurrentHero().fadeSnapshot = null;
                        // Leaving the lose banner clears the hero's fade so it does not carry
                        // over, then sends level 0 to screen (1, 0) and every other level to
                        // screen (1, 1).
                        if (GameData.levelIndex == 0) {
                            canvas.screenManager.changeScreen((byte) 1, (byte) 0, false, true);
                            return;
                        } else {
                            canvas.screenManager.changeScreen((byte) 1, (byte) 1, false, true);
                            return;
                        }
                    }
                    break;
                }
                return;
            }
            // clearKeys runs before every press recorded here, and onKeyReleased releases keys one
            // at a time.
            KeyInput.clearKeys();
            KeyInput.press(keyCode);
        }
    }

    public final void onKeyReleased(int keyCode) {
        KeyInput.release(keyCode);
    }

    /**
     * Advances one frame: polls keys, hands over to updateResult while the result panel shows,
     * otherwise moves the level map and every active sprite, then checks the soft keys that leave
     * the battle.
     */
    public final void update() {
        KeyInput.poll();
        if (showingResult) {
            updateResult();
            return;
        }
        // The delay is measured from lastTickTime, which loadAssets sets once loading finishes.
        long elapsed = System.currentTimeMillis() - lastTickTime;
        // Play time grows by this frame's share only: the clock less its value at the last frame.
        GameData.playTime += elapsed - frameElapsed;
        frameElapsed = elapsed;
        // While a skill choice is open the battle is frozen and only the dialog is laid out.
        if (inSkillChoice) {
            skillMenu.layout();
        } else {
            levelMap.update(frameElapsed, spriteList);
            // Update order is spriteList, allies, bullets, enemies, then the hero; the hero also
            // sits in spriteList, so it gets the generic update in the first loop and updateHero
            // at the end. Each sprite's update is passed spriteList.
            for (int i = 0; i < spriteList.length; i++) {
                if (spriteList[i] != null && spriteList[i].active) {
                    spriteList[i].update(elapsed, spriteList);
                }
            }
            for (int i = 0; i < allyList.length; i++) {
                if (allyList[i] != null && allyList[i].active) {
                    allyList[i].update(elapsed, spriteList);
                }
            }
            for (int i = 0; i < bulletList.length; i++) {
                if (bulletList[i] != null && bulletList[i].active) {
                    bulletList[i].update(elapsed, spriteList);
                }
            }
            for (int i = 0; i < enemyList.length; i++) {
                if (enemyList[i] != null && enemyList[i].active) {
                    enemyList[i].update(elapsed, spriteList);
                }
            }
            getCurrentHero().updateHero(elapsed, spriteList);
        }
        // Either soft key leaves the battle only while the hero is alive and no skill choice is
        // open: right goes to screen (1, 4), left to screen (1, 5). Both drop the images and map
        // layers first but keep the sprite lists and monster data for unload, and right returns
        // first, so it wins if both are held.
        if (KeyInput.isHeld(KeyInput.SOFT_RIGHT) && !inSkillChoice && getCurrentHero().hp > 0) {
            unloadBattleAssets();
            levelMap.release();
            canvas.screenManager.changeScreen((byte) 1, (byte) 4, false, false);
            return;
        }
        if (KeyInput.isHeld(KeyInput.SOFT_LEFT) && !inSkillChoice && getCurrentHero().hp > 0) {
            unloadBattleAssets();
            levelMap.release();
            canvas.screenManager.changeScreen((byte) 1, (byte) 5, false, false);
        }
    }

    /**
     * Releases a level's resources. Sprites are released and their slots nulled, except phase-0
     * entries of spriteList, which are released but kept; everything loadAssets and loadUiImages
     * set is dropped, and the garbage collector is asked to run.
     */
    public final void unload() {
        for (int i = 0; i < spriteList.length; i++) {
            if (spriteList[i] != null && spriteList[i].phase != 0) {
                spriteList[i].release();
                spriteList[i] = null;
            } else if (spriteList[i] != null && spriteList[i].phase == 0) {
                spriteList[i].release();
            }
        }
        for (int i = 0; i < allyList.length; i++) {
            if (allyList[i] != null) {
                allyList[i].release();
                allyList[i] = null;
            }
        }
        for (int i = 0; i < enemyList.length; i++) {
            if (enemyList[i] != null) {
                enemyList[i].release();
                enemyList[i] = null;
            }
        }
        for (int i = 0; i < bulletList.length; i++) {
            if (bulletList[i] != null) {
                bulletList[i].release();
                bulletList[i] = null;
            }
        }
        TileLayer.releaseAll();
        mapBackground = null;
        foregroundLayer = null;
        midLayer = null;
        levelMap.unload();
        levelMap = null;
        bossBloodline = null;
        battlePanel = null;
        hunPanel = null;
        barImage = null;
        bloodBarImage = null;
        numberWhiteImage = null;
        numberBlueImage = null;
        numberRedImage = null;
        numberYellowImage = null;
        enemyFaceBgImage = null;
        enemyNameImage = null;
        hpMpExpImage = null;
        softkeyImage = null;
        miniMapIcon = null;
        visibleNodes = null;
        messagePanel = null;
        choiceMenu = null;
        resultPanel = null;
        levelUpEffect = null;
        addDoneEffect = null;
        numberImage = null;
        loseBanner = null;
        floatingVisible = null;
        floatingY = null;
        floatingTimer = null;
        floatingValue = null;
        endingBanner = null;
        // skillMenu, levelMap and MonsterData.monsterAnims must be non-null here, so this assumes
        // loadAssets got past those steps.
        skillMenu.clear();
        skillMenu = null;
        MonsterData.stats = null;
        for (int i = 0; i < MonsterData.monsterAnims.length; i++) {
            MonsterData.monsterAnims[i] = null;
        }
        MonsterData.monsterAnims = null;
        EffectAssets.releaseEffects();
        Animation.unloadBank(0);
        AnimLoader.unloadAll();
        System.gc();
    }

    /**
     * Drops only images, tile layers and effects. Panels, sprite lists, levelMap and monster data
     * remain until unload.
     */
    private void unloadBattleAssets() {
        TileLayer.releaseAll();
        mapBackground = null;
        foregroundLayer = null;
        midLayer = null;
        barImage = null;
        bloodBarImage = null;
        numberWhiteImage = null;
        numberBlueImage = null;
        numberRedImage = null;
        numberYellowImage = null;
        numberImage = null;
        enemyFaceBgImage = null;
        enemyNameImage = null;
        hpMpExpImage = null;
        softkeyImage = null;
        miniMapIcon = null;
        bossBloodline = null;
        EffectAssets.releaseEffects();
        System.gc();
    }

    public final void pause() {
    }

    /**
     * Draws a message box slotWidth by slotSpacing at (x, y) and centres langText[slot] in it,
     * moved 10 px left and 5 px down. Example: slotWidth 56 and a 30-px string put the text at x +
     * 3.
     */
    private void drawSlot(Graphics graphics, int slot, int x, int y) {
        messagePanel.draw(graphics, x, y, slotWidth, slotSpacing);
        TextRenderer.drawString(graphics, GameCanvas.langText[slot], -1,
                x + (slotWidth - TextRenderer.stringWidth(GameCanvas.langText[slot])) / 2 - 10, y + 5, 20);
    }

    /**
     * Draws the in-battle HUD on each call: panel, level, hp, mp and experience bars with their
     * values, gold, minimap, the two sliding slots, bottles, item slots, enemy face and name, boss
     * bar and soft-key corners. Each bar is one image clipped to a width proportional to its
     * value.
     */
    private void drawHud(Graphics graphics) {
        GraphicsUtil.resetClip(graphics);
        battlePanel.draw(graphics, 160, 120);
        battlePanel.update();
        NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, Wallet.getLevel(), 19, 35);
        // hp over maxHp maps to at most 98 px, e.g. hp 50 of 200 clips to 24 px, so maxHp must not
        // be 0. The mp bar works the same, drawing a different row of barImage.
        graphics.setClip(36, 7, getCurrentHero().hp * 98 / getCurrentHero().maxHp, 6);
        graphics.drawImage(barImage, 36, 7, 20);
        graphics.setClip(36, 18, Wallet.getMp() * 98 / Wallet.getMaxMp(), 6);
        graphics.drawImage(barImage, 36, 12, 20);
        // stats[9] holds the experience still missing to the next level, so the filled part is the
        // level's range minus that. Example: thresholds 100 apart with 40 missing fill 60 * 87 /
        // 100 = 52 px. The level must be at least 1 so the lower threshold index exists.
        int expNeeded = Wallet.levelThresholds[Wallet.getLevel()] - Wallet.levelThresholds[Wallet.getLevel() - 1];
        int expRange = expNeeded - Wallet.getStats()[9];
        graphics.setClip(36, 28, expRange * 87 / expNeeded, 4);
        graphics.drawImage(barImage, 36, 16, 20);
        NumberDrawer.drawNumber(graphics, numberRedImage, 15, getCurrentHero().hp, 40, 4);
        NumberDrawer.drawNumber(graphics, numberBlueImage, 15, Wallet.getMp(), 40, 15);
        NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, Wallet.getStats()[9], 40, 26);
        NumberDrawer.drawNumber(graphics, numberYellowImage, 10, Wallet.getGold(), 173, 5);
        drawMapNodes(graphics);
        // Two sliding slots: floatingY is the box's x, and the row sits at 55 plus its index times
        // slotSpacing. With a timer of 0 the box slides right by 5 px per call until x reaches 0;
        // timer values 1 to 20 hold it for 20 calls; after that it slides left 5 px per call until
        // its right edge is at x 10 or less, when the slot is hidden and reset.
        for (int slotIndex = 0; slotIndex < 2; slotIndex++) {
            if (floatingVisible[slotIndex]) {
                drawSlot(graphics, floatingValue[slotIndex], floatingY[slotIndex], 55 + slotIndex * slotSpacing);
                if (floatingTimer[slotIndex] <= 0) {
                    if (floatingY[slotIndex] + 5 < 0) {
                        floatingY[slotIndex] += 5;
                    } else {
                        floatingTimer[slotIndex]++;
                        floatingY[slotIndex] = 0;
                    }
                } else if (floatingTimer[slotIndex] <= 20) {
                    floatingTimer[slotIndex]++;
                } else if (floatingY[slotIndex] + slotWidth - 5 > 5) {
                    floatingY[slotIndex] -= 5;
                } else {
                    floatingTimer[slotIndex] = 0;
                    floatingY[slotIndex] = 0;
                    floatingVisible[slotIndex] = false;
                }
            }
        }
        int healA;
        // A quantity of -1 hides a bottle. Each bottle shows a 14-px cell of Inventory.bottleIcon
        // with its count below; the second bottle's image sits 14 px left of its clip, so it shows
        // the icon's second cell.
        if ((healA = getCurrentHero().inventory.getQuantity(0)) != -1) {
            graphics.setClip(120, hudY, 14, 14);
            graphics.drawImage(Inventory.bottleIcon, 120, hudY, 20);
            NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, healA, 126, 240 - numberWhiteImage.getHeight() - 2);
        }
        int healB;
        if ((healB = getCurrentHero().inventory.getQuantity(1)) != -1) {
            graphics.setClip(204, hudY, 14, 14);
            graphics.drawImage(Inventory.bottleIcon,  190, hudY, 20);
            NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, healB, 210, 240 - numberWhiteImage.getHeight() - 2);
        }
        // itemSheet is a vertical strip with one row per entry of Wallet.itemSlots; shifting it up
        // by slot times slotStep puts that row in the 14-px clip. Example: a 98-px sheet and 7
        // slots give 14-px rows, so slot 3 is drawn at hudY - 42.
        int slotStep = getCurrentHero().itemSheet.getHeight() / Wallet.itemSlots.length;
        if (Wallet.slotA != -1) {
            graphics.setClip(140, hudY, 14, 14);
            graphics.drawImage(getCurrentHero().itemSheet, 140, hudY - Wallet.slotA * slotStep, 20);
        }
        if (Wallet.slotB != -1) {
            graphics.setClip(161, hudY, 14, 14);
            graphics.drawImage(getCurrentHero().itemSheet, 161, hudY - Wallet.slotB * slotStep, 20);
        }
        if (Wallet.slotC != -1) {
            graphics.setClip(182, hudY, 14, 14);
            graphics.drawImage(getCurrentHero().itemSheet, 182, hudY - Wallet.slotC * slotStep, 20);
        }
        // The enemy face background is drawn at x 278, then again through drawRegion with
        // transform 2, placed right after its own width.
        graphics.setClip(278, 5, enemyFaceBgImage.getWidth(), enemyFaceBgImage.getHeight());
        graphics.drawImage(enemyFaceBgImage, 278, 5, 20);
        GraphicsUtil.drawRegion(graphics, enemyFaceBgImage, 0, 0, enemyFaceBgImage.getWidth(), enemyFaceBgImage.getHeight(), 2, enemyFaceBgImage.getWidth() + 212 + 66, 5, 20);
        // The enemy's bar and name show for 1000 ms after MonsterData.hitTime, and a hitTime of -1
        // hides them.
        if (MonsterData.hitTime != -1L && frameElapsed - MonsterData.hitTime <= 1000L) {
            // The clip's left edge moves right as hpPercent falls: x 255 at 100 percent and 266 at
            // 50, since 21 - 10 leaves 11 px.
            graphics.setClip(189 + (21 - MonsterData.hpPercent * 21 / 100) + 66, 25, 21, 4);
            graphics.drawImage(barImage, 255, 9, 20);
            // The name image is cut into 16 equal bands, and nameBand selects one.
            int nameRows = enemyNameImage.getHeight() / 16;
            graphics.setClip(241, 9, enemyNameImage.getWidth(), nameRows);
            graphics.drawImage(enemyNameImage, 241, 12 - MonsterData.nameBand * nameRows - 3, 20);
        }
        // The boss's hp is split into thirds, filled red, then green, then blue, each across 292
        // px. Example: bossMaxHp 30 gives steps 10 and 20, so hp 15 shows full red and 146 px of
        // green. Below 3, hpStep1 is 0 and the bar is shown full blue.
        if (bossBarShown && !timeFrozen && !bonusSkipped) {
            int hpStep1 = bossMaxHp / 3;
            int hpStep2 = bossMaxHp * 2 / 3;
            if (hpStep1 != 0) {
                if (bossHp < hpStep1) {
                    GraphicsUtil.fillRect(graphics, 16711680, 14, 199, bossHp * 292 / hpStep1, 12);
                } else if (bossHp > 0) {
                    GraphicsUtil.fillRect(graphics, 16711680, 14, 199, 292, 12);
                }
                if (bossHp >= hpStep1 && bossHp < hpStep2) {
                    GraphicsUtil.fillRect(graphics, 65280, 14, 199, (bossHp - hpStep1) * 292 / hpStep1, 12);
                } else if (bossHp >= hpStep1) {
                    GraphicsUtil.fillRect(graphics, 65280, 14, 199, 292, 12);
                }
                if (bossHp >= hpStep2) {
                    GraphicsUtil.fillRect(graphics, 255, 14, 199, (bossHp - hpStep2) * 292 / hpStep1, 12);
                }
            } else {
                GraphicsUtil.fillRect(graphics, 255, 14, 199, 292, 12);
            }
            // Fourteen 20-px cells tile the frame over the boss bar, with end caps drawn
            // separately at both sides.
            for (int tick = 0; tick < 14; tick++) {
                graphics.setClip(19 + tick * 20, 199, 20, 12);
                graphics.drawImage(bossBloodline, 19 + tick * 20 - 22, 195, 20);
            }
            graphics.setClip(0, 195, 21, 20);
            graphics.drawImage(bossBloodline, 0, 195, 20);
            graphics.setClip(299, 195, 21, 20);
            graphics.drawImage(bossBloodline, 256, 195, 20);
        }
        // softkeyImage's two halves land swapped: the left corner shows the image's right half,
        // the right corner its left half.
        int softkeyY = 240 - softkeyImage.getHeight();
        int softkeyHalf = softkeyImage.getWidth() >> 1;
        graphics.setClip(0, softkeyY, softkeyHalf, softkeyImage.getHeight());
        graphics.drawImage(softkeyImage, -softkeyHalf, softkeyY, 20);
        graphics.setClip(320 - softkeyHalf, softkeyY, softkeyHalf, softkeyImage.getHeight());
        graphics.drawImage(softkeyImage, 320 - softkeyHalf, softkeyY, 20);
    }

    /**
     * nodeSpacing is 150 divided by the node count. Example: 10 nodes are 15 px apart. A level
     * with no nodes divides by zero here; loadAssets catches it and skips the remaining steps.
     */
    private void initMapNodes() {
        mapStartX = 80;
        mapWidth = 150;
        mapNodeCount = levelMap.nodes.length;
        nodeSpacing = mapWidth / mapNodeCount;
        visibleNodeCount = 0;
        for (int i = 0; i < mapNodeCount; i++) {
            if (levelMap.nodes[i][1] == 1) {
                visibleNodeCount++;
            }
        }
        visibleNodes = new int[visibleNodeCount][2];
        int fill = 0;
        for (int i = 0; i < mapNodeCount; i++) {
            if (levelMap.nodes[i][1] == 1) {
                visibleNodes[fill][0] = i;
                visibleNodes[fill][1] = levelMap.nodes[i][2];
                fill++;
            }
        }
        revealedNodes = 0;
        markerX = 0;
        currentNodeIndex = -1;
        lastNodeIndex = -1;
    }

    /**
     * Draws markers for visible nodes not yet reached, blinks the node just passed for a while,
     * then moves the position marker toward the reached distance.
     */
    private void drawMapNodes(Graphics graphics) {
        // A visible node whose level index is below levelMap.revealCount counts as passed and is
        // not drawn here; the last such node becomes currentNodeIndex.
        for (int i = 0; i < visibleNodeCount; i++) {
            if (visibleNodes[i][0] >= levelMap.revealCount) {
                drawMapMarker(graphics, visibleNodes[i][1], mapStartX + visibleNodes[i][0] * nodeSpacing, mapStartY - 8);
            } else {
                currentNodeIndex = i;
            }
        }
        // A newly passed node is drawn on two calls out of three and settles once the counter
        // passes 15, after 16 calls in all; after that, passed nodes are not drawn at all.
        if (currentNodeIndex != lastNodeIndex) {
            nodeBlinkTimer++;
            if (nodeBlinkTimer % 3 != 0) {
                drawMapMarker(graphics, visibleNodes[currentNodeIndex][1], mapStartX + visibleNodes[currentNodeIndex][0] * nodeSpacing, mapStartY - 8);
            }
            if (nodeBlinkTimer > 15) {
                lastNodeIndex = currentNodeIndex;
                nodeBlinkTimer = 0;
            }
        }
        // The marker creeps 1 px per call toward revealCount times nodeSpacing and snaps back if
        // it is ahead. Example: spacing 15 with 2 nodes revealed gives a target of 30, reached
        // after 30 calls from 0.
        revealedNodes = levelMap.revealCount;
        int markerTarget;
        if (markerX >= revealedNodes * nodeSpacing) {
            markerTarget = revealedNodes * nodeSpacing;
        } else {
            markerTarget = markerX + 1;
            markerX = markerTarget;
        }
        markerX = markerTarget;
        drawMapMarker(graphics, 4, mapStartX + markerX, mapStartY + 5);
    }

    /**
     * miniMapIcon is a sheet of markers: kinds 0 to 3 are 12-px cells along the top at x 0, 12, 24
     * and 36, and kinds 4 and 5 are 18 by 16 and 16 by 16 cells starting 12 px down at x 0 and 18.
     * Any other kind draws nothing.
     */
    private void drawMapMarker(Graphics graphics, int kind, int x, int y) {
        switch (kind) {
            case 0:
                graphics.setClip(x, y, 12, 12);
                graphics.drawImage(miniMapIcon, x, y, 20);
                return;
            case 1:
                graphics.setClip(x, y, 12, 12);
                graphics.drawImage(miniMapIcon, x - 12, y, 20);
                return;
            case 2:
                graphics.setClip(x, y, 12, 12);
                graphics.drawImage(miniMapIcon, x - 24, y, 20);
                return;
            case 3:
                graphics.setClip(x, y, 12, 12);
                graphics.drawImage(miniMapIcon, x - 36, y, 20);
                return;
            case 4:
                graphics.setClip(x, y, 18, 16);
                graphics.drawImage(miniMapIcon, x, y - 12, 20);
                return;
            case 5:
                graphics.setClip(x, y, 16, 16);
                graphics.drawImage(miniMapIcon, x - 18, y - 12, 20);
                return;
            default:
                return;
        }
    }

    /**
     * Readies the result tally: deactivates summons, records the starting level and the experience
     * still missing, rewinds every stage counter and the reward flags, and parks the title at the
     * screen centre for its intro.
     */
    public final void resetResult() {
        clearSummons();
        resultLevelIndex = Wallet.getLevel();
        resultRemain = Wallet.getStats()[9];
        resultTick = 0;
        resultScore = 0;
        resultStage = 0;
        titleTick = 0;
        titleX = 160;
        titleY = 120;
        skillMenuOpen = false;
        resultIntro = true;
        resultLevelApplied = false;
        flipState = false;
        rewardGiven = false;
        resultTitlePanel.setAnim(0);
        resultTitlePanel.loopCount = -1;
    }

    /**
     * Draws and advances the result screen. During the intro the title animation plays and then
     * the title rises; after that each stage counts one figure up by 10 per call while earlier
     * stages show their final values, and the panel's clip grows with resultStage through
     * getResultOffset.
     */
    private void drawResult(Graphics graphics) {
        if (resultIntro) {
            GraphicsUtil.fillRect(graphics, 0, titleY - 25, 320, 25);
            GraphicsUtil.resetClip(graphics);
            resultTitlePanel.draw(graphics, titleX, titleY);
            resultTitlePanel.update();
            if (!resultTitlePanel.playing) {
                titleTick++;
                // After the title animation ends the title waits five calls, then rises 10 px per
                // call from y 120 to -30, 15 calls, before the intro ends.
                if (titleTick > 5) {
                    titleY -= 10;
                    if (titleY <= -30) {
                        titleY = -30;
                        resultIntro = false;
                    }
                }
            }
        } else {
            GraphicsUtil.fillRect(graphics, 0, titleY - 25, 320, 25);
            GraphicsUtil.resetClip(graphics);
            resultTitlePanel.draw(graphics, titleX, titleY);
            resultTitlePanel.update();
            messagePanel.draw(graphics, 0, 0, 320, 240);
            // 18 plus getResultOffset(18) is the stage's height: 75 px at stage 0, growing to 240
            // from stage 7, so each finished stage uncovers the next row of the panel.
            graphics.setClip(0, 0, 320, 18 + getResultOffset(18));
            resultPanel.draw(graphics, 160, 120);
            // Stage 0 counts getExpTotal times 20. Example: a total of 7 gives 140, shown as 10,
            // 20, up to 130, and on the 14th call as 140, which ends the stage.
            int scoreTotal = Wallet.getExpTotal() * 20;
            if (resultStage <= 0) {
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, Wallet.getExpTotal(), 176, 60);
                NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, 20, 209, 63);
                resultTick += 10;
                if (resultTick < scoreTotal) {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, resultTick, 249, 60);
                } else {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, scoreTotal, 249, 60);
                    resultTick = 0;
                    resultStage++;
                }
            } else {
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, Wallet.getExpTotal(), 176, 60);
                NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, 20, 209, 63);
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, scoreTotal, 249, 60);
            }
            // Stage 1 counts getBonus times 30, and stage 2 below counts the hero's hp at a factor
            // of 1.
            int bonusTotal = Wallet.getBonus() * 30;
            if (resultStage > 0 && resultStage <= 1) {
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, Wallet.getBonus(), 176, 77);
                NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, 30, 209, 80);
                resultTick += 10;
                if (resultTick < bonusTotal) {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, resultTick, 249, 77);
                } else {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, bonusTotal, 249, 77);
                    resultTick = 0;
                    resultStage++;
                }
            } else if (resultStage > 1) {
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, Wallet.getBonus(), 176, 77);
                NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, 30, 209, 80);
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, bonusTotal, 249, 77);
            }
            int stageFactor = getCurrentHero().hp;
            if (resultStage > 1 && resultStage <= 2) {
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, getCurrentHero().hp, 176, 94);
                NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, 1, 209, 97);
                resultTick += 10;
                if (resultTick < stageFactor) {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, resultTick, 249, 94);
                } else {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, stageFactor, 249, 94);
                    resultTick = 0;
                    resultStage++;
                }
            } else if (resultStage > 2) {
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, getCurrentHero().hp, 176, 94);
                NumberDrawer.drawNumber(graphics, numberWhiteImage, 15, false, 1, 209, 97);
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, stageFactor, 249, 94);
            }
            // Stage 3 counts the grand total; from stage 4 that row shows what is left to
            // transfer, grandTotal minus resultScore.
            int grandTotal = scoreTotal + bonusTotal + stageFactor;
            if (resultStage > 2 && resultStage <= 3) {
                resultTick += 10;
                if (resultTick < grandTotal) {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, resultTick, 249, 111);
                } else {
                    NumberDrawer.drawNumber(graphics, numberImage, 11, false, grandTotal, 249, 111);
                    resultTick = 0;
                    resultStage++;
                }
            } else if (resultStage > 3) {
                NumberDrawer.drawNumber(graphics, numberImage, 11, false, grandTotal - resultScore, 249, 111);
            }
            // Stage 4 transfers 10 points per call. resultTick is experience gained toward the
            // current level; once it covers resultRemain the level goes up, the excess carries
            // over, and resultRemain takes the next level's range less that carry. Example: with
            // 30 remaining, the third call levels up with no carry.
            if (resultStage > 3 && resultStage <= 4) {
                resultTick += 10;
                resultScore += 10;
                if (grandTotal - resultScore > 0) {
                    if (resultRemain <= resultTick) {
                        int carry = resultTick - resultRemain;
                        Wallet.setLevel(Wallet.getLevel() + 1);
                        resultRemain = Wallet.levelThresholds[Wallet.getLevel()] - Wallet.levelThresholds[Wallet.getLevel() - 1] - carry;
                        resultTick = 0;
                        if (!levelUpEffect.playing) {
                            levelUpEffect.setAnim(0);
                            levelUpEffect.loopCount = -1;
                        }
                    }
                    int carryRange = Wallet.levelThresholds[Wallet.getLevel()] - Wallet.levelThresholds[Wallet.getLevel() - 1];
                    // The bar fills (range - remain + tick) * 69 / range px; e.g. range 100 with
                    // 60 remaining and tick 20 gives 41 px.
                    graphics.setClip(186, 139, (carryRange - resultRemain + resultTick) * 69 / carryRange, 3);
                    graphics.drawImage(bloodBarImage, 186, 133, 20);
                } else {
                    resultScore = grandTotal;
                    resultTick = 0;
                    resultStage++;
                }
            } else if (resultStage > 4) {
                // Past stage 4, resultScore is pinned to the grand total so the remaining count
                // reads 0.
                resultScore = grandTotal;
                if (!resultLevelApplied) {
                    // Applied once: the level is recomputed from resultLevelIndex, overriding the
                    // level the animation reached. A surplus over the missing experience gives one
                    // level, plus one for each further whole range it covers, 2 skill points per
                    // level, and stats[9] becomes what the new level still needs. Example: 30
                    // missing, total 100, ranges 50 then 80: surplus 70 passes one range leaving
                    // 20, so two levels, 4 points and 60 missing.
                    int carryLevel = grandTotal - Wallet.getStats()[9];
                    if (carryLevel >= 0) {
                        int step = 1;
                        while (carryLevel >= Wallet.levelThresholds[resultLevelIndex + step] - Wallet.levelThresholds[resultLevelIndex + step - 1]) {
                            carryLevel -= Wallet.levelThresholds[resultLevelIndex + step] - Wallet.levelThresholds[resultLevelIndex + step - 1];
                            step++;
                            if (!levelUpEffect.playing) {
                                levelUpEffect.setAnim(0);
                                levelUpEffect.loopCount = -1;
                            }
                            if (carryLevel < Wallet.levelThresholds[resultLevelIndex + step] - Wallet.levelThresholds[resultLevelIndex + step - 1]) {
                                break;
                            }
                        }
                        Wallet.setLevel(resultLevelIndex + step);
                        Wallet.getStats()[8] = Wallet.getLevel();
                        Wallet.setSkillPoints(Wallet.getSkillPoints() + step * 2);
                        Wallet.getStats()[9] = Wallet.levelThresholds[Wallet.getLevel()] - Wallet.levelThresholds[Wallet.getLevel() - 1] - carryLevel;
                    } else {
                        // Without a surplus the total only lowers the experience still missing.
                        Wallet.getStats()[9] -= grandTotal;
                    }
                    resultLevelApplied = true;
                }
                int carryRangeEnd = Wallet.levelThresholds[Wallet.getLevel()] - Wallet.levelThresholds[Wallet.getLevel() - 1];
                graphics.setClip(186, 139, (carryRangeEnd - Wallet.getStats()[9]) * 69 / carryRangeEnd, 3);
                graphics.drawImage(bloodBarImage, 186, 133, 20);
            }
            // From stage 4 the new level number is drawn, with the level-up effect over it while
            // that effect plays.
            if (resultStage >= 4) {
                NumberDrawer.drawNumber(graphics, numberYellowImage, 10, false, Wallet.getLevel(), 234, 125);
                graphics.setClip(179, 136, 22, 8);
                graphics.drawImage(hpMpExpImage, 142, 148, 20);
                if (levelUpEffect.playing) {
                    GraphicsUtil.resetClip(graphics);
                    levelUpEffect.draw(graphics, 234, 136);
                    levelUpEffect.update();
                }
            }
            // The title tier, 0 to 6, comes from resultScore against per-level thresholds; below
            // the lowest threshold, and for level indexes without a case, it stays 0. Example: 320
            // on level 0 gives tier 3. resultScore holds the grand total from stage 5, so the
            // title shown uses the final score.
            int titleTier = 0;
            int resultValue = resultScore;
            switch (GameData.levelIndex) {
                case 0:
                    if (resultValue >= 500) {
                        titleTier = 6;
                    } else if (resultValue >= 400 && resultValue < 500) {
                        titleTier = 5;
                    } else if (resultValue >= 350 && resultValue < 400) {
                        titleTier = 4;
                    } else if (resultValue >= 300 && resultValue < 350) {
                        titleTier = 3;
                    } else if (resultValue >= 200 && resultValue < 300) {
                        titleTier = 2;
                    } else if (resultValue >= 100 && resultValue < 200) {
                        titleTier = 1;
                    }
                    break;
                case 1:
                    if (resultValue >= 1800) {
                        titleTier = 6;
                    } else if (resultValue >= 1300 && resultValue < 1800) {
                        titleTier = 5;
                    } else if (resultValue >= 1000 && resultValue < 1300) {
                        titleTier = 4;
                    } else if (resultValue >= 700 && resultValue < 1000) {
                        titleTier = 3;
                    } else if (resultValue >= 500 && resultValue < 700) {
                        titleTier = 2;
                    } else if (resultValue >= 300 && resultValue < 500) {
                        titleTier = 1;
                    }
                    break;
                case 2:
                    if (resultValue >= 1600) {
                        titleTier = 6;
                    } else if (resultValue >= 1200 && resultValue < 1600) {
                        titleTier = 5;
                    } else if (resultValue >= 900 && resultValue < 1200) {
                        titleTier = 4;
                    } else if (resultValue >= 600 && resultValue < 900) {
                        titleTier = 3;
                    } else if (resultValue >= 400 && resultValue < 600) {
                        titleTier = 2;
                    } else if (resultValue >= 250 && resultValue < 400) {
                        titleTier = 1;
                    }
                    break;
                case 3:
                    if (resultValue >= 1500) {
                        titleTier = 6;
                    } else if (resultValue >= 1100 && resultValue < 1500) {
                        titleTier = 5;
                    } else if (resultValue >= 800 && resultValue < 1100) {
                        titleTier = 4;
                    } else if (resultValue >= 650 && resultValue < 800) {
                        titleTier = 3;
                    } else if (resultValue >= 400 && resultValue < 650) {
                        titleTier = 2;
                    } else if (resultValue >= 250 && resultValue < 500) {
                        titleTier = 1;
                    }
                    break;
                case 4:
                    if (resultValue >= 2000) {
                        titleTier = 6;
                    } else if (resultValue >= 1400 && resultValue < 2000) {
                        titleTier = 5;
                    } else if (resultValue >= 1250 && resultValue < 1400) {
                        titleTier = 4;
                    } else if (resultValue >= 1000 && resultValue < 1250) {
                        titleTier = 3;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 2;
                    } else if (resultValue >= 500 && resultValue < 800) {
                        titleTier = 1;
                    }
                    break;
                case 5:
                    if (resultValue >= 1400) {
                        titleTier = 6;
                    } else if (resultValue >= 1200 && resultValue < 1400) {
                        titleTier = 5;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 4;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 3;
                    } else if (resultValue >= 600 && resultValue < 800) {
                        titleTier = 2;
                    } else if (resultValue >= 400 && resultValue < 600) {
                        titleTier = 1;
                    }
                    break;
                case 6:
                    if (resultValue >= 1400) {
                        titleTier = 6;
                    } else if (resultValue >= 1200 && resultValue < 1400) {
                        titleTier = 5;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 4;
                    } else if (resultValue >= 900 && resultValue < 1000) {
                        titleTier = 3;
                    } else if (resultValue >= 700 && resultValue < 900) {
                        titleTier = 2;
                    } else if (resultValue >= 500 && resultValue < 700) {
                        titleTier = 1;
                    }
                    break;
                case 7:
                    if (resultValue >= 1800) {
                        titleTier = 6;
                    } else if (resultValue >= 1500 && resultValue < 1800) {
                        titleTier = 5;
                    } else if (resultValue >= 1300 && resultValue < 1500) {
                        titleTier = 4;
                    } else if (resultValue >= 1000 && resultValue < 1300) {
                        titleTier = 3;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 2;
                    } else if (resultValue >= 600 && resultValue < 800) {
                        titleTier = 1;
                    }
                    break;
                case 8:
                    if (resultValue >= 1800) {
                        titleTier = 6;
                    } else if (resultValue >= 1600 && resultValue < 1800) {
                        titleTier = 5;
                    } else if (resultValue >= 1250 && resultValue < 1600) {
                        titleTier = 4;
                    } else if (resultValue >= 1100 && resultValue < 1250) {
                        titleTier = 3;
                    } else if (resultValue >= 900 && resultValue < 1100) {
                        titleTier = 2;
                    } else if (resultValue >= 700 && resultValue < 900) {
                        titleTier = 1;
                    }
                    break;
                case 9:
                    if (resultValue >= 600) {
                        titleTier = 6;
                    } else if (resultValue >= 500 && resultValue < 600) {
                        titleTier = 5;
                    } else if (resultValue >= 400 && resultValue < 500) {
                        titleTier = 4;
                    } else if (resultValue >= 300 && resultValue < 400) {
                        titleTier = 3;
                    } else if (resultValue >= 200 && resultValue < 300) {
                        titleTier = 2;
                    } else if (resultValue >= 100 && resultValue < 200) {
                        titleTier = 1;
                    }
                    break;
                case 10:
                    if (resultValue >= 2000) {
                        titleTier = 6;
                    } else if (resultValue >= 1800 && resultValue < 2000) {
                        titleTier = 5;
                    } else if (resultValue >= 1600 && resultValue < 1800) {
                        titleTier = 4;
                    } else if (resultValue >= 1400 && resultValue < 1600) {
                        titleTier = 3;
                    } else if (resultValue >= 1200 && resultValue < 1400) {
                        titleTier = 2;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 1;
                    }
                    break;
                case 11:
                    if (resultValue >= 1200) {
                        titleTier = 6;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 5;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 4;
                    } else if (resultValue >= 600 && resultValue < 800) {
                        titleTier = 3;
                    } else if (resultValue >= 500 && resultValue < 600) {
                        titleTier = 2;
                    } else if (resultValue >= 350 && resultValue < 500) {
                        titleTier = 1;
                    }
                    break;
                case 12:
                    if (resultValue >= 1200) {
                        titleTier = 6;
                    } else if (resultValue >= 1050 && resultValue < 1200) {
                        titleTier = 5;
                    } else if (resultValue >= 900 && resultValue < 1050) {
                        titleTier = 4;
                    } else if (resultValue >= 750 && resultValue < 900) {
                        titleTier = 3;
                    } else if (resultValue >= 600 && resultValue < 750) {
                        titleTier = 2;
                    } else if (resultValue >= 500 && resultValue < 600) {
                        titleTier = 1;
                    }
                    break;
                case 13:
                    if (resultValue >= 1800) {
                        titleTier = 6;
                    } else if (resultValue >= 1600 && resultValue < 1800) {
                        titleTier = 5;
                    } else if (resultValue >= 1400 && resultValue < 1600) {
                        titleTier = 4;
                    } else if (resultValue >= 1200 && resultValue < 1400) {
                        titleTier = 3;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 2;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 1;
                    }
                    break;
                case 14:
                    if (resultValue >= 1800) {
                        titleTier = 6;
                    } else if (resultValue >= 1550 && resultValue < 1800) {
                        titleTier = 5;
                    } else if (resultValue >= 1200 && resultValue < 1550) {
                        titleTier = 4;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 3;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 2;
                    } else if (resultValue >= 600 && resultValue < 800) {
                        titleTier = 1;
                    }
                    break;
                case 15:
                    if (resultValue >= 1500) {
                        titleTier = 6;
                    } else if (resultValue >= 1200 && resultValue < 1500) {
                        titleTier = 5;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 4;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 3;
                    } else if (resultValue >= 600 && resultValue < 800) {
                        titleTier = 2;
                    } else if (resultValue >= 500 && resultValue < 600) {
                        titleTier = 1;
                    }
                    break;
                case 16:
                    if (resultValue >= 800) {
                        titleTier = 6;
                    } else if (resultValue >= 700 && resultValue < 800) {
                        titleTier = 5;
                    } else if (resultValue >= 650 && resultValue < 700) {
                        titleTier = 4;
                    } else if (resultValue >= 600 && resultValue < 650) {
                        titleTier = 3;
                    } else if (resultValue >= 550 && resultValue < 600) {
                        titleTier = 2;
                    } else if (resultValue >= 500 && resultValue < 550) {
                        titleTier = 1;
                    }
                    break;
                case 17:
                    if (resultValue >= 1400) {
                        titleTier = 6;
                    } else if (resultValue >= 1200 && resultValue < 1400) {
                        titleTier = 5;
                    } else if (resultValue >= 1000 && resultValue < 1200) {
                        titleTier = 4;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 3;
                    } else if (resultValue >= 600 && resultValue < 800) {
                        titleTier = 2;
                    } else if (resultValue >= 500 && resultValue < 600) {
                        titleTier = 1;
                    }
                    break;
                case 18:
                    if (resultValue >= 1500) {
                        titleTier = 6;
                    } else if (resultValue >= 1100 && resultValue < 1500) {
                        titleTier = 5;
                    } else if (resultValue >= 900 && resultValue < 1100) {
                        titleTier = 4;
                    } else if (resultValue >= 800 && resultValue < 900) {
                        titleTier = 3;
                    } else if (resultValue >= 750 && resultValue < 800) {
                        titleTier = 2;
                    } else if (resultValue >= 700 && resultValue < 750) {
                        titleTier = 1;
                    }
                    break;
                case 19:
                    if (resultValue >= 1000) {
                        titleTier = 6;
                    } else if (resultValue >= 800 && resultValue < 1000) {
                        titleTier = 5;
                    } else if (resultValue >= 600 && resultValue < 800) {
                        titleTier = 4;
                    } else if (resultValue >= 500 && resultValue < 600) {
                        titleTier = 3;
                    } else if (resultValue >= 400 && resultValue < 500) {
                        titleTier = 2;
                    } else if (resultValue >= 200 && resultValue < 400) {
                        titleTier = 1;
                    }
                    break;
            }
            // Stage 5 shows the title with the screen shaking for 9 calls, then moves on; from
            // stage 6 the title stays, without shaking.
            if (resultStage > 4 && resultStage <= 5) {
                shaking = true;
                GraphicsUtil.resetClip(graphics);
                graphics.setColor(16711680);
                graphics.drawString((new String[]{"入门新丁", "骁将", "裨将", "急先锋", "斗士", "闹海英雄", "斗神太子"})[titleTier], 171, 168, 17);
                resultTick++;
                if (resultTick > 8) {
                    shaking = false;
                    resultTick = 0;
                    resultStage++;
                }
            } else if (resultStage > 5) {
                shaking = false;
                GraphicsUtil.resetClip(graphics);
                graphics.setColor(16711680);
                graphics.drawString((new String[]{"入门新丁", "骁将", "裨将", "急先锋", "斗士", "闹海英雄", "斗神太子"})[titleTier], 171, 168, 17);
            }
            // Stage 6 grants a weapon for tier 4 and up, chosen by level index 0 to 9, and waits
            // until the addDone effect has been found stopped twice before stage 7. Lower tiers go
            // straight to stage 7 with no weapon and show langText[100] instead.
            if (resultStage >= 6) {
                byte rewardSlot = -1;
                int rewardIndex = 100;
                Weapon weapon = null;
                if (titleTier >= 4) {
                    switch (GameData.levelIndex) {
                        default:
                            break;
                        case 0:
                            weapon = new Weapon(1);
                            break;
                        case 1:
                            weapon = new Weapon(4);
                            break;
                        case 2:
                            weapon = new Weapon(5);
                            break;
                        case 3:
                            weapon = new Weapon(7);
                            break;
                        case 4:
                            weapon = new Weapon(10);
                            break;
                        case 5:
                            weapon = new Weapon(9);
                            break;
                        case 6:
                            weapon = new Weapon(11);
                            break;
                        case 7:
                            weapon = new Weapon(13);
                            break;
                        case 8:
                            weapon = new Weapon(12);
                            break;
                        case 9:
                            weapon = new Weapon(15);
                            break;
                    }
                    // The weapon's level picks its text in ItemIcons.icons, and its index picks
                    // its cell on ItemIcons.sheet.
                    rewardIndex = weapon.level;
                    rewardSlot = weapon.index;
                    // Each stop of the effect restarts it; flipState decides whether that stop
                    // also ends the stage.
                    if (!addDoneEffect.playing) {
                        flipState = !flipState;
                        if (!flipState) {
                            resultStage++;
                        }
                        addDoneEffect.setAnim(0);
                        addDoneEffect.loopCount = -1;
                    }
                } else {
                    resultStage = 7;
                }
                if (weapon != null) {
                    // drawResult builds a new Weapon on every call, so rewardGiven limits
                    // dropItems to one of them.
                    if (!rewardGiven) {
                        rewardGiven = true;
                        getCurrentHero().dropItems.add(weapon);
                    }
                }
                if (rewardSlot != -1) {
                    DialogView.drawCenteredText(graphics, ItemIcons.icons[rewardIndex], -1, 20, 198, 280);
                    graphics.setClip(215, 180, 14, 14);
                    // ItemIcons.sheet is three 14-px cells wide; slot % 3 picks the column and
                    // slot / 3 the row, lined up with the clip at (215, 180). Example: slot 4 is
                    // column 1, row 1, drawn at (201, 166).
                    graphics.drawImage(ItemIcons.sheet, 215 - rewardSlot % 3 * 14, 210 - rewardSlot / 3 * 14 - 30, 20);
                } else {
                    DialogView.drawCenteredText(graphics, GameCanvas.langText[rewardIndex], -1, 47, 209, 280);
                }
                // The addDone effect is drawn over the reward only during stage 6.
                if (resultStage == 6 && addDoneEffect.playing) {
                    GraphicsUtil.resetClip(graphics);
                    addDoneEffect.draw(graphics, 221, 188);
                    addDoneEffect.update();
                }
            }
            // Stage 7 draws the closing frame, and updateResult then waits for the left soft key.
            if (resultStage >= 7) {
                FrameDrawer.drawFrame(graphics, -1, true, (byte) 1, false, (byte) 3);
            }
        }
    }

    /**
     * Maps resultStage to the bottom of the revealed panel less offset: 75, 90, 105, 128, 146, 176
     * and 225 for stages 0 to 6, and 240 for any other stage.
     */
    private int getResultOffset(int offset) {
        int position;
        switch (resultStage) {
            case 0:
                position = 75 - offset;
                break;
            case 1:
                position = 90 - offset;
                break;
            case 2:
                position = 105 - offset;
                break;
            case 3:
                position = 128 - offset;
                break;
            case 4:
                position = 146 - offset;
                break;
            case 5:
                position = 176 - offset;
                break;
            case 6:
                position = 225 - offset;
                break;
            default:
                position = 240 - offset;
                break;
        }
        return position;
    }

    /**
     * Handles keys on the result screen and ignores them during the title intro. Fire or 5 skips
     * the current stage; at stage 7 the left soft key marks the level cleared, unlocks the next
     * level, picks the next screen and saves.
     */
    private void updateResult() {
        if (resultIntro) {
            return;
        }
        // A skip bumps the stage and rewinds resultTick, so the skipped figure is drawn at its
        // final value and the next one counts from 0.
        if (!KeyInput.isHeld(KeyInput.FIRE) && !KeyInput.isHeld(KeyInput.KEY_5)) {
            if (KeyInput.isHeld(KeyInput.SOFT_LEFT)) {
                int nextIndex = 0;
                if (resultStage >= 7) {
                    resultStage = 0;
                    bossBarShown = false;
                    GameData.flags[GameData.levelIndex][2] = true;
                    // Levels 0 to 8 lead to the next index and level 9 gives -1, the end of the
                    // chain; any other index keeps 0.
                    switch (GameData.levelIndex) {
                        case 0:
                            nextIndex = 1;
                            break;
                        case 1:
                            nextIndex = 2;
                            break;
                        case 2:
                            nextIndex = 3;
                            break;
                        case 3:
                            nextIndex = 4;
                            break;
                        case 4:
                            nextIndex = 5;
                            break;
                        case 5:
                            nextIndex = 6;
                            break;
                        case 6:
                            nextIndex = 7;
                            break;
                        case 7:
                            nextIndex = 8;
                            break;
                        case 8:
                            nextIndex = 9;
                            break;
                        case 9:
                            nextIndex = -1;
                            break;
                    }
                    // GameData.stage moves to the next level only when that level is not already
                    // both unlocked and cleared, with subStage set to the level just finished;
                    // replaying an older level leaves them unchanged, and finishing level 9 sets
                    // both to -1.
                    if (nextIndex == -1 || (GameData.flags[nextIndex][0] && GameData.flags[nextIndex][2])) {
                        if (GameData.levelIndex == 9) {
                            GameData.subStage = -1;
                            GameData.stage = -1;
                        }
                    } else {
                        GameData.stage = nextIndex;
                        GameData.subStage = GameData.levelIndex;
                        GameData.flags[nextIndex][0] = true;
                    }
                    // Level 9 goes to screen (1, 8) and every other level to (1, 2); the save runs
                    // after the screen change.
                    switch (GameData.levelIndex) {
                        default:
                            canvas.screenManager.changeScreen((byte) 1, (byte) 2, false, true);
                            break;
                        case 9:
                            canvas.screenManager.changeScreen((byte) 1, (byte) 8, false, true);
                            break;
                    }
                    SaveManager.save();
                }
            }
        } else if (resultStage < 7) {
            resultStage++;
            resultTick = 0;
            return;
        }
    }

    /**
     * An id of -1 means no layer. A failed background load keeps the previous mapBackground, and
     * paint requires it to be non-null.
     */
    public final void loadMap(int mapId, int midId, int foregroundId) {
        try {
            mapBackground = GraphicsUtil.loadImage("/map/map_" + mapId + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (midId != -1) {
            midLayer = new TileLayer(canvas, midId, false);
        } else {
            midLayer = null;
        }
        if (foregroundId != -1) {
            foregroundLayer = new TileLayer(canvas, foregroundId, false);
            return;
        }
        foregroundLayer = null;
    }

    /**
     * Returns the active phase-0 entry of spriteList, or null when there is none or the lists are
     * not built. The cached index is tried first; otherwise the list is scanned from the top and
     * the hit is cached. Phase-0 entries must be Wallet objects for the cast.
     */
    public static Wallet getCurrentHero() {
        if (spriteList == null) {
            return null;
        }
        if (spriteList[currentHeroIndex] != null && spriteList[currentHeroIndex].active && spriteList[currentHeroIndex].phase == 0) {
            return (Wallet) spriteList[currentHeroIndex];
        }
        for (int index = spriteList.length - 1; index >= 0; index--) {
            if (spriteList[index] != null && spriteList[index].active && spriteList[index].phase == 0) {
                currentHeroIndex = index;
                return (Wallet) spriteList[index];
            }
        }
        return null;
    }

    /**
     * The entry handed to the dialog is read through ScriptIndex.current after select, so the
     * two calls must stay in this order.
     */
    public final void startSkillChoice(int choiceIndex) {
        // Shaking is stopped before the dialog opens, so it is drawn without the offset.
        shaking = false;
        inSkillChoice = true;
        choiceMenu.select(choiceIndex);
        skillMenu.start(choiceMenu.scriptEntries[ScriptIndex.current], choiceMenu.texts, choiceMenu.images);
    }

    /**
     * Closes the dialog, clears both menus and calls levelMap.release; only the code-7 overlay
     * closes with it, so codes 8 and 9 keep drawing their push icon while skillMenuOpen stays set.
     */
    private void endSkillChoice() {
        inSkillChoice = false;
        levelMap.release();
        choiceMenu.clear();
        skillMenu.clear();
        if (skillMenuOpen && skillMenuCode == 7) {
            skillMenuOpen = false;
        }
    }

    /**
     * Middle-layer scroll speed, or 0 while frozen even if midScrollSpeed is set.
     */
    public final int getScrollSpeed() {
        if (frozen) {
            return 0;
        }
        return midScrollSpeed;
    }

    /**
     * Maps a monster id to its animation file, with several ids sharing one file, e.g. 1 to 4. Ids
     * without a case, such as 0, 42 to 45 and 62, return null.
     */
    private static Animation createMonsterAnimation(int monsterId) {
        switch (monsterId) {
            case 1: case 2: case 3: case 4:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/jiugui.aej"), 0, true);
            case 5: case 6: case 7: case 8: case 9:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/baiwuchang.aej"), 0, true);
            case 10: case 11: case 12: case 13:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/hunv.aej"), 0, true);
            case 14: case 15: case 26:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/frog.aej"), 0, true);
            case 16: case 17: case 18: case 19:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/wugui.aej"), 0, true);
            case 20:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/Tie.aej"), 0, true);
            case 21: case 22:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/Feijian.aej"), 0, true);
            case 23: case 24: case 27: case 28:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/Zhangyu.aej"), 0, true);
            case 25:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/qiuniu.aej"), 0, true);
            case 29:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/QuestionsMark.aej"), 0, true);
            case 30: case 31: case 32: case 33:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/octopus.aej"), 0, true);
            case 34: case 35: case 36: case 37:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/acaleph.aej"), 0, true);
            case 38: case 39: case 40: case 41:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/xiejiang.aej"), 0, true);
            case 46: case 58: case 59: case 60:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/shanbei.aej"), 0, true);
            case 47:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/shijiniangniang.aej"), 0, true);
            case 48: case 49:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/Feijian.aej"), 0, true);
            case 50: case 51: case 52: case 53:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/laoying.aej"), 0, true);
            case 54: case 55: case 56: case 57:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/Shuangtouguai.aej"), 0, true);
            case 61:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/tieqiu.aej"), 0, true);
            case 63:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/longsangongzhu.aej"), 0, true);
            case 64:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/xijiaolongwang.aej"), 0, true);
            case 65:
                return new Animation(GameCanvas.fileLoader.loadAnimation("/Animation/donghailongwang.aej"), 0, true);
            default:
                return null;
        }
    }

    /**
     * Allies are only deactivated here. Their entries stay in allyList until unload
     * releases them.
     */
    public static void clearSummons() {
        for (int i = 0; i < allyList.length; i++) {
            if (allyList[i] != null && allyList[i].active) {
                allyList[i].active = false;
            }
        }
    }

    /**
     * Image-path lookup this scene hands to AnimLoader.load: given an .anu file and an image
     * index, returns the PNG that file uses. Files with a single image ignore the index, and an
     * unknown file or index returns null.
     */
    public final String getResourcePath(String path, int index) {
        String result = null;
        if (path.equals("/menu/battleUI.anu")) {
            switch (index) {
                case 0:
                    result = "/menu/UI_01.png";
                    break;
                case 1:
                    result = "/blank.png";
                    break;
                case 2:
                    result = "/menu/fight_01.png";
                    break;
                case 3:
                    result = "/menu/Hero_Face.png";
                    break;
            }
        } else if (path.equals("/menu/LevelResult.anu")) {
            switch (index) {
                case 0:
                    result = "/menu/g_num_7h_white.png";
                    break;
                case 1:
                    result = "/menu/text_result.png";
                    break;
                case 2:
                    result = "/menu/text_result2.png";
                    break;
                case 3:
                    result = "/menu/Tower_Lv.png";
                    break;
                case 4:
                    result = "/menu/UI_01.png";
                    break;
                case 5:
                    result = "/menu/Fighting_10.png";
                    break;
            }
        } else if (path.equals("/menu/battleUIhun.anu")) {
            result = "/menu/fight_02.png";
        } else if (path.equals("/menu/LevelResultFont.anu")) {
            result = "/menu/Result_title.png";
        } else if (path.equals("/menu/effect_EatItem.anu")) {
            switch (index) {
                case 0:
                    result = "/menu/Icon_Bottle.png";
                    break;
                case 1:
                    result = "/menu/Effect_newskill1.png";
                    break;
                case 2:
                    result = "/menu/Pop_Frame.png";
                    break;
            }
        } else if (path.equals("/menu/effect_levelup.anu")) {
            result = "/menu/Effect_levelup.png";
        } else if (path.equals("/menu/effect_AddDone.anu")) {
            result = "/menu/Effect_newskill1.png";
        } else if (path.equals("/menu/Levelup.anu")) {
            result = "/menu/levelupbg.png";
        } else if (path.equals("/game/Dizzy.anu")) {
            result = "/game/Status_Dizzy.png";
        } else if (path.equals("/game/Confuse.anu")) {
            result = "/game/Status_Confuse.png";
        } else if (path.equals("/game/UI_Lose_Role.anu")) {
            result = "/game/UI_WK_Gray.png";
        } else if (path.equals("/menu/dialog.anu")) {
            result = "/menu/dialog_material.png";
        } else if (path.equals("/menu/Text_skip.anu")) {
            switch (index) {
                case 0:
                    result = "/menu/text_skip.png";
                    break;
                case 1:
                    result = "/menu/dialog_material.png";
                    break;
            }
        } else if (path.equals("/menu/DialogPush5.anu")) {
            result = "/menu/UI_PhoneKey.png";
        }
        return result;
    }
}
