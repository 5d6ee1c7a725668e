/*
 * Wraps a native Japanese (OpenWNN) conversion engine in a Java object that holds its opaque
 * native handle. The constructor creates the engine and stores the handle. Each public method
 * forwards that handle and its arguments to a package-private static helper, which calls
 * JniRomajiIme with the same values. RomajiDecoderService calls init and then setDictionary(0)
 * right after construction, and calls release when it is destroyed.
 */
package com.bosch.myspin.serverimpl.service.romajikeyboard;

import com.bosch.myspin.serversdk.uielements.romajikeyboard.StrSegmentClause;
import com.bosch.myspin.serversdk.uielements.romajikeyboard.WnnWord;

import java.util.ArrayList;

/**
 * Java wrapper around the OpenWNN Engine of the native library libjni_romajiime, which is reached
 * through its stand-in JniRomajiIme.
 * Instantiated inside a RomajiDecoderService.
 */
public class NativeOpenWnnEngineJAJP {

    /**
     * Each static helper only passes its arguments through to the JniRomajiIme method of the same
     * name and returns that method's result unchanged.
     */
    static long nativeCreateOpenWnnEngineJAJP() {
        return JniRomajiIme.nativeCreateOpenWnnEngineJAJP();
    }

    static void nativeFreeOpenWnnEngineJAJP(long handlePointer) {
        JniRomajiIme.nativeFreeOpenWnnEngineJAJP(handlePointer);
    }
    
    static boolean nativeSetDictionary(long handlePointer, int dict) {
        return JniRomajiIme.nativeSetDictionary(handlePointer, dict);
    }
    
    static void nativeInit(long handlePointer) {
        JniRomajiIme.nativeInit(handlePointer);
    }

    static int nativePredict(long handlePointer, String input, String text, int start, int length) {
        return JniRomajiIme.nativePredict(handlePointer, input, text, start, length);
    }

    static ArrayList<StrSegmentClause> nativeConvert(long handlePointer, String[] str, String[] lookupRomaji, int loglevel) {
        return JniRomajiIme.nativeConvert(handlePointer, str, lookupRomaji, loglevel);
    }

    static WnnWord nativeGetNextCandidate(long handlePointer) {
        return JniRomajiIme.nativeGetNextCandidate(handlePointer);
    }

    static int nativeMakeCandidateListOf(long handlePointer, int clausePosition) {
        return JniRomajiIme.nativeMakeCandidateListOf(handlePointer, clausePosition);
    }

    /**
     * Set once by the constructor and passed as the first argument to every native call.
     */
    private long engineHandle;

    public NativeOpenWnnEngineJAJP() {
        engineHandle = nativeCreateOpenWnnEngineJAJP();
    }

    /**
     * Frees the native engine but leaves engineHandle unchanged, so callers must not use this
     * object afterwards.
     */
    public void release() {
        nativeFreeOpenWnnEngineJAJP(engineHandle);
    }
    
    public boolean setDictionary(int dict) {
        return nativeSetDictionary(engineHandle, dict);
    }
    
    public void init() {
        nativeInit(engineHandle);
    }

    public boolean predict(String input, String text, int start, int length) {
        // The native call returns an int status, and only 1 counts as success; for example, 0 or
        // -1 both yield false.
        int result = nativePredict(engineHandle, input, text, start, length);
        return result == 1; //predict returns 1 on success
    }

    public ArrayList<StrSegmentClause> convert(String[] str, String[] lookupRomaji, int loglevel) {
        return nativeConvert(engineHandle, str, lookupRomaji, loglevel);
    }

    public WnnWord getNextCandidate() {
        return nativeGetNextCandidate(engineHandle);
    }

    public void makeCandidateList(int clausePosition) {
        // The native int result is discarded, so a caller cannot tell from this method whether the
        // list was built.
        nativeMakeCandidateListOf(engineHandle, clausePosition);
    }
}
