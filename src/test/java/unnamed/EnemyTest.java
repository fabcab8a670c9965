/*
 * Drives the running game through TestHost to check the enemy classes end to end. Each room is
 * entered by its edge transition, and its enemy list must hold the expected classes in order. Each
 * enemy must move, then hurt the player, and boss-type health bars are read from screen pixels.
 * The player then strikes until the enemy leaves the list, and the experience gained, with level
 * costs taken off, and the loot are compared. Enemy2.random is a shared static that tests replace
 * with fixed dice, and the @After method restores it along with Enemy2.spawned. Further tests pin
 * the loot roll, boss missile steering, the boss's left bar and levelUp arithmetic.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ten enemy classes, from their rooms' events to the experience and loot they give. */
public class EnemyTest {
    /**
     * The colour expected at the bar pixels (223, 200) and (223, 60) while the bar covers them. It
     * is compared with TestHost.pixel.
     */
    static final int BAR = 0xAE1A00;
    /**
     * The game's own dice, captured when the class loads so putBackTheDice can restore it after a
     * test has swapped in fixed dice.
     */
    static final Random DICE = Enemy2.random;
    /** The experience column of the enemy stats pack (table 1 of /goodsValue), by subtype. */
    static final int[] EXPERIENCE = {20, 150, 150, 15, 25, 15, 40, 25, 10, 180, 200};

    @BeforeClass
    public static void boot() {
        TestHost.start();
    }

    /**
     * Runs after every test so that fixed dice or a raised spawned flag do not carry into the next
     * test.
     */
    @After
    public void putBackTheDice() {
        Enemy2.random = DICE;
        Enemy2.spawned = false;
    }

