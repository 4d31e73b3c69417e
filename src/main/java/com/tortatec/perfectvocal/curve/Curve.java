/*
 * Abstract curve whose subclasses evaluate it and invert its slope; the base converts decibels to
 * linear amplitude, also for the default gain.
 */
package com.tortatec.perfectvocal.curve;

public abstract class Curve {
    public abstract double evaluate(double i);

    public abstract double xAtSlope(double slope);

    public double dbToLinear(double aValue) {
        return Math.exp((Math.log(10.0d) * aValue) / 20.0d);
    }

    public double getDefaultGain() {
        return dbToLinear((-1.0d * evaluate(0.0d)) - 0.5d);
    }
}
