/*
 * Checks the Plugins singleton against a launched CustomActivity. The areas covered are store
 * links, sharing, toasts, language and country codes, the YouTube link and the more-games data
 * sent at start. Links are read back from the activity's started intents. Whether a store link
 * opens depends on which URI schemes an installed activity views, and installStore sets this up in
 * Robolectric's package manager.
 */
package com.evvolia.dartplugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PluginsTest extends UnityCase {
    final Plugins plugins = Plugins.Instance();

    List<String> started() {
        List<String> started = new ArrayList<String>();
        // getNextStartedActivity gives the latest first, so inserting at index 0 restores the
        // order the links were opened in; the loop also drains the list for the next check.
        for (Intent it; (it = shadowOf(activity).getNextStartedActivity()) != null; )
            started.add(0, it.getDataString());
        return started;
    }

    /** Installs an app that views the store links of these schemes. */
    void installStore(String... schemes) {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Main");
        // Matches ACTION_VIEW with CATEGORY_DEFAULT, since startActivity adds that category when
        // it resolves implicit intents.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes)
            filter.addDataScheme(scheme);
        // The activity is registered first so the filter has a component to attach to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /**
     * The call order here is the order started() returns the links in.
     */
    void openEveryStoreLink(String id) {
        plugins.DevPage();
        plugins.MoregamesMoreGoogle();
        plugins.MoregamesGameGoogle(id);
        plugins.MoregamesMoreNaver();
        plugins.MoregaemsGameNaver(id);
        plugins.MoregamesMoreOnestore();
        plugins.MoregamesGameOnestore(id);
    }

    @Test
    public void storeLinksOpenOnlyWhereThereIsSomethingToOpen() {
        launch();
        openEveryStoreLink("");
        // The searches open without an installed app; the developer page and products don't.
        assertEquals(Arrays.asList("market://search?q=examplestudio", "appstore://store?version=7&action=search&searchWord=examplestudio",
                "onestore://common/search/examplestudio"), started());

        // With activities for all three schemes and a non-empty id, all seven links open, in
        // openEveryStoreLink's order.
        installStore("market", "appstore", "onestore");
        openEveryStoreLink("0000123456");
        assertEquals(Arrays.asList("market://dev?id=examplestudio", "market://search?q=examplestudio", "market://details?id=0000123456",
                "appstore://store?version=7&action=search&searchWord=examplestudio", "appstore://store?version=7&action=view&packageName=0000123456",
                "onestore://common/search/examplestudio", "onestore://common/product/0000123456"), started());
    }

    @Test
    public void shareAndToast() {
        launch();
        plugins.Share("Darts", "https://example.com/darts");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT, which holds the
        // subject, text and type.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Darts", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.com/darts", send.getStringExtra(Intent.EXTRA_TEXT));

        plugins.ToastMessage("hello");
        // The toast is read after idle, so a toast posted to the main looper is counted too.
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageAndNationalCodes() {
        launch();
        // The default locale is JVM-wide, so it is saved and put back after the loop.
        Locale before = Locale.getDefault();
        List<String> codes = new ArrayList<String>();
        // Simplified Chinese gives "zhc", traditional Chinese "zht" and Korea "ko".
        for (Locale locale : new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.KOREA}) {
            Locale.setDefault(locale);
            codes.add(plugins.GetLanguageCode());
        }
        Locale.setDefault(before);
        assertEquals(Arrays.asList("zhc", "zht", "ko"), codes);

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The national code follows the network country ISO set on the telephony shadow.
        shadowOf(tm).setNetworkCountryIso("kr");
        assertEquals("kr", plugins.GetNationalCode());
    }

    @Test
    public void youtubePageOpensTheChannel() {
        launch();
        plugins.youtubePage();
        assertEquals(Arrays.asList("https://www.youtube.com/@examplestudio"), started());
    }

    @Test
    public void startSendsMoreGamesSettingsAndInstalledGames() {
        // Installed before launch, so start-up finds this package and sends its name to
        // NativeInstallPackage.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.evvolia.bowling";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        // The push_url extra's host reappears in the more-games link, with "/push" replaced by
        // "/Game_More/game_more.json".
        launch(new Intent().putExtra("push_url", "http://notice.example/push"));
        assertEquals(Arrays.asList("AOS_PACKAGE|png||com.evvolia.dartplugins|http://notice.example/Game_More/game_more.json|1|1"),
                sent("MoreManager NativeMoreSet"));
        assertEquals(Arrays.asList("com.evvolia.bowling"), sent("MoreManager NativeInstallPackage"));
    }
}
