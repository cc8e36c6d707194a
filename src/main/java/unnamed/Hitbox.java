package unnamed;

import java.io.DataInputStream;

public class Hitbox {

    public byte type; // Collision category
    public int x; // Absolute X position (world coordinates)
    public int y; // Absolute Y position (world coordinates)
    public int width; // Final width dimension
    public int height; // Final height dimension
    public byte flip; // 0 = width/height are offsets added to the sprite position, non-zero = used as they are


    /**
     * The comparisons are strict, so boxes that share an edge count as touching. Example: left
     * x=10, width=20 reaches 30, so a box at x=30 hits and one at x=31 does not.
     */
    public static boolean intersects(Hitbox box1, Hitbox box2) {
        // Null checks prevent crashes
        // Zero width marks an inactive hitbox
        if (box1 == null || box2 == null ||
                box1.width == 0 || box2.width == 0) {
            return false;
        }

        // Order the boxes by position on each axis
        final Hitbox left = box1.x < box2.x ? box1 : box2;
        // When both x values are equal, left and right are both box2, so the horizontal test
        // passes for any non-negative width. The same holds for y.
        final Hitbox right = box1.x > box2.x ? box1 : box2;
        final Hitbox top = box1.y < box2.y ? box1 : box2;
        final Hitbox bottom = box1.y > box2.y ? box1 : box2;

        if (right.x > left.x + left.width) return false;  // Too far right

        if (bottom.y > top.y + top.height) return false;  // Too far down

        // they survived both tests, they're touching.
        return true;
    }

    /**
     * Four signed 16-bit values and then one byte, in this order. On a read error the fields
     * already read keep their new values and the rest keep their old ones.
     */
    public final void readFrom(DataInputStream input) {
        try {

            x = input.readShort();      // Signed X coordinate
            y = input.readShort();      // Signed Y coordinate
            width = input.readShort();  // Signed width
            height = input.readShort(); // Signed height
            type = input.readByte();    // Collision category
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With flip 0, the stored width and height are the far edges' offsets from the sprite: the
     * edge is sprite coordinate plus stored value, cut to 16 bits, and the size runs from x to it.
     * Example: spriteX=100, x -10 and width 20 give an edge at 120 and a width of 30.
     */
    public final void setFrom(int spriteX, int spriteY, Hitbox baseBox) {
        // If original hitbox is null, create an "inactive" placeholder
        if (baseBox == null) {
            // A zero width makes intersects treat this box as inactive.
            x = -1;
            y = -1;
            width = 0;
            height = 0;
            type = 0;
            flip = 0;
            return;
        }

        // Calculate absolute X position: sprite position + relative offset
        x = spriteX + baseBox.x;
        y = spriteY + baseBox.y;

        if (0 == baseBox.flip) {
            width = (short) (spriteX + baseBox.width) - x;
            height = (short) (spriteY + baseBox.height) - y;
        } else {

            width = baseBox.width;
            height = baseBox.height;
        }

        type = baseBox.type;
        flip = baseBox.flip;
    }
}
