/*
 * XML-bindable line made of an ordered list of FieldPoint entries, plus a color string and an
 * integer pfssIdx that stays 0 unless set.
 */
package fr.meldator.irap.fieldLine;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement
public class FieldLine{

	private List<FieldPoint> points;
	private String color;
	private int pfssIdx = 0;
	
	public FieldLine(){
		points = new ArrayList<>();
	}
	
	/**
	 * Keeps the given list itself, so a null argument leaves points null, unlike the no-arg
	 * constructor's empty list.
	 */
	public FieldLine(List<FieldPoint> points){
		this.points = points;
	}
	
	public List<FieldPoint> getPoints() {
		return points;
	}
	
	public void setPoints(List<FieldPoint> points){
		this.points = points;
	}
	
	public String getColor(){
		return this.color;
	}
	
	public void setColor(String color){
		this.color = color;
	}
	
	public int getPfssIdx(){
		return this.pfssIdx;
	}
	
	public void setPfssIdx(int idx){
		this.pfssIdx = idx;
	}
}
