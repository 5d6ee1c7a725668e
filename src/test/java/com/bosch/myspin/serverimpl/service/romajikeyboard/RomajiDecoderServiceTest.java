/*
 * Exercises the romaji decoder service through its AIDL interface: romaji readings converted into
 * clauses, candidate lists per clause, prediction and the kana fallback. bind() takes the binder
 * in-process, where Stub.asInterface hands back the service's own object, while the last test
 * wraps it in OtherProcess so every call is parcelled as it would be across processes. Candidates
 * are read by calling getNextCandidate until it returns null, after makeCandidateListOf or predict
 * has filled the list.
 */
package com.bosch.myspin.serverimpl.service.romajikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import org.robolectric.RuntimeEnvironment;

import com.bosch.myspin.serversdk.keyboard.IRomajiDecoderService;
import com.bosch.myspin.serversdk.uielements.romajikeyboard.StrSegmentClause;
import com.bosch.myspin.serversdk.uielements.romajikeyboard.WnnWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RomajiDecoderServiceTest {

    private static final String ACTION = "com.bosch.myspin.ACTION_BIND_ROMAJI_DECODER_SERVICE";

    /**
     * First checks that the manifest resolves the bind action in the launcher app package to this
     * service, then builds the service and calls onBind directly.
     */
    private IRomajiDecoderService bind() {
        Intent intent = new Intent(ACTION);
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent.setPackage("com.bosch.myspin.launcherapp"), 0);
        // Only the first match is compared.
        assertEquals(RomajiDecoderService.class.getName(), services.get(0).serviceInfo.name);
        RomajiDecoderService service = Robolectric.buildService(RomajiDecoderService.class, intent).create().get();
        return IRomajiDecoderService.Stub.asInterface(service.onBind(intent));
    }

    @Test
    public void convertsRomajiThroughTheEngineAndListsCandidates() throws Exception {
        IRomajiDecoderService decoder = bind();

        // The same strings go into both lists, and the third argument is 0 in every test.
        List<StrSegmentClause> clauses = decoder.convert(Arrays.asList("nihon", "kuruma"),
                Arrays.asList("nihon", "kuruma"), 0);
        assertEquals("日本", clauses.get(0).string);
        assertEquals(0, clauses.get(0).from);
        assertEquals(2, clauses.get(0).to);
        assertEquals("車", clauses.get(1).string);
        assertEquals("くるま", clauses.get(1).clause.stroke);

        // Builds the list for clause index 1, the くるま clause, and each getNextCandidate call then
        // yields one candidate.
        decoder.makeCandidateListOf(1);
        List<String> candidates = new ArrayList<>();
        for (WnnWord word = decoder.getNextCandidate(); word != null; word = decoder.getNextCandidate()) {
            candidates.add(word.candidate);
        }
        // The order is the conversion, then hiragana, then katakana, and the loop ending also
        // shows that null closes the list.
        assertEquals(Arrays.asList("車", "くるま", "クルマ"), candidates);
    }

    @Test
    public void predictsOnlyWhenTheDictionaryHasAMatch() throws Exception {
        IRomajiDecoderService decoder = bind();

        // predict returns whether the dictionary matched and leaves the match as the next
        // candidate.
        assertTrue(decoder.predict("mi", "", 0, 0));
        assertEquals("道", decoder.getNextCandidate().candidate);
        // After a failed prediction no candidate is left over from the earlier successful one.
        assertFalse(decoder.predict("xq", "", 0, 0));
        assertNull(decoder.getNextCandidate());
    }

    @Test
    public void unknownReadingFallsBackToKanaAndDoubledConsonantsGiveSmallTsu() throws Exception {
        List<StrSegmentClause> clauses = bind().convert(Arrays.asList("kitte"), Arrays.asList("kitte"), 0);
        // With no conversion for this reading the clause stays kana, and the doubled t becomes a
        // small っ.
        assertEquals("きって", clauses.get(0).string);
    }

    /** The service's binder as a client app in another process sees it: every call is parcelled. */
    private static class OtherProcess extends Binder {
        private final IBinder service;

        OtherProcess(IBinder service) {
            this.service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return service.transact(code, data, reply, flags);
        }
    }

    @Test
    public void clientAppsInOtherProcessesGetTheSameAnswersOverTheBinder() throws Exception {
        Intent intent = new Intent(ACTION);
        RomajiDecoderService service = Robolectric.buildService(RomajiDecoderService.class, intent).create().get();
        IRomajiDecoderService remote = IRomajiDecoderService.Stub.asInterface(new OtherProcess(service.onBind(intent)));

        List<StrSegmentClause> clauses = remote.convert(Arrays.asList("toukyou"), Arrays.asList("toukyou"), 0);
        assertEquals("東京", clauses.get(0).string);
        assertEquals("とうきょう", clauses.get(0).clause.stroke);
        remote.makeCandidateListOf(0);
        assertEquals("東京", remote.getNextCandidate().candidate);
        assertEquals("とうきょう", remote.getNextCandidate().candidate);
        assertEquals("トウキョウ", remote.getNextCandidate().candidate);
        assertNull(remote.getNextCandidate());
        assertTrue(remote.predict("eki", "", 0, 0));
    }
}
