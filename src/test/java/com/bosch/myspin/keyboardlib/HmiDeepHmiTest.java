/*
 * Tests DeepHmiManager, which builds the head unit's app list and icons and starts the apps it
 * asks for. whitelisted and regular build PackageInfo entries from WhitelistEntry.Builder, with
 * per-language names and descriptions derived from one name. The list test serializes a
 * PacketServerAppInfo to bytes and reads it back with the 1.2.x little-endian reader, so fields
 * are checked as a reader on the other end sees them. The icon test writes a real PNG to the app's
 * files directory. The start tests register resolvable activities with Robolectric's package
 * manager. They record the intents DeepHmiManager passes to ServiceCallbacks.handleIntent in
 * started.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.bosch.myspin.serverimpl.service.ServiceCallbacks;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;
import com.bosch.myspin.serverimpl.whitelist.WhitelistEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deep HMI: the head unit's app list (whitelisted apps in its language), the app icons in its
 * pixel format, and the app start it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class HmiDeepHmiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only handleIntent records. startActivity is left empty, so an entry here shows that the
     * launch went through handleIntent.
     */
    private final List<Intent> started = new ArrayList<>();

    private final ServiceCallbacks service = new ServiceCallbacks() {
        @Override public void registerClient(RegisteredApp clientSession) { }
        @Override public void onClientVisible(RegisteredApp clientSession) { }
        @Override public void onAppPaused(RegisteredApp clientSession) { }
        @Override public void onClientHidden(RegisteredApp clientSession) { }
        @Override public void handleCommand(Bundle extras) { }
        @Override public void handleClientMessage(ClientId clientId, int launcherAppState) { }
        @Override public void openLauncher() { }
        @Override public void disconnect() { }
        @Override public void startActivity(Intent intent) { }

        @Override
        public void handleIntent(Intent intent) {
            started.add(intent);
        }
    };

    /**
     * Each language's description is its name plus " text", so "de" → "Karte" also gives "Karte
     * text". The HMI info carries the app id and the list [3, 9], which the list test reads back
     * as icon info. hidden is passed through to decide whether the app is sent at all. The builder
     * is supplied by the caller, so virtual or HTML-container flags can be set before the common
     * fields.
     */
    private static PackageInfo whitelisted(String id, String name, Map<String, String> names, int appId,
                                           boolean hidden, String icon, WhitelistEntry.Builder builder) {
        Map<String, String> descriptions = new HashMap<>();
        for (String language : names.keySet()) {
            descriptions.put(language, names.get(language) + " text");
        }
        return new PackageInfo(null, id, builder.setEnabled(true)
                .setResourceIds(Arrays.asList(1)).setActivityName("A").setAppPackage("Maker")
                .setHmiTexts(name, names, name + " text", descriptions)
                .setHmiInfo(appId, Arrays.asList(3, 9), name + " title", icon, true, hidden).build());
    }

    private static PackageInfo regular(String id, String name, Map<String, String> names, int appId, boolean hidden) {
        return whitelisted(id, name, names, appId, hidden, null, new WhitelistEntry.Builder());
    }

    @Test
    public void theAppListIsSentInTheHeadUnitsLanguageAndReadsBackAsTheHeadUnitReadsIt() throws Exception {
        Map<String, String> german = Collections.singletonMap("de", "Karte");
        List<PackageInfo> whitelist = Arrays.asList(
                regular("com.example.maps", "Maps", german, 17, false),
                regular("com.example.hidden", "Hidden", german, 18, true),
                regular("com.example.news", "News", Collections.<String, String>emptyMap(), 19, false));

        // The head unit's language is given as "ger" and the fallback as "en". The German names
        // are stored under "de", and the test shows that "ger" still selects them.
        PacketServerAppInfo packet = new DeepHmiManager().prepareWhitelistForHMI(whitelist, "ger", "en");
        // copyOf cuts the serialized buffer to getSize() bytes, so the reader sees exactly one
        // packet and nothing after it.
        byte[] wire = Arrays.copyOf(PacketV12x.toBytes(packet), packet.getSize());
        assertEquals("server app info", 70, wire[0]);
        PacketServerAppInfo read = new PacketServerAppInfo();
        read.read(new LittleEndianInputStreamV12x(new ByteArrayInputStream(wire)));

        // Three entries go in and two come out, because the entry built with hidden = true is
        // skipped. That moves News to index 1.
        assertEquals("the hidden app is left out", 2, read.appInfo.count.getValue());
        AppInformation maps = read.appInfo.applications[0];
        assertEquals("com.example.maps", maps.identifier.getText());
        assertEquals("Karte", maps.name.getText());
        // The vendor field carries the localized description, and count carries the app id 17
        // given to whitelisted.
        assertEquals("Karte text", maps.vendor.getText());
        assertEquals(17, maps.count.getValue());
        assertEquals(2, maps.iconInfo.count.getValue());
        assertEquals(9, maps.iconInfo.values[1]);
        assertEquals(3, maps.state);
        // extra begins with the three-letter language the name was chosen in. For Maps that is the
        // head unit's "ger". News has no translation, so it falls back to the default name, and
        // its extra shows the "en" fallback written as "eng".
        assertEquals("ger", new String(maps.extra, 0, 3, "US-ASCII"));
        AppInformation news = read.appInfo.applications[1];
        assertEquals("no translation: the default name", "News", news.name.getText());
        assertEquals("eng", new String(news.extra, 0, 3, "US-ASCII"));
    }

    @Test
    public void iconsAreSentInTheRequestedSizeAndPixelFormat() throws Exception {
        // An 8×8 red bitmap is saved as PNG. It is larger than the 2×2 icon requested, so the icon
        // test also depends on scaling.
        File iconFile = new File(app.getFilesDir(), "maps.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(iconFile)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PackageInfo maps = whitelisted("com.example.maps", "Maps", Collections.<String, String>emptyMap(), 17,
                false, iconFile.getPath(), new WhitelistEntry.Builder());

        // Pixel format 4 at 2×2 gives 2 × 2 × 4 = 16 bytes, matching both the length field and the
        // array size. The app id 17 is sent back as the icon source and the app identifier as the
        // icon name.
        PacketServerAppIcon icon = new DeepHmiManager().prepareIconForHMI(maps, iconRequest("com.example.maps", 4), 1);
        assertEquals("2x2 RGBA pixels, uncompressed", 16, icon.iconDataLength.getValue());
        assertEquals(16, icon.iconBytes.length);
        assertEquals("JPEG is replaced by uncompressed", 4, icon.iconIndex);
        assertEquals(17, icon.iconSource.getValue());
        assertEquals("com.example.maps", icon.iconName.getText());

        PacketServerAppIcon unsupported = new DeepHmiManager().prepareIconForHMI(maps, iconRequest("com.example.maps", 2), 0);
        // Pixel format 2 gives an icon packet with a data length of 0 rather than an exception.
        assertEquals("RGB565 icons are not made", 0, unsupported.iconDataLength.getValue());
    }

    /**
     * Only width, height, the pixel format (frameMode) and the app identifier are filled in. The
     * rest of the request keeps its defaults.
     */
    private static AppIconInfo iconRequest(String appName, int pixelFormat) {
        PacketClientRequestAppIcon request = new PacketClientRequestAppIcon();
        request.iconWidth.setValue(2);
        request.iconHeight.setValue(2);
        request.iconData.frameMode = pixelFormat;
        request.iconName = new EncodedStringV12x(appName);
        return new AppIconInfo(request);
    }

    @Test
    public void theAppTheHeadUnitStartsIsLaunched() {
        // An exported activity resolvable for the MAIN action in the maps package.
        // com.example.gone gets no such entry, which is what lets the later test see it as not
        // installed.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.maps";
        info.activityInfo.name = "com.example.maps.CarActivity";
        info.activityInfo.exported = true;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.maps";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.bosch.myspin.action.MAIN").setPackage("com.example.maps"), info);
        PackageManagerHelper helper = new PackageManagerHelper(app.getPackageManager(), app.getPackageName());
        List<PackageInfo> whitelist = Arrays.asList(
                regular("com.example.maps", "Maps", Collections.<String, String>emptyMap(), 17, false),
                regular("com.example.gone", "Gone", Collections.<String, String>emptyMap(), 18, false),
                whitelisted("com.bosch.myspin.virtualapps.calendar.CalendarActivity", "Calendar",
                        Collections.<String, String>emptyMap(), 20, false, null,
                        new WhitelistEntry.Builder().setVirtualApp(true)));

        // Maps is started by an intent with the MAIN action and the resolved activity class. The
        // null current app means nothing is on screen yet.
        assertEquals(AppStartStatus.Success, DeepHmiManager.startDeepHmiLaunchedApp(
                "com.example.maps", whitelist, service, helper, null, null));
        assertEquals("com.example.maps.CarActivity", started.get(0).getComponent().getClassName());
        assertEquals("com.bosch.myspin.action.MAIN", started.get(0).getAction());

        // The virtual calendar app is launched by its own identifier as class name, inside the
        // test application's package rather than a package of its own.
        assertEquals(AppStartStatus.Success, DeepHmiManager.startDeepHmiLaunchedApp(
                "com.bosch.myspin.virtualapps.calendar.CalendarActivity", whitelist, service, helper, null, null));
        assertEquals("virtual apps run in the launcher's own package", app.getPackageName(),
                started.get(1).getComponent().getPackageName());
        assertEquals("com.bosch.myspin.virtualapps.calendar.CalendarActivity",
                started.get(1).getComponent().getClassName());
    }

    @Test
    public void appStartsThatCannotHappenAreAnsweredWithoutStartingAnything() {
        PackageManagerHelper helper = new PackageManagerHelper(app.getPackageManager(), app.getPackageName());
        List<PackageInfo> whitelist = Arrays.asList(
                regular("com.example.gone", "Gone", Collections.<String, String>emptyMap(), 18, false),
                whitelisted("com.example.web", "Web", Collections.<String, String>emptyMap(), 21, false, null,
                        new WhitelistEntry.Builder().setHtmlContainerApp(true)));

        // An identifier that is not in the whitelist is refused as NotAllowed. A whitelisted one
        // with no resolvable activity gives NotInstalled.
        assertEquals(AppStartStatus.NotAllowed, DeepHmiManager.startDeepHmiLaunchedApp(
                "com.example.unknown", whitelist, service, helper, null, null));
        assertEquals(AppStartStatus.NotInstalled, DeepHmiManager.startDeepHmiLaunchedApp(
                "com.example.gone", whitelist, service, helper, null, null));
        // When the given AppDescriptor already names the requested package, Success is returned
        // without starting anything. The started list is still empty afterwards.
        assertEquals("already on screen", AppStartStatus.Success, DeepHmiManager.startDeepHmiLaunchedApp(
                "com.example.gone", whitelist, service, helper, new AppDescriptor("com.example.gone"), null));
        try {
            // An HTML-container app with a null container activity name throws
            // IllegalStateException before any intent is handed on.
            DeepHmiManager.startDeepHmiLaunchedApp("com.example.web", whitelist, service, helper, null, null);
            fail("an html app needs the container activity of the launcher");
        } catch (IllegalStateException expected) {
            assertTrue(started.isEmpty());
        }
        // With a container activity name, the intent targets that class and carries the app's
        // identifier as an extra. started.get(0) is this intent because every earlier call in the
        // test started nothing.
        DeepHmiManager.startDeepHmiLaunchedApp("com.example.web", whitelist, service, helper, null,
                "com.bosch.myspin.htmlcontainer.ContainerActivity");
        Intent web = started.get(0);
        assertEquals("com.bosch.myspin.htmlcontainer.ContainerActivity", web.getComponent().getClassName());
        assertEquals("com.example.web", web.getStringExtra("com.bosch.myspin.EXTRA_HTML_CONTAINER_APP_ID"));
    }
}
