/*
 * Static float geometry helpers: the distance between two points via Math.hypot, linear
 * interpolation, and the largest distance from a point to a rectangle's four corners.
 */
package geometry;

public final class GeometryUtils {

    public static float maxCornerDistance(
            float x,
            float y,
            float left,
            float top,
            float right,
            float bottom) {

        // Takes the farthest of the four corners; for example, point (0,0) with left 0, top 0,
        // right 3, bottom 4 gives 5, from corner (3,4).
        return maxOfFour(
                distance(x, y, left, top),
                distance(x, y, right, top),
                distance(x, y, right, bottom),
                distance(x, y, left, bottom));
    }

    public static float distance(
            float x1,
            float y1,
            float x2,
            float y2) {

        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static float lerp(
            float start,
            float end,
            float fraction) {

        // A fraction of 0 gives start and 1 gives end, so 0.25 between 10 and 20 gives 12.5;
        // fractions outside 0..1 extrapolate.
        return start * (1 - fraction) + end * fraction;
    }

    private static float maxOfFour(
            float first,
            float second,
            float third,
            float fourth) {

        if (first > second && first > third && first > fourth) return first;
        if (second > third && second > fourth) return second;
        if (third > fourth) return third;

        return fourth;
    }
}
