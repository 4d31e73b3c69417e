/*
 * Straight line kept as slope and intercept; a line has one slope everywhere, so its slope inverse
 * can only report whether the slope matches.
 */
package com.tortatec.perfectvocal.curve;

public class LinearCurve extends Curve {
    private double slope;
    private double intercept;

    // line with the given slope through the point (x0, y0)
    public LinearCurve(double slope, double x0, double y0) {
        this.slope = slope;
        this.intercept = ((-x0) * this.slope) + y0;
    }

    @Override
    public double evaluate(double aValue) {
        return (this.slope * aValue) + this.intercept;
    }

    @Override
    public double xAtSlope(double y) {
        // Double.MIN_VALUE is the match sentinel that PiecewiseCurve looks for; a mismatch gives
        // 1.0.
        return y == this.slope ? Double.MIN_VALUE : 1.0d;
    }
}
