/*
 * Holds the driver tablet's app-wide state as the single Android Application object: the logged-on
 * session data (trips, messages, status types, zones, selections and counters), a serialized-file
 * cache in private app storage, and spoken announcements through TextToSpeech. onCreate must run
 * before getInstance returns anything; until then it throws IllegalStateException. closeSession
 * sends broadcasts to stop the trip and message pollers, then clearSessionData resets the
 * in-memory fields and deletes the cached trip summary and message files, and finally the Login
 * activity is started. Speech goes through say, which checks the PREF_USE_TTS preference on every
 * call, so the TTS engine created in onCreate speaks only while that preference is true.
 */
package com.melrelio.pocketnet.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.melrelio.pocketnet.entities.AvailableZones;
import com.melrelio.pocketnet.entities.BookInZoneResponse;
import com.melrelio.pocketnet.entities.DriverSignIn;
import com.melrelio.pocketnet.entities.DriverTabletConfiguration;
import com.melrelio.pocketnet.entities.GetTripDetails.Trip;
import com.melrelio.pocketnet.entities.MessageHeadersResponse;
import com.melrelio.pocketnet.entities.MessageHeadersResponse.MessageHeader;
import com.melrelio.pocketnet.entities.MessagesResponse;
import com.melrelio.pocketnet.entities.MessagesResponse.Message;
import com.melrelio.pocketnet.entities.ModemSignalHandler;
import com.melrelio.pocketnet.entities.StatusTypes;
import com.melrelio.pocketnet.entities.StatusTypes.StatusType;
import com.melrelio.pocketnet.entities.ViewTrips;
import com.melrelio.pocketnet.entities.ViewTrips.TripSummary;
import com.melrelio.pocketnet.entities.ViewTrips.TripSummaryList;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.TripViewMode;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.activities.Login;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Application Controller performing initialization and global application hooks.
 * Additionally, it provides access to the app-wide
 * <code>SharedPreferences</code> object.
 * 
 * Once this application context has been initialized, there should only ever be one
 * instance of it in the VM. The application context can be obtained via the
 * ApplicationController.getInstance() method:
 * 
 * <pre class="snippet"><code class="java">
 * 		ApplicationController appController = ApplicationController.getInstance();
 * </code></pre>
 * 
 * @see android.app.Application
 */
public class ApplicationController extends Application implements TextToSpeech.OnInitListener {
    /**
     * Log tag for every AppLog call in this class; it is the fully qualified class name.
     */
    public static final String TAG = ApplicationController.class.getCanonicalName();
    public static final int SERVICE_NOTIFICATION = 1;

	/**
	 * Preference keys
	 */
	public static final String PREF_THEME_MODE          = "PREF_THEME_MODE";
	public static final String PREF_AUTO_UPDATE_TRIPS   = "PREF_AUTO_UPDATE_TRIPS";
	public static final String PREF_AUTO_UPDATE_MESSAGES   = "PREF_AUTO_UPDATE_MESSAGES";
	public static final String PREF_UPDATE_TRIPS_FREQUENCY   = "PREF_UPDATE_TRIPS_FREQUENCY";
	public static final String PREF_UPDATE_MESSAGES_FREQUENCY   = "PREF_UPDATE_MESSAGES_FREQUENCY";
	/**
	 * Read by say with a default of false, so nothing is spoken until this preference has been
	 * stored as true.
	 */
	public static final String PREF_USE_TTS             = "PREF_USE_TTS";

	public static final String PREF_LOGOUT              = "PREF_LOGOUT";
	public static final String PREF_HUB_IP              = "PREF_HUB_IP";
	public static final String PREF_VEHICLE_ID          = "PREF_VEHICLE_ID";
	public static final String PREF_HUB_PORT            = "PREF_HUB_PORT";
	public static final String PREF_HUB_SSID            = "PREF_HUB_SSID";
	public static final String PREF_CLEAR_CONFIG        = "PREF_CLEAR_CONFIG";
	public static final String PREF_ENABLE_HUB_CONNECTIVITY        = "PREF_ENABLE_HUB_CONNECTIVITY";
	public static final String PREF_MODEM_SIGNAL_TEST   = "PREF_MODEM_SIGNAL_TEST";
	public static final String PREF_TOGGLE_VPN          = "PREF_TOGGLE_VPN";
	public static final String PREF_PRINT_TEST          = "PREF_PRINT_TEST";


