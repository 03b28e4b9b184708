package com.rallenor.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.rallenor.common.util.PrefsCompat;

/**
 *
 * Application object responsible for reading/saving pin lock data.
 */
public class PinStore {

	/**
	 * Both values are static and live only in memory; they reset with the process, so a fresh
	 * process with locking on always needs the PIN prompt.
	 */
	private static long lastUnlockTime = 0;
	private static boolean sessionUnlocked = false;


	/**
	 * Record when the app was last unlocked.
	 */
	public static void recordUnlockTime() {
		lastUnlockTime = System.currentTimeMillis();
	}


	/**
	 * Enables or disables pin lock on the specified context.
	 * @return {@code true} if the setting was saved, {@code false} otherwise.
	 */
	public static boolean setPinEnabled(Context ctx, boolean enabled) {
		boolean saved = true;

		try {
			// Save pin information in the pin lock preferences file
			SharedPreferences pinData = ctx.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pinData.edit();


			// Only the flag is written; a stored PIN is kept, and isPinLocked also requires it to
			// be present.
			editor.putBoolean("pin_key", enabled);

			// Apply changes
			PrefsCompat.applyPrefs(editor);

			//Record now as the most recent unlock time, if pin is enabled
			if (enabled)
				recordUnlockTime();

			// The session is marked unlocked even when locking is being turned off.
			setSessionUnlocked(true);
		}
		catch (Exception e) {
			Log.e("PinLockManager", "pin data saving failed!", e);
			// Save failed, return false
			saved = false;
		}

		return saved;
	}


	/**
	 * Configures a PIN for the given application context. This stores a PIN for lock screen use.
	 *
	 * @param ctx The application context to use.
	 * @param enabled Whether the provided pin is enabled or disabled
	 * @param pin The pin passcode to use.
	 * @return {@code true} if the PIN was saved successfully, or {@code false} if saving failed.
	 */
	public static boolean savePin(Context ctx, boolean enabled, String pin) {
		boolean saved = true;

		try {
			// Save pin information in the pin lock preferences file
			SharedPreferences pinData = ctx.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pinData.edit();


			editor.putBoolean("pin_key", enabled);
			editor.putString("pin_password_key", pin);

			// Apply changes
			PrefsCompat.applyPrefs(editor);

			// When saving a disabled PIN, the unlock time and session flag are left as they were.
			if (!enabled)
				return true;

			//Record now as the most recent unlock time, if pin is enabled
			recordUnlockTime();

			setSessionUnlocked(true);
		}
		catch(Exception e) {
			Log.e("PinLockManager", "pin data saving failed!", e);
			// Save failed, return false
			saved = false;
		}

		return saved;
	}


	/**
	 * Retrieves the saved PIN value the provided context.
	 *
	 * @param ctx The application context to use
	 * @return The PIN, or NULL if no pin is stored or reading failed.
	 */
	public static String getSavedPin(Context ctx) {
		String savedPin = null;

		try {
			SharedPreferences pinData = ctx.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
			savedPin = pinData.getString("pin_password_key", null);
		}
		catch(Exception e) {
			Log.e("PinLockManager", "getPin call failed", e);
		}

		return(savedPin);
	}


	/**
	 * Returns {@code true} if a pin is saved and pin locking is enabled, {@code false} otherwise.
	 *
	 * @param ctx Application context
	 */
	public static boolean isPinLocked(Context ctx) {
		boolean enabled = false;
		String PIN = null;
		SharedPreferences pinData = null;

		try {
			pinData = ctx.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
			enabled = pinData.getBoolean("pin_key", false);
			PIN = pinData.getString("pin_password_key", null);
		}
		catch(Exception e) {
			Log.e("PinLockManager", "isPinLocked call failed", e);
			return(false);
		}
		// Locked only when the flag is set and a PIN is stored; a read failure counts as not
		// locked.
		return(enabled && PIN != null);
	}


	/**
	 * Whether no unlock was recorded or the last unlock is more than 8 seconds old.
	 * In that case the session is also marked as locked.
	 *
	 * @return true if the unlock has timed out and false otherwise.
	 */
	public static boolean isUnlockTimedOut() {
		if (lastUnlockTime == 0) {
			sessionUnlocked = false;
			return true;
		}

		// An unlock stays valid for 8000 ms; e.g. unlocked at t=10,000 ms, by t=18,001 ms it has
		// timed out.
		if (System.currentTimeMillis() - lastUnlockTime > 8000L) {
			sessionUnlocked = false;
			return true;
		}

		return false;
	}


	/**
	 * Mark the session as unlocked or not.
	 */
	public static void setSessionUnlocked(boolean unlocked) {
		sessionUnlocked = unlocked;
	}


	/**
	 * Prompts when locking is on and the session is not unlocked or its unlock is older than 8
	 * seconds. The timeout check runs only for an unlocked session and then also clears its flag.
	 */
	public static boolean needsPinPrompt(Context context) {
		if (!isPinLocked (context))
			return false;

		return !sessionUnlocked || isUnlockTimedOut();
	}
}
