/*
 * Contract for turning a numeric value into a color over an adjustable min/max range.
 */
package fr.meldator.irap.pt.client.controller.tools.color;

import java.awt.Color;

public interface IColorTable {
    Color getColor(double value);
    double getMin();
    void setMin(double min);
    double getMax();
    void setMax(double max);
}