    /** The unique instance of the application controller. */
    private static ApplicationController instance = null;
    /**
     * Created in onCreate with this class as its listener; onInit is invoked later, once the
     * engine has finished starting. Released in onTerminate.
     */
    private TextToSpeech tts;
	/**
	 * Filled lazily by getSharedPreferences; read it through that getter, because the field stays
	 * null until the getter's first call.
	 */
	private SharedPreferences sharedPreferences = null;

	/**
	 * clearSessionData does not reset this, so the tablet configuration survives closeSession.
	 */
	private DriverTabletConfiguration tabletConfiguration = null;
	private boolean isLoggedOn = false;
	/**
	 * Set after sign-in; clearSessionData sets it back to null.
	 */
	private DriverSignIn driverSignIn = null;
	/**
	 * Source for the status lookups below; while it is null, each lookup returns null.
	 */
	private StatusTypes statusTypes = null;
	private MessageHeadersResponse messageHeaders = null;
	private ModemSignalHandler modemSignalHandler = null;

	/**
	 * Map of trips
	 * (map key = trip reservation number)
	 */
	private Map<String, Trip> tripMap = new HashMap<String, Trip>();

	/**
	 * Map of messages sent by Back Office
	 */
	private Map<String, Message> messageMap = new HashMap<String, Message>();


	/**
	 * Reservation number of the selected assigned trip; clearSelectedTrips,
	 * clearTripsOnNoAssignedTrips and clearSessionData each reset it to null.
	 */
	private String lastSelectedTripResNo = null;
	/**
	 * Read-only counterpart of lastSelectedTripResNo, reset in the same three places.
	 */
	private String lastSelectedReadOnlyTripResNo = null;
	private String lastSelectedMessageNo = null;
	/**
	 * Kept as a String and never parsed here; clearSessionData sets it back to null.
	 */
	private String lastUpdatedTripSummaryTime = null;
	private String lastUpdatedMessageSummaryTime = null;
	private String hubMacAddress = null;
	private String hostVpnAddress = null;

	private AvailableZones availableZones = null;
	private BookInZoneResponse currentZone = null;

	private TripSummary lastSelectedTripSummary = null;
	private TripSummary lastSelectedReadOnlyTripSummary = null;

	/**
	 * Starts as ACTIVE, and clearSessionData restores ACTIVE for the next session.
	 */
	private TripViewMode tripViewMode = TripViewMode.ACTIVE;

	/**
	 * Stored and returned as is; no code in this class computes these counts.
	 */
	private int inactiveTripCount = 0;
	private int activeTripCount = 0;

	private int newMailCount = 0;

	private boolean sigCaptureRequired = false;

	/**
	 * Like tabletConfiguration, clearSessionData leaves this flag untouched.
	 */
	private boolean showWarningDialogOnNoAssignedTrips = false;


	/**
	 * Returns the unique instance of the application controller.
	 * 
     * @return unique instance of the application controller.
     * 
     * @throws IllegalStateException if the instance is null.
     */
    public static ApplicationController getInstance() {
        // Throws before onCreate has assigned instance, so callers that can run earlier must not
        // depend on this returning.
        checkInstance();
        return instance;
    }

    /**
     * Checks that the instance is not null.
     * 
     * @throws IllegalStateException if the instance is null 
     */
    private static void checkInstance() {
        if (instance == null)
            throw new IllegalStateException("Application not created yet!");
    }

