// Stand-in for toxiclibs' toxi.math.ExponentialInterpolation: eases from a to b by f raised to a power.
package toxi.math;

public class ExponentialInterpolation {
	final double exponent;

	public ExponentialInterpolation(double exponent) {
		this.exponent = exponent;
	}

	double interpolate(double a, double b, double f) {
		return a + (b - a) * Math.pow(f, exponent);
	}
}
