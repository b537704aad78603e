package com.jallador.m2active.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.jallador.m2active.logging.Logger;
import com.jallador.m2active.client.android.contacts.ContactRecord;
import com.jallador.m2active.client.android.contacts.ContactRecordFactory;
import com.jallador.m2active.client.android.media.MediaItem;
import com.jallador.m2active.client.android.media.MediaPicker;
import com.jallador.m2active.client.android.ui.AppInitializer;
import com.jallador.m2active.client.android.ui.ContactPicker;
import com.jallador.m2active.client.android.ui.DisplayUtils;
import com.jallador.m2active.client.android.ui.MainView;
import com.jallador.m2active.client.android.ui.OptionsMenuProvider;
import com.jallador.m2active.client.core.AlarmHandler;
import com.jallador.m2active.client.core.ClientState;
import com.jallador.m2active.client.core.DeviceConfig;
import com.jallador.m2active.client.core.KeyboardObserver;
import com.jallador.m2active.client.core.MemoryManager;
import com.jallador.m2active.client.core.ResultCodeHandler;
import com.jallador.m2active.client.core.StartupManager;
import com.jallador.m2active.client.data.FileMediaSource;
import com.jallador.m2active.client.localization.Localizer;
import com.jallador.m2active.client.results.ActivityResultHub;
import com.jallador.m2active.client.results.ActivityResultListener;
import com.jallador.m2active.client.push.PushMessageHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The main activity of the client.
 */
public class M2ActiveClient extends Activity {
	private static final String LOG_TAG = M2ActiveClient.class.getSimpleName();

	public static Handler uiHandler;

	public static M2ActiveClient createdClient;

	public static Context appContext;

	/**
	 * Allowed gap in pixels between the reported xdpi and the density bucket, used by
	 * setupDisplayDensity.
	 */
	private static double tolerance120Dpi = 20; // Pixels
	private static double tolerance160Dpi = 40; // Pixels
	private static double tolerance240Dpi = 40; // Pixels

	/**
	 * These keep their defaults until setupDisplayDensity runs in onCreate.
	 */
	public static double dpi = 96;
	public static double pixelsPerMm = 1;

	/**
	 * AlarmBroadcastReceiver reads this to choose between an in-app dialog and a status bar
	 * notification.
	 */
	public static boolean resumed = false;
	public static boolean paused = false;

	public static boolean keyboardVisible = false;
	/**
	 * Holds WeakReferences so registering does not keep an observer alive. Every access locks the
	 * list itself.
	 */
	private static ArrayList keyboardObservers = new ArrayList();

	private static M2ActiveClient instance = null;

	/**
	 * Returns null before onCreate and after onDestroy.
	 */
	public static M2ActiveClient getInstance() {
		return instance;
	}

	/** Lifecycle listeners */
	public List lifecycleListeners;

	private CookieStore cookieStore;

	private static boolean hasNonTouchNavigation = false;

	/** MAIN VIEW of the application */
	private MainView rootView;

	/** The optionsMenu to be shown when the hw-menu key is pressed */
	private OptionsMenuProvider optionsMenu;

	/** should rotation be enabled? */
	private boolean rotationEnabled = true;

	// whether the screen is allowed to time out
	boolean allowScreenTimeout = true;

	/** Android screen orientation: landscape/portrait */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	/** Preferred screen orientation: landscape/portrait */
	private int preferredOrientation = Configuration.ORIENTATION_UNDEFINED;

	private String webViewUserAgent = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		appContext = getApplicationContext();

		uiHandler = new Handler();

