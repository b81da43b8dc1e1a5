/*
 * Serializable record of one modem signal reading, labelled with its simple class name. It is
 * built either empty for the setters to fill, or by copying the current values from a signal
 * handler.
 */
package com.melrelio.pocketnet.entities.host;

import com.melrelio.pocketnet.entities.ModemSignalHandler;

public class ModemSignalReport extends HostEntity
{
	private static final long serialVersionUID = 1L;
	
	private String rawCSQ;
	private String signal_dBm;
	private String quality;
	
	public ModemSignalReport()
	{
		super(ModemSignalReport.class.getSimpleName());
	}
	
	/**
	 * Chains to the no-arg constructor first so the type label and creation time are set, then
	 * copies the three values. Quality is stored as the enum constant's name, so a null quality
	 * from the handler throws NullPointerException.
	 */
	public ModemSignalReport(final ModemSignalHandler msh)
	{
		this();
		this.rawCSQ = msh.getRawCSQ();
		this.signal_dBm = msh.getSignal_dBm();
		this.quality = msh.getQuality().name();
	}
	
	public String getRawCSQ() { return this.rawCSQ; }
	public void setRawCSQ(final String rawCSQ) { this.rawCSQ = rawCSQ; }

	public String getSignal_dBm() { return this.signal_dBm; }
	public void setSignal_dBm(final String signal_dBm) { this.signal_dBm = signal_dBm; }

	public String getQuality() { return this.quality; }
	public void setQuality(final String quality) { this.quality = quality; }
}
