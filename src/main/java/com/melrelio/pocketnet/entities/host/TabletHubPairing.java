/*
 * Takes a one-time snapshot of the tablet's Android build properties, together with the paired
 * hub's MAC address, the app version, the tablet's MAC address and the signed-in driver's login
 * name. Every field is final and only getters are exposed, so the record never changes after
 * construction. The driver name is looked up defensively, so a pairing can still be built when no
 * sign-in data is reachable.
 */
package com.melrelio.pocketnet.entities.host;

import android.os.Build;

import com.melrelio.pocketnet.app.ApplicationController;

public class TabletHubPairing extends HostEntity
{
	private static final long serialVersionUID = 1L;
	
	private final String board;
	private final String bootloader;
	private final String brand;
	private final String cpuAbi;
	private final String device;
	private final String display;
	private final String driver;
	private final String hardware;
	private final String host;
	private final String hubMacAddress;
	private final String id;
	private final String manufacturer;
	private final String model;
	private final String product;
	private final String radio;
	private final String serial;
	private final String tabletAppVersion;
	private final String tabletMacAddress;
	private final String versionRelease;
	private final String versionSdk;
	
	/**
	 * Reads the build constants and the application controller singleton during construction, so
	 * every value reflects the moment this pairing was made. The controller instance must already
	 * be available here.
	 */
	public TabletHubPairing(final String macAddress)
	{
		super(TabletHubPairing.class.getSimpleName());
		
		this.hubMacAddress = macAddress;
		this.id = Build.ID;
		this.manufacturer = Build.MANUFACTURER;
		this.model = Build.MODEL;
		this.product = Build.PRODUCT;
		this.radio = Build.RADIO;
		this.serial = Build.SERIAL;
		this.tabletAppVersion = ApplicationController.getInstance().getAppVersion();
		this.tabletMacAddress = ApplicationController.getInstance().getTabletMacAddress();
		this.versionRelease = Build.VERSION.RELEASE;
		// The SDK level is stored as text so that every captured field is a string; for example 30
		// becomes "30".
		this.versionSdk = String.valueOf(Build.VERSION.SDK_INT);
		
		this.board = Build.BOARD;
		this.bootloader = Build.BOOTLOADER;
		this.brand = Build.BRAND;
		this.cpuAbi = Build.CPU_ABI;
		this.device = Build.DEVICE;
		this.display = Build.DISPLAY;
		// Delegates to getDriverName, which never lets a lookup failure escape the constructor.
		this.driver = getDriverName();
		this.hardware = Build.HARDWARE;
		this.host = Build.HOST;
	}

	public String getBoard() { return this.board; }
	public String getBootloader() { return this.bootloader; }
	public String getBrand() { return this.brand; }
	public String getCpuAbi() { return this.cpuAbi; }
	public String getDevice() { return this.device; }
	public String getDisplay() { return this.display; }
	public String getDriver() { return this.driver; }
	public String getHardware() { return this.hardware; }
	public String getHost() { return this.host; }
	public String getHubMacAddress() { return this.hubMacAddress; }
	public String getId() { return this.id; }
	public String getManufacturer() { return this.manufacturer; }
	public String getModel() { return this.model; }
	public String getProduct() { return this.product; }
	public String getRadio() { return this.radio; }
	public String getSerial() { return this.serial; }
	public String getTabletAppVersion() { return this.tabletAppVersion; }
	public String getTabletMacAddress() { return this.tabletMacAddress; }
	public String getVersionRelease() { return this.versionRelease; }
	public String getVersionSdk() { return this.versionSdk; }
	
	/**
	 * Starts from "N/A" and replaces it with the login name read through the sign-in chain. If any
	 * link in the chain throws, the exception is swallowed and "N/A" is returned; for example, a
	 * missing sign-in object causes a NullPointerException. The same placeholder is also passed to
	 * getLoginName as its argument.
	 */
	private String getDriverName()
	{
		String driverName = "N/A";
		
		try
		{
			driverName = ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getLoginName(driverName);
		}
		catch (final Exception ignore)	{ }
		
		return driverName;
	}
}
