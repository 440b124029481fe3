package fr.meldator.irap.pt.client.controller.tools.radio;

/**
 * Critical t values for a slope with n-2 degrees of freedom. Rows must stay sorted by ascending df
 * (column 0), because interpolation brackets between adjacent rows. The one-sided 95% column
 * equals the two-sided 90% column.
 */
public class tCriticalValue
{

	// helper class to get the critical t value for the slope with n-2 degrees of
	// freedom (90% and 95% confidence level supported)
	
	// [degrees of freedom, 90% two-sided, 95% two-sided, 90% one-sided,
	// 95% one-sided]
	
	private static final double[][] T_TABLE =
	{
		{1, 6.314, 12.706, 3.078, 6.314}, // df=1
		{2, 2.920, 4.303, 1.886, 2.920}, // df=2
		{3, 2.353, 3.182, 1.638, 2.353}, // df=3
		{4, 2.132, 2.776, 1.533, 2.132}, // df=4
		{5, 2.015, 2.571, 1.476, 2.015}, // df=5
		{6, 1.943, 2.447, 1.440, 1.943}, // df=6
		{7, 1.895, 2.365, 1.415, 1.895}, // df=7
		{8, 1.860, 2.306, 1.397, 1.860}, // df=8
		{9, 1.833, 2.262, 1.383, 1.833}, // df=9
		{10, 1.812, 2.228, 1.372, 1.812}, // df=10
		{11, 1.796, 2.201, 1.363, 1.796}, // df=11
		{12, 1.782, 2.179, 1.356, 1.782}, // df=12
		{13, 1.771, 2.160, 1.350, 1.771}, // df=13
		{14, 1.761, 2.145, 1.345, 1.761}, // df=14
		{15, 1.753, 2.131, 1.341, 1.753}, // df=15
		{16, 1.746, 2.120, 1.337, 1.746}, // df=16
		{17, 1.740, 2.110, 1.333, 1.740}, // df=17
		{18, 1.734, 2.101, 1.330, 1.734}, // df=18
		{19, 1.729, 2.093, 1.328, 1.729}, // df=19
		{20, 1.725, 2.086, 1.325, 1.725}, // df=20
		{21, 1.721, 2.080, 1.323, 1.721}, // df=21
		{22, 1.717, 2.074, 1.321, 1.717}, // df=22
		{23, 1.714, 2.069, 1.319, 1.714}, // df=23
		{24, 1.711, 2.064, 1.318, 1.711}, // df=24
		{25, 1.708, 2.060, 1.316, 1.708}, // df=25
		{26, 1.706, 2.056, 1.315, 1.706}, // df=26
		{27, 1.703, 2.052, 1.314, 1.703}, // df=27
		{28, 1.701, 2.048, 1.313, 1.701}, // df=28
		{29, 1.699, 2.045, 1.311, 1.699}, // df=29
		{30, 1.697, 2.042, 1.310, 1.697}, // df=30
		{31, 1.696, 2.040, 1.309, 1.696}, // df=31
		{32, 1.694, 2.037, 1.309, 1.694}, // df=32
		{33, 1.692, 2.035, 1.308, 1.692}, // df=33
		{34, 1.691, 2.032, 1.307, 1.691}, // df=34
		{35, 1.690, 2.030, 1.306, 1.690}, // df=35
		{36, 1.688, 2.028, 1.306, 1.688}, // df=36
		{37, 1.687, 2.026, 1.305, 1.687}, // df=37
		{38, 1.686, 2.024, 1.304, 1.686}, // df=38
		{39, 1.685, 2.023, 1.304, 1.685}, // df=39
		{40, 1.684, 2.021, 1.303, 1.684}, // df=40
		{41, 1.683, 2.020, 1.303, 1.683}, // df=41
		{42, 1.682, 2.018, 1.302, 1.682}, // df=42
		{43, 1.681, 2.017, 1.302, 1.681}, // df=43
		{44, 1.680, 2.015, 1.301, 1.680}, // df=44
		{45, 1.679, 2.014, 1.301, 1.679}, // df=45
		{46, 1.678, 2.013, 1.300, 1.678}, // df=46
		{47, 1.677, 2.012, 1.300, 1.677}, // df=47
		{48, 1.677, 2.011, 1.299, 1.677}, // df=48
		{49, 1.676, 2.010, 1.299, 1.676}, // df=49
		{50, 1.675, 2.009, 1.299, 1.675}, // df=50
		{60, 1.671, 2.000, 1.296, 1.671}, // df=60
		{80, 1.664, 1.990, 1.292, 1.664}, // df=80
		{100, 1.660, 1.984, 1.290, 1.660} // df=100
	};

