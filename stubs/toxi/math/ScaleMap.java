// Stand-in for toxiclibs' toxi.math.ScaleMap: maps a value of an input range to an output range
// through its map function.
package toxi.math;

public class ScaleMap {
	final double inputMin, inputMax, outputMin, outputMax;
	ExponentialInterpolation mapFunction;

	public ScaleMap(double inputMin, double inputMax, double outputMin, double outputMax) {
		this.inputMin = inputMin;
		this.inputMax = inputMax;
		this.outputMin = outputMin;
		this.outputMax = outputMax;
	}

	public void setMapFunction(ExponentialInterpolation mapFunction) {
		this.mapFunction = mapFunction;
	}

	public double getMappedValueFor(double value) {
		return mapFunction.interpolate(outputMin, outputMax, (value - inputMin) / (inputMax - inputMin));
	}
}
