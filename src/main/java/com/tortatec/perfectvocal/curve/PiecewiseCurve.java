/*
 * Chains curves over consecutive input ranges, each closed by an upper threshold held at the same
 * index in a parallel list; evaluation and the slope search both pick a piece by where an input
 * falls.
 */
package com.tortatec.perfectvocal.curve;

import java.util.ArrayList;

public class PiecewiseCurve extends Curve {
    private ArrayList curves = new ArrayList();
    // upper bound of the input range of each curve, ascending
    private ArrayList thresholds = new ArrayList();

    public PiecewiseCurve(Curve curve, double i) {
        addCurve(curve, i);
    }

    private Curve findCurve(double x) {
        int i = 0;
        // Linear scan over ascending thresholds; an input above the last threshold runs past the
        // list and ArrayList.get throws.
        while (x > ((Double) this.thresholds.get(i)).doubleValue()) {
            i++;
        }
        return (Curve) this.curves.get(i);
    }

    @Override
    public double evaluate(double x) {
        return findCurve(x).evaluate(x);
    }

    public boolean addCurve(Curve c, double x) {
        // Rejects a threshold not strictly above the last one, which keeps the list ascending and
        // the two lists the same length.
        if (this.thresholds.size() == 0 || x > ((Double) this.thresholds.get(this.thresholds.size() - 1)).doubleValue()) {
            this.curves.add(c);
            this.thresholds.add(Double.valueOf(x));
            return true;
        }
        return false;
    }

    @Override
    public double xAtSlope(double y) {
        double root;
        int i = 0;
        while (true) {
            if (i >= this.curves.size()) {
                return 1.0d;
            }
            root = ((Curve) this.curves.get(i)).xAtSlope(y);
            if (root == Double.MIN_VALUE) {
                return ((Double) this.thresholds.get(i)).doubleValue();
            }
            // Curve does not override equals, so this is an identity check that the root lies in
            // piece i's own range.
            if (((Curve) this.curves.get(i)).equals(findCurve(root))) {
                return root;
            }
            i++;
        }
    }
}
