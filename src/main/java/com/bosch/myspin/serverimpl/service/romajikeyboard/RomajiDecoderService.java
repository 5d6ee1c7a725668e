package com.bosch.myspin.serverimpl.service.romajikeyboard;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bosch.myspin.serversdk.keyboard.IRomajiDecoderService;
import com.bosch.myspin.serversdk.uielements.romajikeyboard.StrSegmentClause;
import com.bosch.myspin.serversdk.uielements.romajikeyboard.WnnWord;

import java.util.List;

/**
 * Service for one OpenWNN engine instance.
 * Defines the Stub interface implementation which can be called via IPC.
 */
public class RomajiDecoderService extends Service {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Keyboard;
    
    static {
        // load the natives
        try {
            // A load failure is only logged. The service still starts; the engine calls go to the
            // library's stand-in JniRomajiIme.
            System.loadLibrary("jni_romajiime");
            DeepHmiLog.logDebug(logCategory, "RomajiDecoderService/jni_romajiime loaded");
        } catch (UnsatisfiedLinkError e) {
            DeepHmiLog.logError(logCategory, "RomajiDecoderService/WARNING: Could not load jni_romajiime natives", e);
        }
    }
    
    private NativeOpenWnnEngineJAJP engine;

    private static boolean serviceRunning = false;

    @Override
    public void onCreate() {
        // Perform one-time setup procedures.

        super.onCreate();

        // The engine is created, initialised and given dictionary 0 here. Android calls onCreate
        // before onBind, so this is done before any binder call can arrive.
        engine = new NativeOpenWnnEngineJAJP();
        engine.init();
        engine.setDictionary(0);

        serviceRunning = true;
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;

        // Frees the native engine and drops the reference, so a binder call that still reaches
        // this instance afterwards does not reach native code.
        synchronized (RomajiDecoderService.this) {
            engine.release();
            engine = null;
        }
        super.onDestroy();
    }

    private final IRomajiDecoderService.Stub binder = new IRomajiDecoderService.Stub() {

        @Override
        public boolean predict(String input, String text, int start, int length) {
            synchronized (RomajiDecoderService.this) {
                if (engine == null) {
                    return false;
                }
                return engine.predict(input, text, start, length);
            }
        }

        @Override
        public List<StrSegmentClause> convert(List<String> str, List<String> lookupRomaji,
                                              int loglevel) {

            // AIDL hands over Lists but the native call takes arrays, so both lists are copied
            // into arrays of their own size. A null list throws NullPointerException here.
            synchronized (RomajiDecoderService.this) {
                if (engine == null) {
                    return null;
                }
                return engine.convert(str.toArray(new String[str.size()]), lookupRomaji.toArray(
                        new String[lookupRomaji.size()]), loglevel);
            }
        }

        @Override
        public WnnWord getNextCandidate() {
            synchronized (RomajiDecoderService.this) {
                if (engine == null) {
                    return null;
                }
                return engine.getNextCandidate();
            }
        }

        @Override
        public void makeCandidateListOf(int clausePosition) {
            synchronized (RomajiDecoderService.this) {
                if (engine == null) {
                    return;
                }
                engine.makeCandidateList(clausePosition);
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Return the IBinder instance to build a communication channel between the caller and the service.

        return binder;
    }
}
