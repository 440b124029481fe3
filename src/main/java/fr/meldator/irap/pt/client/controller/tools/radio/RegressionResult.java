package fr.meldator.irap.pt.client.controller.tools.radio;

// Helper class to store regression results
class RegressionResult {
	double slope; // beta_1
	double intercept; // beta_0
	double se; // standard error
	double seSlope; // standard error of slope
	double seIntercept; // standard error of intercept
	double ciSlopeLower; // lower confidence interval for slope
	double ciSlopeUpper; // upper confidence interval for slope
	double ciInterceptLower; // lower confidence interval for intercept
	double ciInterceptUpper; // upper confidence interval for intercept

	public RegressionResult (double slope, double intercept, double se, double seSlope, double seIntercept,
			double ciSlopeLower, double ciSlopeUpper, double ciInterceptLower,
			double ciInterceptUpper) {
		this.slope = slope;
		this.intercept = intercept;
		this.se = se;
		this.seSlope = seSlope;
		this.seIntercept = seIntercept;
		this.ciSlopeLower = ciSlopeLower;
		this.ciSlopeUpper = ciSlopeUpper;
		this.ciInterceptLower = ciInterceptLower;
		this.ciInterceptUpper = ciInterceptUpper;
	}
}
