package unnamed;

public class RectUtil {

    /**
     * Edges count as outside: a point exactly at rectX or at rectX + rectWidth gives false.
     */
    public static boolean containsPoint(int pointX, int pointY,
                                        int rectX, int rectY, int rectWidth, int rectHeight) {
        // Point must be strictly inside the rectangle bounds (not on edges)
        if (pointX > rectX && pointX < rectX + rectWidth &&
                pointY > rectY && pointY < rectY + rectHeight) {
            return true;
        }
        return false;
    }
}