	/**
	 * Gets the critical t value for the slope with n-2 degrees of freedom.
	 *
	 * @param degreesOfFreedom n-2 (number of data points minus 2)
	 * @param confidenceLevel  0.90 or 0.95
	 * @param twoSided         true for two-sided confidence interval, false for
	 *                         one-sided
	 * @return the critical t value
	 */
	public static double getTCriticalValue (int degreesOfFreedom,
			double confidenceLevel,
			boolean twoSided)
	{
		// Rejects df of zero or less and any confidence level outside (0,1), before looking at the
		// supported levels.
		if (degreesOfFreedom <= 0 || confidenceLevel <= 0 || confidenceLevel >= 1)
		{
			throw new IllegalArgumentException ("Invalid input: Degrees of freedom must be > 0 and confidence level in (0,1)");
		}

		// Determine column index based on confidence level and sidedness
		int column;
		// This is an exact double comparison, so the level must be exactly 0.90 or 0.95. Any other
		// value, including one that only rounds to them, throws.
		if (confidenceLevel == 0.90)
		{
			column = twoSided ? 1 : 3; // 90% two-sided: column 1, one-sided: column 3
		}
		else if (confidenceLevel == 0.95)
		{
			column = twoSided ? 2 : 4; // 95% two-sided: column 2, one-sided: column 4
		}
		else
		{
			throw new IllegalArgumentException ("Only 90% and 95% confidence levels are supported.");
		}

		// Find matching degrees of freedom in the table
		for (double[] row : T_TABLE)
		{
			// Every df from 1 to 50, and 60, 80 and 100, returns straight from the table.
			if ((int) row[0] == degreesOfFreedom)
			{
				return row[column];
			}
		}

		// If df not found, interpolate (simple linear interpolation for nearest values)
		return interpolateTCriticalValue (degreesOfFreedom, column);
	}

	/**
	 * Interpolates the t critical value for a given df not in the table.
	 *
	 * @param degreesOfFreedom n-2
	 * @param column           confidence level column index
	 * @return interpolated t value
	 */
	private static double interpolateTCriticalValue (int degreesOfFreedom, int column)
	{
		double lowerDf = -1, upperDf = -1, lowerValue = -1, upperValue = -1;

		// Only df strictly between two listed rows matches: 51-59, 61-79 and 81-99. For example,
		// df 55 in the 95% two-sided column gives 2.009 + (2.000 - 2.009) / 10 * 5 = 2.0045.
		for (int i = 0; i < T_TABLE.length - 1; i++)
		{
			if (degreesOfFreedom > T_TABLE[i][0] && degreesOfFreedom < T_TABLE[i + 1][0])
			{
				lowerDf = T_TABLE[i][0];
				upperDf = T_TABLE[i + 1][0];
				lowerValue = T_TABLE[i][column];
				upperValue = T_TABLE[i + 1][column];
				break;
			}
		}

		// df above 100 has no upper row, so it ends here with an exception rather than a value.
		if (lowerDf == -1 || upperDf == -1)
		{
			throw new IllegalArgumentException ("Degrees of freedom out of range for interpolation");
		}

		// Linear interpolation
		return lowerValue + (upperValue - lowerValue) / (upperDf - lowerDf) * (degreesOfFreedom - lowerDf);
	}

}
