package com.rallenor.callrec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * Keeps the number of a ringing or dialled call, starts RecordService when the call is answered
 * and the record type allows its number (or, with Shake to record, when the phone is shaken),
 * and stops it when the call ends.
 */
public class CallStateReceiver extends BroadcastReceiver {
    private static ShakeDetector shakeDetector;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            SettingsStore.getInstance().saveLastCall(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), "out");
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Intent service = new Intent(context, RecordService.class);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            SettingsStore.getInstance().saveLastCall(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), "inc");
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            Recording call = SettingsStore.getInstance().getLastCall();
            if (call == null) return;
            service.putExtra("phonenumber", call.phoneNumber);
            service.putExtra("calltype", call.callType);
            if (SettingsStore.getInstance().isRecordCalls() && shouldRecord(context, call.phoneNumber)) {
                ContextCompat.startForegroundService(context, service);
            } else if (SettingsStore.getInstance().isShakeToRecord()) {
                startShakeDetector(context.getApplicationContext(), service);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            stopShakeDetector();
            context.stopService(service);
        }
    }

    /** Shake to record, for a call not recorded automatically: the first shake starts RecordService. */
    private static void startShakeDetector(final Context context, final Intent service) {
        stopShakeDetector(); // one of an earlier off-hook of this call
        shakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                stopShakeDetector();
                ContextCompat.startForegroundService(context, service);
            }

            @Override
            public void onFlip() {
            }
        });
        shakeDetector.setThreshold(SettingsStore.getInstance().getShakeSensitivity());
        shakeDetector.start((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    private static void stopShakeDetector() {
        if (shakeDetector != null) shakeDetector.stop();
        shakeDetector = null;
    }

    /**
     * Record type "1": all calls, a contact only if checked in list 0; "2": only contacts checked in
     * list 1; "3": unknown numbers, and contacts checked in list 2. "999" (none chosen yet) is "1".
     * A contact not listed yet (newer than the last contact id) counts as checked in lists 0 and 1.
     */
    static boolean shouldRecord(Context context, String phoneNumber) {
        RecordTypeStore store = RecordTypeStore.getInstance(context);
        String type = store.getRecordType();
        Recording call = new Recording();
        call.phoneNumber = phoneNumber;
        String contactId = CallRecordManager.getInstance().fillContactInfo(call).userId;
        boolean unlisted = contactId != null && Integer.parseInt(contactId) > SettingsStore.getInstance().getLastContactId();
        if ("2".equals(type)) {
            return contactId != null && (unlisted || store.containsContact(contactId, 1));
        }
        if ("3".equals(type)) {
            return contactId == null || store.containsContact(contactId, 2);
        }
        return contactId == null || unlisted || store.containsContact(contactId, 0);
    }
}
