/*
 * Serializable container pairing three one-dimensional float arrays (rValues, tValues, pValues)
 * with three three-dimensional float arrays (bXValues, bYValues, bZValues). It is filled either
 * all at once through the full constructor or piece by piece through setters, and it checks no
 * shapes or sizes.
 */
package fr.meldator.irap.fieldLine;

import java.io.Serializable;

public class Cube implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * The three axis arrays start null, as do the three-dimensional arrays, until a constructor or
	 * setter supplies them.
	 */
	private float[]rValues = null;
	private float[]tValues = null;
	private float[]pValues = null;
    private float[][][] bXValues; 
    private float[][][] bYValues;
    private float[][][] bZValues;

    public Cube(){

    }

    /**
     * Stores each argument reference directly without copying, so later changes to the caller's
     * arrays show through the getters.
     */
    public Cube(float[] rValues, float[] tValues, float[] pValues, float[][][] bXValues, float[][][] bYValues, float[][][] bZValues) {
        this.rValues = rValues;
        this.tValues = tValues;
        this.pValues = pValues;
        this.bXValues = bXValues;
        this.bYValues = bYValues;
        this.bZValues = bZValues;
    }


    public float[][][] getbXValues() {
        return bXValues;
    }

    public void setbXValues(float[][][] bXValues) {
        this.bXValues = bXValues;
    }

    public float[][][] getbYValues() {
        return bYValues;
    }

    public void setbYValues(float[][][] bYValues) {
        this.bYValues = bYValues;
    }

    public float[][][] getbZValues() {
        return bZValues;
    }

    public void setbZValues(float[][][] bZValues) {
        this.bZValues = bZValues;
    }

    public float[] getrValues() {
        return rValues;
    }

    public void setrValues(float[] rValues) {
        this.rValues = rValues;
    }

    public float[] gettValues() {
        return tValues;
    }

    public void settValues(float[] tValues) {
        this.tValues = tValues;
    }

    public float[] getpValues() {
        return pValues;
    }

    public void setpValues(float[] pValues) {
        this.pValues = pValues;
    }
}
