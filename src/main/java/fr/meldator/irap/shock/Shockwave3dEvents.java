package fr.meldator.irap.shock;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class wrap the list of dates of the 3D shock wave events.
 */
@XmlRootElement
public class Shockwave3dEvents {

	private List<Date> events;

	public Shockwave3dEvents() {
		this.setEvents(new ArrayList<Date>());
	}

	public Shockwave3dEvents(List<Date> events) {
		this.setEvents(events);
	}

	@XmlElement
	public List<Date> getEvents() {
		return events;
	}

	public void setEvents(List<Date> events) {
		this.events = events;
	}
}