    /**
     * Initializes the unique instance, starts the remote service and the TTS engine.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else in onCreate, so getInstance works for the code that
        // follows, including the TTS listener callback.
        instance = this;
        // setPackage restricts the service intent to this app's own package, which makes it an
        // explicit intent; Android requires explicit intents for starting services on newer
        // versions.
        startService(new Intent("com.melrelio.pocketnet.REMOTE_SERVICE").setPackage(getPackageName()));
        // The constructor returns at once; language setup and the ready announcement happen in
        // onInit.
        tts = new TextToSpeech(this, this);
     }

    @Override
    public void onTerminate() {
    	// Android calls onTerminate only in emulated processes, not on production devices. Session
    	// teardown on real devices therefore relies on closeSession.
    	super.onTerminate();
        clearSessionData();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    public String getAppVersion() {
        // Returned unchanged when the package lookup throws.
        String version = "NA";
        try {
            PackageInfo pi;
                // The package name is written out here rather than taken from getPackageName; if
                // the installed package differs, the lookup throws NameNotFoundException, which is
                // caught and yields "NA".
                pi = getPackageManager().getPackageInfo("com.melrelio.pocketnet", 0);
                version = pi.versionName;
        } catch (Exception e) {
            AppLog.e(TAG, "Could not get AppVersion - " + e);
        }
        return version;
    }



    /**
     * Gets MAC Address of tablet
     * @return MAC Address of the device running the app
     */
    public String getTabletMacAddress() {
    	// Stays null if the Wi-Fi service or its connection info throws.
    	String macAddr = null;
    	try {
    		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
    		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
    		macAddr = wifiInfo.getMacAddress();
    		// Removes the colon separators, leaving the 12 hex digits. StringUtils.remove returns
    		// null for null input, so a missing address stays null.
    		macAddr = StringUtils.remove(macAddr, ":");
    	} catch (Exception e) {
    		AppLog.e(TAG, "Could not get tablet MAC Address - "+e);
    	}
    	return macAddr;
    }

    /**
     * Closes the session: shuts down any background timed tasks (such as the periodic
     * trip and message polling thread timers), re-initializes the shared session data
     * and returns to the login activity.
     *
     * @param context context used to broadcast and start the login activity
     */
    public void closeSession(Context context) {
        // The whole sequence shares one try block. If any step throws, the later steps are
        // skipped; for example, a failed broadcast means the data is not cleared and Login is not
        // started.
        try {
	        AppLog.d(TAG, "Closing Session...");

	        //
	        // Shutdown trip summary poller first
	        //
	        Intent stopTripSummaryPollerIntent = IntentFactory.getIntent(IntentAction.DISABLE_TRIP_SUMMARY_POLLER);
	        // sendBroadcast returns without waiting for receivers, so the pollers may still be
	        // stopping while the session data below is being cleared.
	        context.sendBroadcast(stopTripSummaryPollerIntent);

	        //
	        // Shutdown message poller
	        //
	        Intent stopMessagesPollerIntent = IntentFactory.getIntent(IntentAction.DISABLE_MESSAGES_POLLER);
	        context.sendBroadcast(stopMessagesPollerIntent);

	        //
	        // Clear all session data
	        //
	        clearSessionData();

	        //
	        // Return to login activity
	        //
	        Intent returnToLoginIntent = new Intent(context, Login.class);
	        // Tells the Login screen, through the SESSION_CLOSE_ALERT extra set to true, that it
	        // was opened because the session closed.
	        returnToLoginIntent.putExtra(IntentActionField.SESSION_CLOSE_ALERT.getFieldName(), true);
	        // Required when the context is not an Activity, for example this Application or a
	        // service; starting an activity from such a context without NEW_TASK throws.
	        returnToLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(returnToLoginIntent);
        } catch(Exception logoutEx) {
        	AppLog.e(TAG, "Caught in closeSession"+ logoutEx);
        }
    }

    /**
     * Clears only the two reservation numbers; the selected TripSummary objects and tripMap are
     * left as they are.
     */
    public void clearSelectedTrips() {
    	lastSelectedTripResNo = null;
    	lastSelectedReadOnlyTripResNo = null;
    }

    /**
     * Drops every trip and both selections, and deletes the cached trip summary file. Messages,
     * the logon flag and the counts are kept, unlike in clearSessionData.
     */
    public void clearTripsOnNoAssignedTrips() {
    	tripMap.clear();
        clearTripSummaryFromCache();
        lastSelectedTripResNo = null;
        lastSelectedReadOnlyTripResNo = null;
    	setLastSelectedTripSummary(null);
    	setLastSelectedReadOnlyTripSummary(null);
    }

