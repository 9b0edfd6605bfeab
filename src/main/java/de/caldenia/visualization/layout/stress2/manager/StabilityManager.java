/*
 * Produces a per-loop schedule of stability values. null stands for no schedule and is returned
 * for fewer than two loops, for equal start and end values, or for the STATIC type; INTERPOLATE
 * yields evenly spaced values.
 */
package de.caldenia.visualization.layout.stress2.manager;

public final class StabilityManager {
    public static enum STABILITY_TYPE {
        STATIC, INTERPOLATE
    }

    public static double[] getStabilityList(STABILITY_TYPE stype,
            double stabilityStart, double stabilityEnd, int loops) {
        if (loops < 2 || stabilityStart == stabilityEnd) {
            return null;
        }

        switch (stype) {
            case INTERPOLATE:
                return createInterpolatedStabilities(stabilityStart,
                        stabilityEnd, loops);
            case STATIC:
                return null;
            default:
                return null;
        }
    }

    /**
     * Both branches give start + (end − start)·i/(loops − 1), with the first and last slots set
     * exactly; start 0, end 1 and 5 loops give 0, 0.25, 0.5, 0.75, 1.
     */
    private static double[] createInterpolatedStabilities(double stabilityStart,
            double stabilityEnd, int loops) {
        double[] result = new double[loops];
        result[0] = stabilityStart;

        if (stabilityStart < stabilityEnd) {
            double offset = (stabilityEnd - stabilityStart) / (loops - 1);
            for (int i = 1; i < loops - 1; i++) {
                result[i] = stabilityStart + offset * i;
            }
        } else {
            double offset = (stabilityStart - stabilityEnd) / (loops - 1);
            for (int i = 1; i < loops - 1; i++) {
                result[i] = stabilityStart - offset * i;
            }
        }
        result[loops - 1] = stabilityEnd;
        return result;
    }

}