    /** Dice that always roll the same: with 8 every loot roll drops, no digits show doubled and a
     * boss near the player strikes in melee. */
    static Random dice(int value) {
        // An anonymous subclass in which every nextInt() call returns value. No other Random
        // method is overridden.
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** Setup: the edge transition into a room, as walking off its left neighbour's right edge. */
    static void enter(int map) {
        GameScreen s = TestHost.screen();
        MapRenderer camera = GameScreen.camera;
        TestHost.onEventThread(() -> {
            // Moves the camera's room coordinates off the target map's row in mapObjects (row map
            // - 1, columns 1 and 2). It also puts the player one pixel past the current map's
            // pixel width, so the game performs the edge transition into the target map.
            camera.roomX = (short) (camera.mapObjects[map - 1][1] - (camera.mapPixelWidth() + 1) / 240);
            camera.roomY = (short) (camera.mapObjects[map - 1][2] - 12);
            GameScreen.board.worldX = (short) (camera.mapPixelWidth() + 1);
            GameScreen.board.worldY = 280;
        });
        // Waits for state 16384 to begin and then to end, and pages through any dialogue. Only
        // then is the map id checked, so the load has finished before the assertion.
        TestHost.waitState(16384);
        TestHost.waitFor("map " + map, () -> s.state != 16384);
        talk(s);
        assertEquals(map, camera.currentMapId);
    }

    static void talk(GameScreen s) {
        // Presses fire while the page state 112 lasts, at most 40 times, to close any pages that
        // entering a room opened.
        for (int i = 0; i < 40 && s.state == 112; i++) {
            TestHost.key(-5);
        }
    }

    /** Puts the player dx from the enemy, or on its other side near an edge, facing it. */
    static void place(Enemy2 e, int dx) {
        TestHost.onEventThread(() -> {
            int width = GameScreen.camera.mapPixelWidth();
            // If dx would bring the player within 16 px of either map edge, the mirror offset
            // e.worldX - dx is used instead, and the clamp then keeps x within 16 to width - 16.
            // Example: an enemy at 20 with dx -10 gives 10, which is below 16, so x becomes 30.
            int x = e.worldX + dx < 16 || e.worldX + dx > width - 16 ? e.worldX - dx : e.worldX + dx;
            GameScreen.board.setWorldX((short) Math.max(16, Math.min(width - 16, x)));
            // Faces right exactly when the enemy is further right than the player.
            GameScreen.board.setFacing(e.worldX > GameScreen.board.worldX);
        });
    }

    /** Keeps the player dx from the enemy (or, with dx 0, walking 40 to 200 and back) until done. */
    static void until(GameScreen s, String what, Enemy2 e, int dx, BooleanSupplier done) {
        // A 20-second wall-clock cap. The failure message reports the state and both positions to
        // show where the wait stuck.
        long end = System.currentTimeMillis() + 20000;
        for (int tick = 0; !done.getAsBoolean(); tick++) {
            assertTrue("timed out waiting for " + what + " (state " + s.state + ", player at " + GameScreen.board.worldX
                    + ", " + what.split(" ")[0] + " at " + e.worldX + ")", System.currentTimeMillis() < end);
            // With dx 0 the target x alternates every ten ticks between 40 and 200, given relative
            // to the enemy, so the player walks back and forth across the room.
            place(e, dx != 0 ? dx : (tick / 10 % 2 == 0 ? 40 : 200) - e.worldX);
            talk(s);
            TestHost.ticks(1);
        }
    }

    /** Holds fire next to the enemy; each tick its health falls, new digits over it show the fall. */
    static void strike(Enemy2 e) {
        place(e, -20);
        TestHost.onEventThread(() -> GameScreen.board.setWorldY(e.worldY));
        // A one-element array so the event-thread lambda can update the last health it saw.
        short[] hp = {e.health};
        // Effects already present before the first blow are excluded, so only digits created by
        // these blows count.
        Vector<Object> old = new Vector<>(GameScreen.bulletList);
        TestHost.press(-5);
        long end = System.currentTimeMillis() + 400;
        // Polls for 400 ms. On each health change, the values of new Effect objects within 9 px of
        // the enemy must add up to the health lost. Example: health falling from 30 to 24 needs
        // new digits worth 6.
        while (System.currentTimeMillis() < end) {
            TestHost.onEventThread(() -> {
                if (e.health != hp[0]) {
                    int shown = 0;
                    for (Object effect : GameScreen.bulletList) {
                        shown += old.contains(effect) || Math.abs(((Effect) effect).worldX - e.worldX) > 9 ? 0 : ((Effect) effect).value;
                    }
                    assertEquals("digits over the enemy", hp[0] - e.health, shown);
                    hp[0] = e.health;
                    // Moves the baseline forward so the next change counts only effects created
                    // after this one.
                    old.clear();
                    old.addAll(GameScreen.bulletList);
                }
            });
        }
        TestHost.release(-5);
    }

    @Test
    public void everyEnemyKindComesFromItsRoomFightsAndPaysExperienceAndLoot() {
        GameScreen s = TestHost.play();
        Player2 p = GameScreen.board;
        TestHost.gameErrors();
        // With dice 8 every loot roll drops (see dice), so every paying kill leaves new loot to
        // wait for.
        Enemy2.random = dice(8);
        // Each entry is a map id followed by the simple class names its enemy list must hold, in
        // list order.
        String[] rooms = {"2 Patroller", "3 SimpleEnemy Critter", "8 Critter", "4 Patroller PatrolEnemy", "5 ChaserEnemy",
            "6 Dragon", "23 EnemyUnit", "158 Chaser", "40 Enemy", "13 Brute"};
        for (String room : rooms) {
            String[] names = room.split(" ");
            enter(Integer.parseInt(names[0]));
            assertEquals(room, names[0] + GameScreen.enemyList.stream().map(o -> " " + o.getClass().getSimpleName())
                    .collect(Collectors.joining()));
            // Iterates over a copy, because kills remove enemies from the live list during the
            // loop.
            for (Object o : new Vector<Object>(GameScreen.enemyList)) {
                Enemy2 e = (Enemy2) o;
                if (e.health <= 0) {
                    continue; // felled, and paid for, by the blows at its neighbour
                }
                String name = e.getClass().getSimpleName();
                int x = e.worldX, y = e.worldY, facing = e.facing;
                // First waits for the enemy to act by itself, meaning any change of x, y or
                // facing.
                until(s, name + " to move", e, 0, () -> e.worldX != x || e.worldY != y || e.facing != facing);
                TestHost.onEventThread(() -> {
                    // Full health, so any later drop shows that the enemy hit the player.
                    p.health = p.maxHealth;
                    p.lastAttackTime = 0; // open to the first blow, not only 1.5 s after the last
                    p.setWorldY(e.worldY); // off any platform the walk left the player on
                });
                // Keeps the player 10 px from the enemy until the player's health falls.
                until(s, name + " to hit", e, -10, () -> p.health < p.maxHealth);
                // For these four classes, the pixel at (223, 200) shows BAR at full health and
                // changes at half health, while (223, 60) still shows BAR. Health is then set low
                // so that a few blows finish the fight.
                if (e instanceof Chaser || e instanceof Brute || e instanceof Enemy || e instanceof EnemyUnit) {
                    assertEquals(name + " bar full", BAR, TestHost.pixel(223, 200));
                    TestHost.onEventThread(() -> e.health = (short) (e.maxHealth / 2));
                    TestHost.ticks(2);
                    assertNotEquals(name + " bar at half", BAR, TestHost.pixel(223, 200));
                    assertEquals(BAR, TestHost.pixel(223, 60));
                    // EnemyUnit gets 151 instead of 1, because its fight ends at a threshold
                    // rather than at zero.
                    TestHost.onEventThread(() -> e.health = (short) (e instanceof EnemyUnit ? 151 : 1));
                }
                int energy = p.energy, level = p.level;
                // A snapshot of the enemies still standing, so that neighbours felled by the same
                // blows are paid for as well.
                Vector<Object> standing = new Vector<>(GameScreen.enemyList);
                standing.removeIf(other -> ((Enemy2) other).health <= 0);
                Vector<Object> loot = new Vector<>(GameScreen.itemList);
                // Strikes until the enemy leaves the list or state 256 ends, with 40 blows as the
                // cap.
                for (int blow = 0; GameScreen.enemyList.contains(e) && s.state == 256; blow++) {
                    assertTrue(name + " still stands", blow < 40);
                    strike(e);
                }
                // Kind 0 or 1 means standing again, so the last swing has finished before the
                // rewards are read.
                TestHost.waitFor("the swing to end", () -> p.kind <= 1 || s.state != 256);
                if (e instanceof EnemyUnit) {
                    assertEquals("its fight ends at 30% with its own page", 112, s.state);
                    assertTrue(GameScreen.activeLayout == GameScreen.layoutPhaseB);
                    until(s, "it leaves", e, -10, () -> !GameScreen.enemyList.contains(e));
                    // The fight that ends on EnemyUnit's page pays no energy.
                    assertEquals(energy, p.energy);
                    continue;
                }
                // Expected energy is the starting energy, plus EXPERIENCE indexed by each felled
                // enemy's direction, minus getExpForLevel for every level passed. Example: 100
                // plus a kill worth 150, minus one level costing 200, gives 50.
                for (Object other : standing) {
                    energy += ((Enemy2) other).health <= 0 ? EXPERIENCE[((Enemy2) other).direction] : 0;
                }
                for (int passed = level; passed < p.level; passed++) {
                    energy -= p.getExpForLevel(passed);
                }
                assertEquals(name + " pays its experience", energy, p.energy);
                // Killed outright from above 20%, a Chaser or Brute leaves the duel flag raised.
                Enemy2.spawned = false;
                // For every class except Chaser and Enemy, the loot counts as dropped once the
                // item list holds something not in the pre-fight snapshot.
                if (!(e instanceof Chaser || e instanceof Enemy)) {
                    TestHost.waitFor(name + " loot", () -> !loot.containsAll(GameScreen.itemList));
                }
            }
        }
        assertTrue("the experience raised the level", p.level > 1);
        assertEquals(256, s.state);
        assertEquals("[]", TestHost.gameErrors().toString());
    }

    @Test
    public void lootDropsOnlyWhenTheRollIsWithinTheDropTableAndSometimesGoldWithIt() {
        TestHost.play();
        enter(2);
        Enemy2 patroller = (Enemy2) GameScreen.enemyList.elementAt(0);
        Vector<String> loot = new Vector<>();
        TestHost.onEventThread(() -> {
            GameScreen.itemList.removeAllElements();
            // Rolls 20 and 10 fall on either side of the bound of 15 named in the assertion. The
            // first drops nothing; the second drops kind 0 and gold.
            Enemy2.random = dice(20);
            patroller.dropLoot();
            Enemy2.random = dice(10);
            patroller.dropLoot();
            Enemy2.random = DICE;
            for (Object o : GameScreen.itemList) {
                // Reads itemType and spriteId by reflection and records them as type:sprite.
                loot.add(TestHost.get(o, "itemType") + ":" + TestHost.get(o, "spriteId"));
            }
        });
        // Expected: kind 0 with the sprite from goodsStats[0][3], then type 100 with value 21.
        assertEquals("roll 20 > 15 drops nothing; roll 10 drops kind 0 and 20+1 gold",
                "[0:" + GameScreen.goodsStats[0][3] + ", 100:21]", loot.toString());
    }

    @Test
    public void theBossShotsTurnAtMostTwoSectorsATickTheShortWayRound() {
        TestHost.play();
        enter(23);
        HomingMissileManager shots = TestHost.get(GameScreen.enemyList.elementAt(0), "missiles");
        // {heading, target x, target y, heading after one turn}: seen from (100, 100), the target
        // (100, 0) lies in sector 0, straight up, and (140, 0) in sector 2
        int[][] turns = {{10, 100, 0, 8}, {30, 140, 0, 32}, {35, 140, 0, 1}};
        String[] seen = new String[1];
        TestHost.onEventThread(() -> {
            // objects is static, so it is emptied before and after to keep other shots out of the
            // indices 0 to 2.
            HomingMissileManager.objects.removeAllElements();
            seen[0] = "";
            for (int i = 0; i < turns.length; i++) {
                // Each shot starts at (100, 100) with its heading and is steered once. Heading 10
                // aiming at sector 0 turns down by 2 to 8. Heading 30 aiming at sector 2 turns up
                // to 32. Heading 35 aiming at sector 2 passes the top and wraps to 1.
                shots.addObject(100, 100, 5, 3, turns[i][0], 10, 10, 1);
                shots.steerHoming(i, new int[][] {{turns[i][1], turns[i][2]}});
                seen[0] += ((Actor) HomingMissileManager.objects.elementAt(i)).dirIndex + " ";
            }
            HomingMissileManager.objects.removeAllElements();
        });
        assertEquals("8 32 1 ", seen[0]);
    }

    @Test
    public void theBossLeftBarHitsThePlayerAtTheWallWhileItGrows() {
        TestHost.play();
        enter(23);
        EnemyUnit boss = (EnemyUnit) GameScreen.enemyList.elementAt(0);
        Player2 p = GameScreen.board;
        Runnable atTheWall = () -> {
            p.setWorldX((short) 16);
            p.setWorldY(boss.worldY);
        };
        TestHost.onEventThread(() -> {
            // Forces the boss into state 70 with phase 5, the case in which leftRect grows.
            boss.setState((byte) 70);
            boss.phase = 5;
            atTheWall.run();
        });
        // Each poll pins the player at x 16, advances one tick, and stops once index 2 of leftRect
        // reaches 48.
        TestHost.waitFor("the bar to grow past the player", () -> {
            TestHost.onEventThread(atTheWall);
            TestHost.ticks(1);
            return TestHost.<int[]>get(boss, "leftRect")[2] >= 48;
        });
        TestHost.onEventThread(() -> {
            // Health is refilled and lastAttackTime cleared only after the bar has grown, so any
            // damage in the next four ticks comes from the grown bar.
            p.health = p.maxHealth;
            p.lastAttackTime = 0;
        });
        for (int i = 0; i < 4; i++) {
            TestHost.onEventThread(atTheWall);
            TestHost.ticks(1);
        }
        assertTrue("the bar from the wall hits", p.health < p.maxHealth);
    }

    @Test
    public void levelUpTakesOneLevelACallKeepsTheRestAndStopsAtTenWithoutTheUnlock() {
        TestHost.play();
        Player2 p = GameScreen.board;
        String[] seen = new String[1];
        TestHost.onEventThread(() -> {
            // With hasItem3 false, level 10 is where levelUp stops.
            GameScreen.hasItem3 = false;
            // Traced from the expected string: if the first call spends the old maxEnergy M, then
            // 2M + 10 - M = 138 gives M = 128. The second call leaves 138 unchanged, since it is
            // below the new maxEnergy of 288.
            p.energy = 2 * p.maxEnergy + 10;
            int max = p.maxHealth, attack = p.attack;
            p.health = 1;
            p.levelUp();
            p.levelUp();
            seen[0] = p.level + " " + p.energy + "/" + p.maxEnergy + " +" + (p.maxHealth - max) + " "
                    + (p.health == p.maxHealth) + " +" + (p.attack - attack);
            // Level 9 with exactly maxEnergy: the call reaches 10, energy stays at maxEnergy and
            // skipNext is raised. The test lowers skipNext again so it does not affect later play.
            p.level = 9;
            p.energy = p.maxEnergy;
            p.levelUp();
            seen[0] += "; " + p.level + " " + (p.energy == p.maxEnergy) + " " + GameScreen.skipNext;
            GameScreen.skipNext = false;
        });
        assertEquals("2 138/288 +10 true +2; 10 true true", seen[0]);
    }
}