    /**
     * Resets every session field except tabletConfiguration and
     * showWarningDialogOnNoAssignedTrips, then deletes both cache files. The maps are emptied in
     * place rather than replaced, so a map installed through setTripMap or setMessageMap is
     * emptied too.
     */
    public void clearSessionData() {
        isLoggedOn = false;
        tripMap.clear();
        messageMap.clear();
        driverSignIn = null;
        messageHeaders = null;
        statusTypes = null;
        lastSelectedMessageNo = null;
        lastSelectedTripResNo = null;
        lastSelectedReadOnlyTripResNo = null;
        setLastSelectedTripSummary(null);
    	setLastSelectedReadOnlyTripSummary(null);
    	setLastUpdatedTripSummaryTime(null);
    	setLastUpdatedMessageSummaryTime(null);
    	setModemSignalHandler(null);
    	availableZones = null;
    	currentZone = null;
    	hubMacAddress = null;
    	setHostVpnAddress(null);
		tripViewMode = TripViewMode.ACTIVE;
		activeTripCount = 0;
		inactiveTripCount = 0;
		setNewMailCount(0);
		setSigCaptureRequired(false);

        clearTripSummaryFromCache();
        clearMessageSummaryFromCache();
	}

    /**
     * The file is named by the simple class name, ViewTrips, which must match the name the trip
     * summary was persisted under. A missing file just logs "not removed".
     */
    public void clearTripSummaryFromCache() {
        //
        // Delete cached file as well
        //
        if(removeFromFileSystem(ViewTrips.class.getSimpleName())) {
            AppLog.d(TAG, "Cached trip summary removed from file system");
        } else {
            AppLog.d(TAG, "Cached  trip summary not removed from file system");
        }
    }

    /**
     * Same as clearTripSummaryFromCache, but for the file named MessagesResponse.
     */
    public void clearMessageSummaryFromCache() {
    	//
    	// Delete cached file as well
    	//
    	if(removeFromFileSystem(MessagesResponse.class.getSimpleName())) {
    		AppLog.d(TAG, "Cached messages removed from file system");
    	} else {
    		AppLog.d(TAG, "Cached messages not removed from file system");
    	}
    }

    /**
     * If idx is out of range, for example 5 when there are only 3 types, the
     * IndexOutOfBoundsException is caught and logged, and null is returned.
     */
    public StatusType getStatusTypeFromIdx(int idx) {
    	StatusType statType = null;
        try {
            if(statusTypes != null)
                statType = statusTypes.getStatusTypes().getTypes().get(idx);
        } catch (Exception e) {
            AppLog.e(TAG, "Could not get status type from index - " + e);
        }
    	return statType;
    }

