/*
 * Parabola that passes through (i, i) with slope 1 there and slope r at zero.
 */
package com.tortatec.perfectvocal.curve;

public class QuadraticCurve extends Curve {
    private double quadratic;
    private double linear;
    private double constant;

    public QuadraticCurve(double r, double i) {
        // Example: r = 2, i = -10 gives quadratic 0.05, linear 2, constant 5, and evaluate(-10) =
        // -10.
        r = (r - 1.0d) / (-i);
        this.quadratic = r / 2.0d;
        this.linear = 1.0d - (r * i);
        this.constant = ((i - (this.quadratic * i * i)) - (this.linear * i));
    }

    @Override
    public double evaluate(double x) {
        return (this.quadratic * x * x) + (this.linear * x) + this.constant;
    }

    @Override
    public double xAtSlope(double y) {
        return (y - this.linear) / (2.0d * this.quadratic);
    }
}
