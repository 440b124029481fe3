/*
 * Holds the radio radial tool's state: a current date with a window of deltaDays on each side, the
 * chosen map tool, a CME date and speed, a validity flag and the density model. setDates sets the
 * date and recomputes the window. setTime replaces only the date and leaves the window where it
 * was. date starts null, so getDate and getTime return nothing useful until setDates or setTime
 * has run.
 */
package fr.meldator.irap.pt.client.controller.tools.radio;

import fr.meldator.irap.pt.client.controller.tools.IToolController;

import java.util.Date;

public class RadioRadialModel {

	/**
	 * Each constant pairs a name with an observer. getChooseMapItem uses obs as the probe key,
	 * then passes obs and name to runChooseMap.
	 */
	public enum Instrument
	{
		STA_WAVES ("WAVES", "STEREO-A"),
		WIND_WAVES ("WAVES", "WIND"),
		PSP_FIELDS ("FIELDS", "PSP");

		private String name;
		private String obs;

		private Instrument (String name, String obs)
		{
			this.name = name;
			this.obs = obs;
		}

		public String getName ()
		{
			return name;
		}

		public String getObs ()
		{
			return obs;
		}
	};

	public enum eDensityModel {LEBLANC, MANN};

	/**
	 * Static, so one value is shared by every instance. With 2 the offset is 2 * 24 * 3600 * 1000
	 * = 172,800,000 ms, which gives a four-day window centred on date.
	 */
	private static double deltaDays = 2;// number of days elapsed in time line
	private IToolController.JMapTool jMapTool = IToolController.JMapTool.INSITU;
	private Date startDate = new Date ();
	private Date endDate = new Date ();
	private Date date;
	private Date cmeDate;
	private double speed;
	private boolean valid = true;
	private eDensityModel densityModel = eDensityModel.MANN;

	public void setDates (Date currentDate)
	{
		this.date = currentDate;

		// The existing Date objects are updated in place, so any Date already returned by
		// getStartDate or getEndDate moves with them.
		startDate.setTime ((long) (date.getTime () - deltaDays * 24 * 3600 * 1e3));
		endDate.setTime ((long) (date.getTime () + deltaDays * 24 * 3600 * 1e3));
	}


	public Date getStartDate ()
	{
		return startDate;
	}


	public Date getEndDate ()
	{
		return endDate;
	}


	public Date getDate ()
	{
		return date;
	}

	public long getT1 ()
	{
		return startDate.getTime ();
	}

	public long getT2 ()
	{
		return endDate.getTime ();
	}

	public long getTime ()
	{
		return date.getTime ();
	}

	public void setTime (long t)
	{
		date = new Date ();
		date.setTime (t);
	}

	public IToolController.JMapTool getJMapTool ()
	{
		return jMapTool;
	}


	public void setJMapTool (IToolController.JMapTool jMapTool)
	{
		this.jMapTool = jMapTool;
	}


	public boolean isValid ()
	{
		return valid;
	}


	public void setValid (boolean valid)
	{
		this.valid = valid;
	}


	public double getSpeed ()
	{
		return speed;
	}


	public void setSpeed (double speed)
	{
		this.speed = speed;
	}


	public Date getCmeDate ()
	{
		return cmeDate;
	}


	public void setCmeDate (Date cmeDate)
	{
		this.cmeDate = cmeDate;
	}


	public eDensityModel getDensityModel ()
	{
		return densityModel;
	}


	public void setDensityModel (eDensityModel densityModel)
	{
		this.densityModel = densityModel;
	}



}
