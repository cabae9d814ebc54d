/*
 * Drives MainActivity under Robolectric and checks each entry point the game calls: the window
 * flag and overlay at launch, the logo fade, ad callbacks, market and browser intents, toasts, the
 * back-key dialog, sharing, the network check and the SDK level. Messages to the game are read
 * back from the log, because UnitySendMessage writes each one under the tag "UnityPlayer";
 * PurchaseTest reuses logs() for the same purpose. launch() runs before every test and names the
 * ads callback object before the activity is built, so the readiness message sent during setup
 * already carries that name.
 */
package com.zallelin.gettingover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /** The messages logged under the tag, in order; under "UnityPlayer", what the game received. */
    static List<String> logs(String tag) {
        // The messages are copied into a new list, so callers can filter it without touching the
        // log; tag and level are dropped, so the list compares directly with plain strings.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Before
    public void launch() throws Exception {
        // The field is static and private, so it is set by reflection with a null instance. This
        // must happen before buildActivity, because setup initializes ads and UnityAds.initialize
        // reports the placement ready at once, sending OnUnityAdsReady to the object named here.
        Field name = MainActivity.class.getDeclaredField("unityAdsCallBackObjName");
        name.setAccessible(true);
        name.set(null, "_BDAdsHelper");
        // setup() takes the activity through create, start and resume and makes it visible, so
        // each test starts from a running screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchKeepsScreenOnCoversGameAndReportsAdsReady() {
        // Other window flags may also be set; only the keep-screen-on bit is tested.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the UnityPlayer view that UnityPlayerActivity sets as its content, and the
        // logo at index 1 is drawn on top of it.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        View logo = activity.findViewById(R.id.logoView);
        assertEquals(content.getChildAt(1), logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // A list of exactly one message proves that launch sent the game nothing but the readiness
        // report.
        assertEquals(List.of("UnitySendMessage(_BDAdsHelper, OnUnityAdsReady, COMPLETED)"), logs("UnityPlayer"));
    }

    @Test
    public void hideLogoViewFadesThenGoesAway() {
        View logo = activity.findViewById(R.id.logoView);
        activity.hideLogoView();
        // Right after the call the logo is still visible and fading over 200 ms. It is expected to
        // be GONE only after the paused main looper runs past that time, at 250 ms.
        assertEquals(200, logo.getAnimation().getDuration());
        assertEquals(View.VISIBLE, logo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void rewardVideoFinishGoesToTheGivenObject() {
        // ShowRewardVideoUnityAds makes UnityAds.show report start, then a COMPLETED finish, which
        // gives the "Shop, UnityAdsCallBack, COMPLETED" line. A SKIPPED finish is sent as "Error".
        // The ready event that follows goes to Shop rather than _BDAdsHelper, so the last name
        // given receives the later callbacks.
        activity.ShowRewardVideoUnityAds("Shop");
        activity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        activity.onUnityAdsReady("rewardedVideo");
        assertEquals(List.of("UnitySendMessage(_BDAdsHelper, OnUnityAdsReady, COMPLETED)",
                "UnitySendMessage(Shop, UnityAdsCallBack, COMPLETED)",
                "UnitySendMessage(Shop, UnityAdsCallBack, Error)",
                "UnitySendMessage(Shop, OnUnityAdsReady, COMPLETED)"), logs("UnityPlayer"));
    }

    @Test
    public void adsAreReadyAfterLaunch() {
        // True because UnityAds.initialize marked the placement ready during setup.
        assertTrue(activity.IsUnityAdsReady());
    }

    @Test
    public void gotoMarketOpensTheUrl() {
        activity.gotoMarket("market://details?id=x");
        // The shadow records started intents instead of resolving them, so each one can be read
        // back in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=x"), started.getData());
    }

    @Test
    public void withNothingToOpenMarketToastsAndMoreGamesOnlyLogs() {
        // With this check on, starting an intent that no registered activity resolves throws,
        // which is the case for both calls here. showMoreGames then shows no toast, while
        // gotoMarket shows "Market Not Work".
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.showMoreGames();
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.gotoMarket("market://details?id=x");
        assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showMoreGamesOpensTheDeveloperPageInTheBrowser() {
        activity.showMoreGames();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example.Studio", started.getDataString());
        // The intent names the browser component explicitly instead of leaving the choice to the
        // system.
        assertEquals("com.android.browser.BrowserActivity", started.getComponent().getClassName());
    }

    @Test
    public void toastsShowTheText() {
        activity.showToastLong("long");
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        activity.showToastShort("short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAsksToExitWithMoreGamesAndCancel() {
        activity.backKeyPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure to Exit?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The neutral button opens the same browser page as showMoreGames. The dialog's dismissal
        // is posted, so the looper must idle before isShowing turns false.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("com.android.browser.BrowserActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.backKeyPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Null here shows that the negative button started nothing; the neutral button's intent
        // was already taken off the queue above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareImageSendsAnExistingFile() throws Exception {
        // A real file is needed, because a path to a file that does not exist makes shareImage
        // send text instead (see the next test); the file is deleted at the end.
        File image = File.createTempFile("shot", ".png");
        activity.shareImage(image.getPath(), "msg");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, with the actual share intent under EXTRA_INTENT and the
        // chooser's title under EXTRA_TITLE.
        assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("gettingover", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Files.delete(image.toPath());
    }

    @Test
    public void shareImageWithoutAFileSharesText() {
        String expected = "msg\"gettingover\" This game is so Amazing\uff01Come and Play with me! Download from Google Play!"
                + " https://play.google.com/store/apps/details?id=com.zallelin.gettingover&referrer=utm_source%3Dshare";
        // A null path, an empty path and a missing file all take the text branch and give the same
        // text.
        for (String path : new String[] {null, "", "/no/such/file.png"}) {
            activity.shareImage(path, "msg");
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", share.getType());
            assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("gettingover", share.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void networkAccessFollowsTheActiveNetwork() {
        assertTrue(activity.CheckNetworkAccess());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default shadow has a connected active network; clearing it makes CheckNetworkAccess
        // report false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(activity.CheckNetworkAccess());
    }

    @Test
    public void sdkLevelIsTheDevicesAndTestAndroidLogs() {
        // 35 is the API level this test runs under, so a different Robolectric SDK setting changes
        // the expected value.
        assertEquals(35, activity.GetSDKLevel());
        activity.TestAndroid();
        // contains is used rather than equality, since other messages may be logged under the same
        // tag.
        assertTrue(logs("tag").contains("this is called from unity, print in android"));
    }
}
