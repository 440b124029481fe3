/*
 * Standalone analysis run from main. It reads the first two columns of a table as radius and
 * density, builds a second density profile from a power law over the same radii, and turns a list
 * of frequencies into density keys. Each profile is interpolated at those keys to get radii, and a
 * least-squares line of those radii is fitted against a fixed list of abscissae. The slope and its
 * error bounds are then scaled to a velocity and printed. main chains loadData, flipArray,
 * interpolate and linearRegression in that order.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class RadioBurstAnalysis {


    public static void main(String[] args) throws IOException {
        // Read Mann model
        double[][] data = loadData(new FileInputStream("C:\\Data\\TMA CDPP\\Proptool\\Outil radio\\Mann_et_al_2023_model.txt"));
        // Transposer pourn avoir deux tableaux
        double[] r = Arrays.stream(data).mapToDouble(row -> row[0]).toArray();
        double[] N4 = Arrays.stream(data).mapToDouble(row -> row[1]).toArray();

        // Leblanc model
        double[] r_copy = new double[r.length];
        System.arraycopy(r, 0, r_copy, 0, r.length);
        double[] Ne = new double[r_copy.length];
        for (int i = 0; i < r_copy.length; i++) {
            // Density at each radius as a sum of inverse second, fourth and sixth powers of r, so
            // r must be non-zero.
            Ne[i] = 3.30E+05*Math.pow(r[i],-2) + 4.10E+6*Math.pow(r[i], -4) +8.0E+07*Math.pow(r[i],-6);
        }

        // date d'observation  à CassiniSTEREO A
        double[] distancea = new double[]{0.0206, 0.0238, 0.0317, 0.0397, 0.0512, 0.0515};

        // date d'observation réelle à WIND
        double[] f_2 = new double[]{1.29478936429085E07,7.5833312667154E6,4.30578161862247E06,2.42592146741861E06,1.25505254862322E06,1.19800466822523E06};
        // Each frequency f becomes (f / 8980)^2; these results serve as lookup keys in the density
        // columns below.
        double[] distanceWIND = Arrays.stream(f_2)
                .map(f -> Math.pow(f / 8980.0, 2))
                .toArray();

        // on intérpole le model de mann et celui de leblanc
        flipArray(N4);
        flipArray(r);
        flipArray(Ne);

        // Density is the key and radius the value, so these are the radii at which each profile
        // reaches the given densities.
        double[] neinterpolé = interpolate(N4, r, distanceWIND);
        double[] ne_interpolé_leblanc = interpolate(Ne, r, distanceWIND);


        // Régression linéaire Mann r vs N
        double confidenceLevel = 0.95;
        // Fits radius against distancea, so the slope is radius per unit of distancea.
        RegressionResult result = linearRegression(distancea, neinterpolé, confidenceLevel);

        RegressionResult result_2 = linearRegression(distancea, ne_interpolé_leblanc, confidenceLevel);

        // vitesse à partir de la pente
        double r0 = 996340;
        // The slope is divided by 86400 and multiplied by r0; the same factor converts its
        // standard error and interval bounds below.
        double vitesse = (result.slope/86400)*r0;
        double vitesse_leblanc = (result_2.slope/86400)*r0;
        // Résultat de régression linéaire
        System.out.printf("Slope (b1): %.4f%n", result.slope);
        System.out.printf("Intercept (b0): %.4f%n", result.intercept);
        System.out.printf("Standard Error: %.4f%n", result.se);
        System.out.printf("Standard Error of Slope: %.4f%n", result.seSlope);
        System.out.printf("Standard Error of Intercept: %.4f%n", result.seIntercept);
        System.out.printf("95%% CI for Slope: [%.4f, %.4f]%n", result.ciSlopeLower, result.ciSlopeUpper);
        System.out.printf("95%% CI for Intercept: [%.4f, %.4f]%n", result.ciInterceptLower, result.ciInterceptUpper);

        System.out.printf("En  grandeurs physiques --------------------------------------%n");
        System.out.printf("Velocity (Mann): %.2f km/s\n",vitesse);
        System.out.printf("Velocity (Leblanc): %.2f km/s\n",vitesse_leblanc);
        System.out.printf("Standard Error of velocity (Mann): %.4f%n", (result.seSlope/86400)*r0);
        System.out.printf("95%% CI for velocity (Mann): [%.4f, %.4f]%n",
                (result.ciSlopeLower/86400)*r0, (result.ciSlopeUpper/86400)*r0);

        System.out.printf("Standard Error of velocity (Leblanc): %.4f%n", (result_2.seSlope/86400)*r0);
        System.out.printf("95%% CI for velocity (Leblanc): [%.4f, %.4f]%n",
                (result_2.ciSlopeLower/86400)*r0, (result_2.ciSlopeUpper/86400)*r0);
    }

    /**
     * Skips blank lines and lines starting with %, splits the rest on runs of whitespace and
     * parses each token as a double, so a non-numeric token throws NumberFormatException; rows
     * keep their own lengths.
     */
    public static double[][] loadData(InputStream fileName) throws IOException {
        Scanner scanner = new Scanner(fileName);
        List<double[]> data = new ArrayList<>();

        try {
        // hasNext looks for a token, so trailing blank lines end the loop.
        while (scanner.hasNext()) {
            String line = scanner.nextLine().trim();
            if (!line.isEmpty() && !line.startsWith("%")) {
                String[] tokens = line.split("\\s+");
                double[] values = Arrays.stream(tokens)
                        .mapToDouble(Double::parseDouble)
                        .toArray();
                data.add(values);
            }
        }
        } finally {
            // Closing the Scanner also closes the stream it was given.
            scanner.close();
        }
        return data.toArray(new double[0][]);
    }

    public static double[] interpolate(double[] xValues, double[] yValues, double[] xInterp) {
        double[] yInterp = new double[xInterp.length];
        for (int i = 0; i < xInterp.length; i++) {
            yInterp[i] = interpolate(xValues, yValues, xInterp[i]);
        }
        return yInterp;
    }

    /**
     * Linear interpolation over xValues sorted ascending: keys at or beyond either end return the
     * end value, and otherwise the segment ending at the first x not below xInterp is used. For
     * example, with x {1,2,4}, y {10,20,40} and xInterp 3, i stops at 1, giving 20 +
     * 20*(3-2)/(4-2) = 30.
     */
    public static double interpolate(double[] xValues, double[] yValues, double xInterp) {
        if (xInterp <= xValues[0]) {
            return yValues[0];
        }
        if (xInterp >= xValues[xValues.length - 1]) {
            return yValues[yValues.length - 1];
        }

        int i = 0;
        // A linear scan, so each lookup can cost up to one pass over the table.
        while (i < xValues.length - 1 && xValues[i + 1] < xInterp) {
            i++;
        }

        double x0 = xValues[i];
        double x1 = xValues[i + 1];
        double y0 = yValues[i];
        double y1 = yValues[i + 1];

        return y0 + (y1 - y0) * (xInterp - x0) / (x1 - x0);
    }

    /**
     * Reverses in place; for an odd length the middle element stays where it is.
     */
    static void flipArray(double[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            double temp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = temp;
        }
    }


    /**
     * Ordinary least squares for y = intercept + slope*x, with standard errors and intervals built
     * from the tCriticalValue result at n - 2 degrees of freedom. For example, x {1,2,3} and y
     * {2,4,6} give numerator 3*28 - 6*12 = 12, denominator 3*14 - 36 = 6, slope 2 and intercept 4
     * - 2*2 = 0.
     */
    public static RegressionResult linearRegression(double[] x, double[] y, double confidenceLevel) {
        int n = x.length;
        double sumX = 0, sumY = 0, sumXY = 0, sumX2 = 0;
        double slope = 0;
        for (int i = 0; i < n; i++) {
            sumX += x[i];
            sumY += y[i];
            sumXY += x[i] * y[i];
            sumX2 += x[i] * x[i];
        }
        double meanX = sumX / n;
        double meanY = sumY / n;
        double numerator = n * sumXY - sumX * sumY;
        // This equals n times the sum of squared deviations of x, so it is zero when every x is
        // the same or n is 0, which throws below.
        double denominator = n * sumX2 - sumX * sumX;

        if (denominator != 0) {
            slope = numerator / denominator;
        } else {
            throw new ArithmeticException("Denominator in slope calculation is zero, indicating perfect correlation.");
        }

        double intercept = meanY - slope*meanX;

        double sumSquaredErrors = 0;
        for (int i = 0; i < n; i++) {
            double predictedY = intercept + slope*x[i];
            sumSquaredErrors += Math.pow(y[i] - predictedY, 2);
        }
        // Residual standard error with n - 2 degrees of freedom; with two points the divisor is
        // zero and the result is not finite.
        double se = Math.sqrt(sumSquaredErrors / (n - 2));

        // Calculate standard errors and confidence intervals
        double seSlope = se / Math.sqrt(sumX2 - sumX * sumX / n);
        // Both standard errors divide by sumX2 - sumX*sumX/n, the sum of squared deviations of x.
        double seIntercept = se * Math.sqrt(1.0 / n + meanX * meanX / (sumX2 - sumX * sumX / n));
        
        // Each interval's half-width is this critical value times the matching standard error.
        double tValue = tCriticalValue.getTCriticalValue(n - 2, confidenceLevel, true);
        double ciSlopeLower = slope - tValue * seSlope;
        double ciSlopeUpper = slope + tValue * seSlope;
        double ciInterceptLower = intercept - tValue * seIntercept;
        double ciInterceptUpper = intercept + tValue * seIntercept;

        return new RegressionResult(slope, intercept, se, seSlope, seIntercept, ciSlopeLower, ciSlopeUpper, ciInterceptLower, ciInterceptUpper);
    }

}