		try {
			// Initialization runs only while createdClient is unset, which onDestroy restores. A
			// second instance created meanwhile reassigns instance, appContext and uiHandler, but
			// keeps a null rootView.
			if (M2ActiveClient.createdClient == null) {
				Logger.info(LOG_TAG,"INIT M2ACTIVE CLIENT on "
						+ Build.MANUFACTURER + " " + Build.PRODUCT + ", "
						+ Build.MODEL + ", " + Build.DEVICE);

				M2ActiveClient.createdClient = this;

				// This runs first in the block, so dpi and pixelsPerMm hold measured values for
				// every later step.
				setupDisplayDensity();

				StartupManager.initialize();

				AppInitializer.getInstance().initialize();

				rootView = new MainView();
				rootView.setRoot(true);

				// the preferred orientation depends on the device type
				boolean isTabletDevice = isRunningOnTabletDevice();
				
				// This must be set before resolveAllowedScreenOrientation is called below, or the
				// requested orientation falls back to USER.
				preferredOrientation = isTabletDevice ? 
						DeviceConfig.getInstance().getTabletOrientation(): 
							DeviceConfig.getInstance().getPhoneOrientation();

				// what we actually show on the screen
				setContentView(rootView.getView());

				// set available orientations, per preference
				setRequestedOrientation(resolveAllowedScreenOrientation());

				// create a temporary webview so that we can ask its
				// settings the user agent, then destroy it
				WebView webview = new WebView(this);
				webViewUserAgent = webview.getSettings().getUserAgentString();
				webview.destroy();

				// prepare cookie store
				cookieStore = new BasicCookieStore();

				// NAVIGATIONHIDDEN_NO means a non-touch navigation device is available. The value
				// is kept so onConfigurationChanged can detect when it flips.
				hasNonTouchNavigation = getResources()
						.getConfiguration().navigationHidden ==
						Configuration.NAVIGATIONHIDDEN_NO;

				Logger.getInstance().initialize();

				// finalize the initialization
				StartupManager.completeInitialization();
			}

		} catch (Exception err) {
			// Any failure is only logged, so fields assigned after the failing step stay null.
			Logger.error(LOG_TAG, "Exception", err);
		}
	}

	/**
	 * Called after the main view has been attached to the window, determines
	 * what orientation the window is in
	 */
	@Override
	public void onAttachedToWindow() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// With equal sides the display counts as square. onConfigurationChanged later overwrites
		// this with the configuration's value.
		if (width == height) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (width < height) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		DisplayUtils.setScreenSize(width, height);
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DisplayUtils handles the key first; returning true consumes it.
		if (DisplayUtils.onKeyDown(keyCode, event))
			return true;

		return super.onKeyDown(keyCode, event);
	}

	public MainView getRootView() {
		return rootView;
	}

	/**
	 * Construct the hw-menu for the current pushed view
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// when we first start up, we don't have any optionsMenu infrastructure
		// so depend on invalidateOptionsMenu() to be called later
		if (optionsMenu != null)
			optionsMenu.buildMenu(menu);

		// Returning true lets the menu show even when it is empty.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
		paused = false;

		// Listeners are told about the resume before ClientState resumes and before any deep link
		// or payload from the intent is handled.
		if (this.lifecycleListeners != null) {
			Iterator itr = this.lifecycleListeners.iterator();
			while (itr.hasNext()) {
				LifecycleListener l = (LifecycleListener) itr.next();
				l.onActivityResumed();
			}
		}

		// we're back in the process of navigation
		ClientState.resume();

		// check if there's new information incoming
		handleURIFromIntent(getIntent());

		// getExtras may be null; handleMessageFromIntent accepts that.
		handleMessageFromIntent(getIntent().getExtras());

		// delete the payload of the message so that we wouldn't retrigger on
		// screen rotation again
		getIntent().removeExtra("pushMessagePayload");
	}

	@Override
	protected void onDestroy() {
		// Listeners run before StartupManager.shutdown, and the statics are cleared before the
		// process is ended.
		resumed = false;
		paused = false;

		Logger.info(LOG_TAG,"DESTROY M2ACTIVE CLIENT");

		if (this.lifecycleListeners != null) {
			Iterator itr = this.lifecycleListeners.iterator();
			while (itr.hasNext()) {
				LifecycleListener l = (LifecycleListener) itr.next();
				l.onActivityDestroyed();
			}
		}

		StartupManager.shutdown();

		// cleanup
		lifecycleListeners = null;
		uiHandler = null;
		createdClient = null;
		rootView = null;
		instance = null;

		// super.onDestroy must run before the process is ended on the next line.
		super.onDestroy();

		// end the process
		System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// While resumed is false, arriving alarms become status bar notifications.
		resumed = false;
		paused = true;

		// hide virtual keyboard if we're not in focus
		if (keyboardVisible) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(rootView.getView().getWindowToken(), 0);
		}

		// tell lifecyclelisteners that we are pausing
		if (this.lifecycleListeners != null) {
			Iterator itr = this.lifecycleListeners.iterator();
			while (itr.hasNext()) {
				LifecycleListener l = (LifecycleListener) itr.next();
				l.onActivityPaused();
			}
		}

		// ClientState is paused last, after the keyboard is hidden and the listeners are notified.
		ClientState.pause();
	}

	@Override
	public void onLowMemory() {
		Logger.warn(LOG_TAG, "We are almost out of memory ? Let's clean up some stuff that is not critical");

		MemoryManager.getInstance().releaseMemory();

		super.onLowMemory();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads getIntent(), so the newest intent must be stored here. The alarm
		// notification's CLEAR_TOP | SINGLE_TOP flags deliver it to this existing instance.
		setIntent(intent);
	}

	private void handleMessageFromIntent(Bundle bundle) {
		// A push payload wins when both a payload and an alarm ID are present.
		if (bundle != null && !bundle.isEmpty()) {
			if (bundle.containsKey("pushMessagePayload")) {
				// received a push notification
				PushMessageHandler.handlePayload(bundle.getString("pushMessagePayload"));
			} else if (bundle.containsKey("alarmAlertID")) {
				// received an alarm
				AlarmHandler.getInstance().showAlarm(bundle.getString("alarmAlertID"));
			}
		}
	}

	private void handleURIFromIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())
				&& intent.getData() != null) {
			// If openUrl throws, the data is not cleared and the link is tried again on the next
			// resume.
			try {
				// we have a deep link; pass it on to be opened
				ClientState.openUrl(Uri.decode(intent.getDataString()));

				// clean intent data to avoid reprocessing it
				intent.setData(null);

			} catch (Exception e) {
				Logger.error(LOG_TAG,"Could not obtain URI from Intent!");
			}

		}
	}

	/**
	 * Get application screen orientation at a particular moment in time.
	 *
	 */
	public int getOrientation() {
		return orientation;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		/* check for navigation pad changes */
		if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO != hasNonTouchNavigation) {
			// == and != share precedence and group left to right. The test therefore reads
			// (navigationHidden == NO) != hasNonTouchNavigation and fires only when availability
			// flips.
			hasNonTouchNavigation = newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
			DisplayUtils.onNavigationChanged();
		}
		orientation = newConfig.orientation;
	}

	/**
	 * Get the "natural orientation" for the screen. Most devices are typically
	 * portrait, but on some devices the natural orientation is landscape.
	 */
	public int getNaturalScreenOrientation() {
		// Example: a display showing 1280x800 at ROTATION_90 is landscape now, so its natural
		// orientation is portrait. Square displays skip the rotation check.
		Display display = getWindowManager().getDefaultDisplay();

		int nOrientation = 0;
		if (display.getWidth() == display.getHeight()) {
			// if width and height are equal, then the display is inherently square
			nOrientation = Configuration.ORIENTATION_SQUARE;
			Logger.verbose(LOG_TAG, "Native orientation is SQUARE");
		} else {
			// This is the current orientation of the display, which may differ
			// from the orientation of its physical construction
			if (display.getWidth() < display.getHeight()) {
				// if width is less than height, the current display orientation is portrait
				nOrientation = Configuration.ORIENTATION_PORTRAIT;
				Logger.verbose(LOG_TAG, "Current display orientation = portrait");
			} else {
				// if width is greater than height, the current display orientation is landscape
				nOrientation = Configuration.ORIENTATION_LANDSCAPE;
				Logger.verbose(LOG_TAG, "Current display orientation = landscape");
			}

			/*
			* When the display is rotated by 90 or 270 degrees, the natural
			* orientation is the opposite of the current one.
			*/
			int rotation = display.getRotation();
			// At 0 or 180 degrees the current orientation is already the natural one.
			if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
				// rotation is neither 90 nor 270 degrees
				return nOrientation;
			}
			if (nOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				nOrientation = Configuration.ORIENTATION_PORTRAIT;
				Logger.verbose(LOG_TAG, "Native orientation = portrait");
			} else if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
				nOrientation = Configuration.ORIENTATION_LANDSCAPE;
				Logger.verbose(LOG_TAG, "Native orientation = landscape");
			}
		}

		return nOrientation;
	}

	public boolean isRunningOnTabletDevice() {
		return DisplayUtils.isTablet();
	}

	/**
	 * Toggle screen rotation.
	 *
	 * @param enabled
	 *            Whether or not to enabled screen rotation.
	 */
	public void enableScreenRotation(boolean enabled) {
		this.rotationEnabled = enabled;

		// When disabling, the screen is locked only if the natural orientation matches the
		// preferred one or none is preferred. Otherwise the requested orientation stays unchanged.
		if (!rotationEnabled) {
			int nativeOrientation = getNaturalScreenOrientation();
			/*
			 * the screen is locked to the natural orientation when it matches
			 * the preferred orientation or when the preferred orientation is
			 * undefined
			 */

			if (nativeOrientation == preferredOrientation
					|| preferredOrientation == Configuration.ORIENTATION_UNDEFINED) {
				if (nativeOrientation == Configuration.ORIENTATION_LANDSCAPE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else if (nativeOrientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (nativeOrientation == Configuration.ORIENTATION_SQUARE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		} else {
			setRequestedOrientation(resolveAllowedScreenOrientation());
		}
	}

	/**
	 * Toggles the currently allowed screen orientation by the preferred one
	 *
	 */
	private int resolveAllowedScreenOrientation() {
		// PORTRAIT and LANDSCAPE are locked. Every other value, including UNDEFINED and SQUARE,
		// maps to USER.
		return (preferredOrientation ==
				Configuration.ORIENTATION_PORTRAIT) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: (preferredOrientation == Configuration.ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_USER;
	}

	/**
	 * True when screen rotation is enabled.
	 *
	 * @return The boolean state of the rotation property of the screen.
	 */
	public boolean getRotationEnabled() {
		return rotationEnabled;
	}

	/**
	 * The user agent string to use in all internal webviews.
	 *
	 * @return The string with the user agent for the application.
	 */
	public String getWebViewUserAgent() {
		return webViewUserAgent;
	}

	/**
	 * The cookie store of the application
	 *
	 * @return The cookie store for the app
	 */
	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public boolean hasNonTouchNavigation() {
		return hasNonTouchNavigation;
	}

	public void enableAllowScreenTimeout(boolean enabled) {
		// this is UI state so we run it on UI thread
		if (enabled != this.allowScreenTimeout) {
			this.allowScreenTimeout = enabled;
			// The updater is posted only when the value actually changes.
			runOnUiThread(new ScreenTimeoutUpdater(this));
		}
	}

	public boolean getAllowScreenTimeout() {
		return this.allowScreenTimeout;
	}

	private void setupDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Example: densityDpi 160 gives a tolerance of 40, so xdpi is accepted only between 120
		// and 200. An xdpi of 254 is replaced with 160.
		double xDPI = dm.xdpi;
		double xy = dm.xdpi / dm.ydpi;
		// Densities other than 120, 160 and 240 keep a tolerance of 0, so any xdpi that is not
		// exactly densityDpi is replaced.
		double tolerance = 0;

		// For some low, medium and high density devices, the reported dpi
		// does not match the density, so further checks and adjustments
		// are necessary

		if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			tolerance = tolerance120Dpi;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			tolerance = tolerance160Dpi;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			tolerance = tolerance240Dpi;
		}

		// For problematic devices, simply set the dpi (density) to the diplay density
		if (xDPI == 96 || xy > 1.05 || xy < 0.95) {

			// An xdpi of exactly 96, or an xdpi/ydpi ratio outside 0.95..1.05, makes xdpi
			// unreliable, so the density bucket is used instead.
			xDPI = dm.densityDpi;
			Logger.debug(LOG_TAG,"Device bug workaround, DPI set to " + xDPI);

		} else if (xDPI < (dm.densityDpi - tolerance)
				|| xDPI > (dm.densityDpi + tolerance)) {

			Logger.debug(LOG_TAG,
					"LOW/MEDIUM/HIGH Device bug workaround, DPI set from "
							+ xDPI + " to " + dm.densityDpi);
			xDPI = dm.densityDpi;
		}

		Logger.debug(LOG_TAG,"X/Y:  " + xy);
		Logger.debug(LOG_TAG,"Display density:  " + xDPI);

		this.dpi = xDPI;
		// There are 25.4 mm to the inch; for example 160 dpi gives about 6.3 pixels per mm.
		this.pixelsPerMm = xDPI / 25.4;
	}

	public void addLifecycleListener(LifecycleListener l) {
		// The list is created on first add. Adding the same listener twice notifies it twice, and
		// remove drops only one occurrence.
		if (this.lifecycleListeners == null)
			this.lifecycleListeners = new LinkedList();
		this.lifecycleListeners.add(l);
	}

	public void removeLifecycleListener(LifecycleListener l) {
		if (this.lifecycleListeners != null)
			this.lifecycleListeners.remove(l);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * check if this is a result from an implicitly launched intent. note
		 * that as soon as we get a result from one of these, we're done; no
		 * need to check the others.
		 */
		ActivityResultListener resultListener = ActivityResultHub.getCurrentListener();

		// The current hub listener sees every result first; returning true ends handling here.
		if (resultListener != null
				&& resultListener.onActivityResult(requestCode, resultCode, data))
			return;

		/*
		 * if it was none of the existing ones it's our camera/gallery hooks.
		 */
		else if (requestCode == 7) {
			switch (resultCode) {
			case RESULT_OK:
				try {
					File f;
					String uri;

					// From API 14 the captured video is read from MediaPicker.videoOutputPath and
					// data is not used. Below that, data is required.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// from API 14 on, the captured video is read from the
						// output path set up by the media picker
						uri = MediaPicker.videoOutputPath;
						f = new File(uri);

					} else {
						if (data == null)
							throw new NullPointerException(
									"Activity result is null");

						f = new File(getRealPathFromURI(data.getData()));
						uri = data.getData().toString();

					}

					MediaItem item = new MediaItem(
							2,
							new FileMediaSource(f), uri
					);

					MediaPicker.getInstance().deliverVideo(item);
				} catch (Exception e) {
					Logger.warn(LOG_TAG, "Can't load video captured from camera", e);
					MediaPicker.getInstance().cancelVideo();

				}
				break;
			case RESULT_CANCELED:
				MediaPicker.getInstance().cancelVideo();
				break;
			default:
				break;
			}
		} else if (requestCode == 6) {
			switch (resultCode) {
			case RESULT_OK:
				Uri imageData = Uri.fromFile(new File(MediaPicker.imageOutputPath));

				// The recent gallery image is removed before the captured photo is scaled.
				checkAndCleanGallery();
				try {
					pickPhotoAdaptAndScale(imageData);
				} catch (OutOfMemoryError ex) {
					// After an OutOfMemoryError the capture is retried once at resolution 1.
					// MediaPicker.resolution stays 1 for later captures.
					if (MediaPicker.resolution > 1) {
						// retry with lower resolution: VGA
						Logger.warn(LOG_TAG,"Not enough memory to take the picture, trying with VGA resolution");
						MediaPicker.resolution = 1;
						try {
							pickPhotoAdaptAndScale(imageData);
						} catch (OutOfMemoryError vgaEx) {
							Logger.error(LOG_TAG,"Not enough memory to take an VGA picture from the camera:", vgaEx);
							MediaPicker.getInstance().cancelImage();
						}
					} else {
						Logger.error(LOG_TAG,"Not enough memory to take an VGA picture from the camera:", ex);
						MediaPicker.getInstance().cancelImage();
					}
				}
				break;
			case RESULT_CANCELED:
				MediaPicker.getInstance().cancelImage();
				break;
			default:
				break;
			}
		} else if (requestCode == 1) {
			// This branch ignores resultCode; only a null data cancels the pick.
			if (data != null) {
				Uri uri = data.getData();

				// fall back to the stored path when the result has no uri
				if ((uri == null || uri.toString() == null || "".equals(uri
						.toString(
						))) && MediaPicker.pickedImagePath != null) {
					// The stored path is used at most once and is cleared here.
					uri = Uri.fromFile(new File(MediaPicker.pickedImagePath));
					MediaPicker.pickedImagePath = null;
				}

				// The URI is loaded on a separate thread, not on the UI thread.
				UriLoaderTask task = new UriLoaderTask(this, uri);
				// new thread
				(new Thread(task)).start();
			} else {
				MediaPicker.getInstance().cancelImage();
			}
		} else if (requestCode == 2) {
			if (data != null) {
				Uri uri = data.getData();
				// A null realPath falls through to building the item directly from the URI.
				String realPath = getRealPathFromURI(uri);
				MediaItem item = null;

				if (realPath != null) {
					File file = new File(realPath);

					try {
						item = new MediaItem(2,
								new FileMediaSource(file), data.getData().toString());

					} catch (Exception e) {
						Logger.error(LOG_TAG, "File not found", e);
					}

					// If the constructor threw, item is still null when it is delivered.
					MediaPicker.getInstance().deliverVideo(item);
				} else {
					try {
						item = new MediaItem(2,
								uri);

					} catch (Exception e) {
						Logger.error(LOG_TAG, "File not found", e);
					}

					MediaPicker.getInstance().deliverVideo(item);
				}

			} else {
				MediaPicker.getInstance().cancelVideo();
			}
		} else if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK maps to 0; every other result code maps to 4.
				ResultCodeHandler.setResult(0);
			} else {
				ResultCodeHandler.setResult(4);
			}
		} else if (requestCode == 3
				|| requestCode == 4
				|| requestCode == 5) {
			switch (resultCode) {
			case RESULT_OK:
				if (data != null) {
					Uri contactData = data.getData();
					Cursor cursor = managedQuery(contactData, null, null, null,
							null);

					switch (requestCode) {
					case 3:
						if (cursor.moveToFirst()) {
							ContactRecord record = ContactRecordFactory.getInstance()
									.fromCursor(cursor);
							ContactPicker.getInstance().deliverContact(record, null);
						} else {
							ContactPicker.getInstance().cancel();
						}
						break;
					case 4:
						if (cursor.moveToFirst()) {
							ContactRecord record = ContactRecordFactory.getInstance()
									.fromCursor(cursor);
							if (record != null && record.hasPhoneNumbers()) {
								// A single phone number is delivered directly; two or more open a
								// chooser dialog.
								if (record.phoneNumbers.size() == 1) {
									for (Iterator<String> itor = record.phoneNumbers
											.keySet().iterator(); itor
											.hasNext();)
										ContactPicker.getInstance().deliverPhoneNumber(
												itor.next(), null
										);
								} else {
									int i = 0;
									// items follows keySet iteration order, and the listener gets
									// the same array so the clicked index maps back to the value.
									CharSequence items[] = new CharSequence[record.phoneNumbers
											.size()];
									for (Iterator<String> itor = record.phoneNumbers
											.keySet().iterator(); itor
											.hasNext();)
										items[i++] = itor.next();
									AlertDialog.Builder builder = new AlertDialog.Builder(
											this);
									builder.setTitle(Localizer
											.translate("Please select a phone number:"));
									builder.setItems(
											items,
											new PhoneNumberSelectListener(
													this, items
											)
									);
									builder.setOnCancelListener(new CancelDialogListener());
									builder.create().show();
								}
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										this);
								builder.setMessage(Localizer
										.translate("No phone numbers are listed for this contact."));
								// One listener serves both the Dismiss button and a back-key
								// cancel, so both paths cancel the picker.
								CancelDialogListener cdl = new CancelDialogListener();
								builder.setPositiveButton(
										Localizer.translate("Dismiss"),
										cdl
								);
								builder.setOnCancelListener(cdl);
								builder.create().show();
							}
						} else {
							ContactPicker.getInstance().cancel();
						}
						break;
					case 5:
						if (cursor.moveToFirst()) {
							ContactRecord record = ContactRecordFactory.getInstance()
									.fromCursor(cursor);
							if (record != null && record.hasEmailAddresses()) {
								if (record.emailAddresses.size() == 1) {
									ContactPicker.getInstance().deliverEmail(
											record.emailAddresses
													.keySet()
													.iterator()
													.next(), null
									);
								} else {
									int i = 0;
									CharSequence items[] = new CharSequence[record.emailAddresses
											.size()];
									for (Iterator<String> itor = record.emailAddresses
											.keySet().iterator(); itor
											.hasNext();)
										items[i++] = itor.next();
									AlertDialog.Builder builder = new AlertDialog.Builder(
											this);
									builder.setTitle(Localizer
											.translate("Please select an email address:"));
									builder.setItems(
											items,
											new EmailSelectListener(this, items)
									);
									builder.setOnCancelListener(new CancelDialogListener());
									builder.create().show();
								}
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										this);
								builder.setMessage(Localizer
										.translate("No e-mail addresses are listed for this contact."));
								CancelDialogListener cdl = new CancelDialogListener();
								builder.setPositiveButton(
										Localizer.translate("Dismiss"),
										cdl
								);
								builder.setOnCancelListener(cdl);
								builder.create().show();
							}
						} else {
							ContactPicker.getInstance().cancel();
						}
						break;
					default:
						break;
					}
				} else {
					ContactPicker.getInstance().cancel();
				}
				break;
			case RESULT_CANCELED:
				ContactPicker.getInstance().cancel();
				break;
			default:
				break;
			}
		} else // unhandled events go back to the Android native layer
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancels the contact picker whether the dialog is dismissed with its button or cancelled.
	 */
	private class CancelDialogListener implements
			DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		public void onClick(DialogInterface di, int which) {
			ContactPicker.getInstance().cancel();
		}

		public void onCancel(DialogInterface di) {
			ContactPicker.getInstance().cancel();
		}
	}

	final void pickPhotoAdaptAndScale(Uri imageData) {
		int rotation = MediaItem.getRotation(imageData);
		int maxSize;
		// Resolution 1 gives 640, 2 gives 1280 and 3 gives 1600 as the size limit; 0 or any other
		// value gives 640.
		switch (MediaPicker.resolution) {
			case 1: // vga
				maxSize = 640;
				break;
			case 2:
				maxSize = 1280;
				break;
			case 3:
				maxSize = 1600;
				break;
			case 0:
			default:
				maxSize = 640;
				break;
		}
		MediaItem media = MediaItem.loadScaled(imageData, maxSize, rotation);

		// A null result from loadScaled cancels the image pick instead of delivering it.
		if (media != null) {
			MediaPicker.getInstance().deliverImage(media);
		} else {
			MediaPicker.getInstance().cancelImage();
		}
	}

	/**
	 * Returns the DATA column of the first row, which can be null. The cursor comes from
	 * managedQuery and is managed by the activity.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void invalidateOptionsMenu(OptionsMenuProvider menu) {
		// This only stores the provider; the menu is rebuilt from it in onPrepareOptionsMenu the
		// next time it opens.
		this.optionsMenu = menu;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is shown, so clearing keeps items from
		// piling up.
		menu.clear();
		if (optionsMenu != null)
			optionsMenu.buildMenu(menu);
		return true;
	}

	public static void registerSoftKeyboardObserver(KeyboardObserver observer) {
		synchronized (keyboardObservers) {
			keyboardObservers.add(new WeakReference(observer));
		}
	}

	public static void unregisterSoftKeyboardObserver(KeyboardObserver observer) {
		synchronized (keyboardObservers) {
			for (int i = 0; i < keyboardObservers.size(); ++i) {
				WeakReference item = (WeakReference) keyboardObservers.get(i);
				// Observers are matched by identity, and only the first match is removed.
				if (item.get() == observer) {
					keyboardObservers.remove(i);
					break;
				}
			}
		}
	}

	public void checkAndCleanGallery() {
		if (MediaPicker.cleanGallery) {
			// delete the last image taken from the gallery when it was
			// shot within the last 25 seconds
			Cursor cursor;
			String[] projection = {MediaStore.Images.Media._ID,
					MediaStore.Images.
					Media.DATE_TAKEN};
			// Appending LIMIT 0,1 to the sort order returns only the newest image by DATE_TAKEN.
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.ImageColumns.DATE_TAKEN
							+ " DESC LIMIT 0,1"
			);
			// DATE_TAKEN is in milliseconds, like currentTimeMillis, so 25000 means 25 seconds.
			if (cursor.moveToFirst()
					&& System.currentTimeMillis()
							- Long.valueOf(cursor.getString(1)) < 25000) {
				// Delete last image if taken less than 25 seconds ago
				getContentResolver().delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[]{cursor.getString(0)}
				);
			}
			// This cursor comes from the content resolver, not managedQuery, so it is closed here.
			cursor.close();
		}
	}

	public static void notifyKeyboardShowing() {
		// The flag is set before observers run; onPause reads it to decide whether to hide the
		// keyboard.
		keyboardVisible = true;
		synchronized (keyboardObservers) {
			for (int i = 0; i < keyboardObservers.size(); ++i) {
				KeyboardObserver observer = (KeyboardObserver) ((WeakReference) keyboardObservers
						.get(i)).get();
				// Observers that have already been collected leave cleared references, which are
				// skipped.
				if (observer != null) {
					observer.onKeyboardShown();
				}
			}
		}
	}

	public static void notifyKeyboardHiding() {
		keyboardVisible = false;
		synchronized (keyboardObservers) {
			for (int i = 0; i < keyboardObservers.size(); ++i) {
				KeyboardObserver observer = (KeyboardObserver) ((WeakReference) keyboardObservers
						.get(i)).get();
				if (observer != null) {
					observer.onKeyboardHidden();
				}
			}
		}
	}
}