    /**
     * Linear scan that returns the first type whose code number equals the ride-complete constant,
     * or null if none matches. A null code number throws inside the try and also yields null.
     */
    public StatusType getRideCompleteStatus() {
        StatusType statType = null;
        try {
            if(statusTypes != null) {
                for (StatusType st : statusTypes.getStatusTypes().getTypes()) {
                    if (st.getStatusCodeNumber().equals(StatusTypes.RIDE_COMPLETE_STATUS_CODE_NUMBER)) {
                        statType = st;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Could not get ride complete status type - " + e);
        }
        return statType;
    }

    /**
     * Same scan as getRideCompleteStatus, matched against the ETA code number.
     */
    public StatusType getEtaStatus() {
        StatusType statType = null;
        try {
            if(statusTypes != null) {
                for (StatusType st : statusTypes.getStatusTypes().getTypes()) {
                    if (st.getStatusCodeNumber().equals(StatusTypes.ETA_STATUS_CODE_NUMBER)) {
                        statType = st;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Could not get eta status type - " + e);
        }
        return statType;
    }

    /**
     * Same scan again, matched against the on-location code number.
     */
    public StatusType getOLStatus() {
        StatusType statType = null;
        try {
            if(statusTypes != null) {
                for (StatusType st : statusTypes.getStatusTypes().getTypes()) {
                    if (st.getStatusCodeNumber().equals(StatusTypes.ON_LOCATION_STATUS_CODE_NUMBER)) {
                        statType = st;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Could not get OL status type - " + e);
        }
        return statType;
    }

    /**
     * Behaves like getStatusTypeFromIdx: a null headers response or an out-of-range index yields
     * null.
     */
    public MessageHeader getMessageHeaderFromIdx(int idx) {
    	MessageHeader header = null;
        try {
            if(messageHeaders != null)
            	header = messageHeaders.getMessageHeadersList().getMessageHeaders().get(idx);
        } catch (Exception e) {
            AppLog.e(TAG, "Could not get message header - " + e);
        }

    	return header;
    }

    /**
     * Saves an object to the file system using standard java serialization.
     *
     * @param fileName Name of file upon which to save the object
     * @param obj the object to save to filesystem
     *
     * @return <code>true</code> if file was successfully saved to the filesystem.
     */
    public synchronized boolean persistToFileSystem(String fileName, Object obj) {
    	// Only writers lock on this instance; getFromFileSystem and removeFromFileSystem take no
    	// lock.
    	boolean ok = false;
		FileOutputStream outStream = null;
		try {
			Context context = getApplicationContext();
			// MODE_PRIVATE truncates any existing file of this name, so each call replaces the
			// previous cached copy.
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(outStream);
			// obj, and everything it references, must be Serializable; otherwise
			// NotSerializableException is caught and false is returned.
			oos.writeObject(obj);
			ok = true;
		} catch (Exception e) {
			AppLog.e(TAG, "Caught in persistToFileSystem - "+ e.toString());
		} finally {
			// Close failures are ignored and do not change the result, since ok was already set
			// before closing.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e2) {
				}
			}
		}
		return ok;
	}

    public boolean removeFromFileSystem(String fileName) {
        boolean ok = false;
        try {
            Context context = getApplicationContext();
            // deleteFile returns false when no such file exists, which is the usual result when
            // nothing was cached.
            ok = context.deleteFile(fileName);
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in removeFromFileSystem - "+ e.toString());
        }
        return ok;
    }

    /**
     * Reads a serialized object from the file system.
     *
	 * @param fileName name of file within which the object is stored.
	 *
     * @return the deserialized object, or <code>null</code> if it could not be read
     */
    public Object getFromFileSystem(String fileName) {
    	FileInputStream fis = null;
    	Object obj = null;
    	try {
    		Context context = getApplicationContext();
    		fis = context.openFileInput(fileName);
    		ObjectInputStream ois = new ObjectInputStream(fis);
	    	// Callers must cast the result. A changed class definition causes a deserialization
	    	// exception, which is caught and turns into a null return.
	    	obj = ois.readObject();
    	} catch (FileNotFoundException e) {
    		// A missing file is logged only as a warning and returns null, as happens before
    		// anything has been cached.
    		AppLog.w(TAG, fileName+" not found on PocketNet filesystem");
    	} catch (Exception e) {
			AppLog.e(TAG, "Caught in persistToFileSystem - "+ e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
			}
		}
    	return obj;
    }

	/**
	 * Gets the shared preferences of the application.
	 *
	 * @return the shared preferences of the application.
	 */
	public SharedPreferences getSharedPreferences() {
		// Uses the app's default preferences file, so values written by settings screens through
		// PreferenceManager are visible here.
		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return sharedPreferences;
	}

    /**
     * Implements callback for TTS initialization
     *
     * @param status TTS initialization status.
     */
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The success status above concerns only the engine's start-up. Language availability
            // for US English is a separate matter, which is why the log message mentions a
            // pre-installed language.
            tts.setLanguage(Locale.US);
            AppLog.d(TAG, "TTS Engine ready (make sure pre-installed lang)");
            // Goes through say, so this greeting is spoken only if PREF_USE_TTS is already true.
            say("Pocketnet TTS Engine Ready");
        }

    }

    /**
     * Speaks the given text if TTS is enabled in the preferences.
     *
     */
    public void say(String textToSay) {
    	// The preference is read on every call, so switching TTS on or off takes effect from the
    	// next announcement.
    	SharedPreferences prefs = getSharedPreferences();
    	if(prefs.getBoolean(ApplicationController.PREF_USE_TTS, false)) {
	        if(tts != null) {
	            // QUEUE_FLUSH drops anything still speaking or queued, so a newer announcement
	            // cuts off an older one.
	            tts.speak(textToSay, TextToSpeech.QUEUE_FLUSH, null);
	        }
    	}
    }

    /**
     * Announce when new and updated trip summary requests arrive.
     *
     * @param tripSummaryList New transaction messages with a handful of trip summaries
     */
    public void announceNewAndUpdatedTrips(TripSummaryList tripSummaryList) {
        int newTrips = 0;
        int updatedTrips = 0;

        if(tripSummaryList != null) {
            List<TripSummary> trips = tripSummaryList.getTrips();
            if(trips != null) {
                for(TripSummary tripSummary : trips) {
                    //
                    // Only consider trips assigned to us
                    //
                    if(!tripSummary.isReservationReadOnly()) {
                        // A trip flagged both new and updated counts only as new.
                        if(tripSummary.isReservationNew()) {
                            newTrips++;
                        } else if(tripSummary.isReservationUpdated()) {
                            updatedTrips++;
                        }
                    }
                }
            }
        }
        // Example: 2 new and 1 updated gives "There are 2 new trips, and 1 updated trip"; 0 new
        // and 3 updated gives "There are 3 updated trips".
        String tripSummary = buildTripsPhrase(newTrips, updatedTrips);
        // With no new or updated trips, the phrase is empty and nothing is spoken.
        if(!TextUtils.isEmpty(tripSummary)) {
            // say it
            say(tripSummary);
        }
    }

    /**
     * The new-trips part always comes first; the updated part then either continues that sentence
     * or starts its own.
     */
    private String buildTripsPhrase(int newTrips, int updatedTrips) {
        String tripsPhrase = "";
        tripsPhrase += buildNewTripsPhrase(newTrips);
        tripsPhrase += buildUpdatedTripsPhrase(newTrips, updatedTrips);
        return tripsPhrase;
    }

    /**
     * Zero or a negative count returns an empty string, adding nothing to the phrase.
     */
    private String buildNewTripsPhrase(int newTrips) {
        String newTripsPhrase = "";
        if(newTrips == 1) {
            newTripsPhrase = "There is 1 new trip";
        } else if(newTrips > 1) {
            newTripsPhrase = "There are "+newTrips+" new trips";
        }
        return newTripsPhrase;
    }

    /**
     * Takes newTrips only to choose between continuing with ", and ..." after a new-trips sentence
     * and starting a sentence of its own.
     */
    private String buildUpdatedTripsPhrase(int newTrips, int updatedTrips) {
        String updatedTripsPhrase = "";

        if(newTrips > 0 && updatedTrips == 1) {
            updatedTripsPhrase = ", and 1 updated trip";
        } else if(newTrips > 0 && updatedTrips > 1) {
            updatedTripsPhrase = ", and  "+updatedTrips+" updated trips";
        } else if(newTrips == 0 && updatedTrips == 1) {
            updatedTripsPhrase = "There is 1 updated trip";
        } else if(newTrips == 0 && updatedTrips > 1) {
            updatedTripsPhrase = "There are "+updatedTrips+" updated trips";
        }
        return updatedTripsPhrase;
    }

    public void setStatusTypes(StatusTypes statusTypes) {
        this.statusTypes = statusTypes;
    }

    public StatusTypes getStatusTypes() {
        return statusTypes;
    }


    public DriverSignIn getDriverSignIn() {
        return driverSignIn;
    }

    public void setDriverSignIn(DriverSignIn driverSignIn) {
        this.driverSignIn = driverSignIn;
    }

    public boolean isLoggedOn() {
        return isLoggedOn;
    }

    public void setLoggedOn(boolean isLoggedOn) {
        this.isLoggedOn = isLoggedOn;
    }

	public AvailableZones getAvailableZones() {
		return availableZones;
	}

	public void setAvailableZones(AvailableZones availableZones) {
		this.availableZones = availableZones;
	}

	public BookInZoneResponse getCurrentZone() {
		return currentZone;
	}

	public void setCurrentZone(BookInZoneResponse currentZone) {
		this.currentZone = currentZone;
	}

    public MessageHeadersResponse getMessageHeaders() {
        return messageHeaders;
    }

    public void setMessageHeaders(MessageHeadersResponse messageHeaders) {
        this.messageHeaders = messageHeaders;
    }

	/**
	 * Returns the live map, not a copy, so callers that add or remove entries change the session
	 * state directly.
	 */
	public Map<String, Trip> getTripMap() {
		return tripMap;
	}

	/**
	 * Replaces the map reference; clearSessionData later clears whichever map is installed at that
	 * time.
	 */
	public void setTripMap(Map<String, Trip> tripMap) {
		this.tripMap = tripMap;
	}

	public Map<String, Message> getMessageMap() {
		return messageMap;
	}

	/**
	 * Same rule as setTripMap: later clears empty the map passed in here.
	 */
	public void setMessageMap(Map<String, Message> messageMap) {
		this.messageMap = messageMap;
	}

	public String getLastSelectedTripResNo() {
		return lastSelectedTripResNo;
	}

	public void setLastSelectedTripResNo(String lastSelectedTripResNo) {
		this.lastSelectedTripResNo = lastSelectedTripResNo;
	}

	public String getLastSelectedMessageNo() {
		return lastSelectedMessageNo;
	}

	public void setLastSelectedMessageNo(String lastSelectedMessageNo) {
		this.lastSelectedMessageNo = lastSelectedMessageNo;
	}

	public TripSummary getLastSelectedTripSummary() {
		return lastSelectedTripSummary;
	}

	public void setLastSelectedTripSummary(TripSummary lastSelectedTripSummary) {
		this.lastSelectedTripSummary = lastSelectedTripSummary;
	}

	public String getLastUpdatedTripSummaryTime() {
		return lastUpdatedTripSummaryTime;
	}

	public void setLastUpdatedTripSummaryTime(String lastUpdatedTripSummaryTime) {
		this.lastUpdatedTripSummaryTime = lastUpdatedTripSummaryTime;
	}

	public String getLastUpdatedMessageSummaryTime() {
		return lastUpdatedMessageSummaryTime;
	}

	public void setLastUpdatedMessageSummaryTime(String lastUpdatedMessageSummaryTime) {
		this.lastUpdatedMessageSummaryTime = lastUpdatedMessageSummaryTime;
	}

	public String getHubMacAddress() {
		return hubMacAddress;
	}

	public void setHubMacAddress(String hubMacAddress) {
		this.hubMacAddress = hubMacAddress;
	}

	public String getHostVpnAddress() {
		return hostVpnAddress;
	}

	public void setHostVpnAddress(String hostVpnAddress) {
		this.hostVpnAddress = hostVpnAddress;
	}

	public TripViewMode getTripViewMode() {
		return tripViewMode;
	}

	public void setTripViewMode(TripViewMode tripViewMode) {
		this.tripViewMode = tripViewMode;
	}

	public String getLastSelectedReadOnlyTripResNo() {
		return lastSelectedReadOnlyTripResNo;
	}

	public void setLastSelectedReadOnlyTripResNo(
			String lastSelectedReadOnlyTripResNo) {
		this.lastSelectedReadOnlyTripResNo = lastSelectedReadOnlyTripResNo;
	}

	public TripSummary getLastSelectedReadOnlyTripSummary() {
		return lastSelectedReadOnlyTripSummary;
	}

	public void setLastSelectedReadOnlyTripSummary(
			TripSummary lastSelectedReadOnlyTripSummary) {
		this.lastSelectedReadOnlyTripSummary = lastSelectedReadOnlyTripSummary;
	}

	public int getInactiveTripCount() {
		return inactiveTripCount;
	}

	/**
	 * The parameter is named readOnlyTripCount, and its value is stored as the inactive count.
	 */
	public void setInactiveTripCount(int readOnlyTripCount) {
		this.inactiveTripCount = readOnlyTripCount;
	}

	public int getActiveTripCount() {
		return activeTripCount;
	}

	public void setActiveTripCount(int activeTripCount) {
		this.activeTripCount = activeTripCount;
	}

	public boolean isSigCaptureRequired() {
		return sigCaptureRequired;
	}

	public void setSigCaptureRequired(boolean sigCaptureRequired) {
		this.sigCaptureRequired = sigCaptureRequired;
	}

	public int getNewMailCount() {
		return newMailCount;
	}

	/**
	 * clearSessionData resets this to 0 through this setter.
	 */
	public void setNewMailCount(int newMailCount) {
		this.newMailCount = newMailCount;
	}

	public boolean isShowWarningDialogOnNoAssignedTrips() {
		return showWarningDialogOnNoAssignedTrips;
	}

	public void setShowWarningDialogOnNoAssignedTrips(
			boolean showWarningDialogOnNoAssignedTrips) {
		this.showWarningDialogOnNoAssignedTrips = showWarningDialogOnNoAssignedTrips;
	}

    public DriverTabletConfiguration getTabletConfiguration() {
        return tabletConfiguration;
    }

    public void setTabletConfiguration(DriverTabletConfiguration tabletConfiguration) {
        this.tabletConfiguration = tabletConfiguration;
    }

    public ModemSignalHandler getModemSignalHandler() {
        return modemSignalHandler;
    }

    /**
     * clearSessionData passes null here, so the handler does not outlive the session.
     */
    public void setModemSignalHandler(ModemSignalHandler modemSignalHandler) {
        this.modemSignalHandler = modemSignalHandler;
    }
}
