/*
 * Runs, in one test, each call the game's scripts make on MainActivity and prints one line per
 * call instead of asserting. say() gathers what arrived since the previous say(): new log lines
 * under three tags, the next started intent (unwrapping a chooser), and the latest toast. It then
 * clears toasts, so each line shows only its own call's results. Because logsSeen marks how much
 * of the log has already been printed, each call must be followed by its say() before the next
 * call is made.
 */
package com.zallelin.gettingover;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

/**
 * The start: launches MainActivity as Android does, then makes each call the game's scripts make,
 * once, and prints what came of it. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private MainActivity activity;
    /**
     * Index of the first log entry not yet printed; it starts at 0, so the launch line includes
     * the messages from setup.
     */
    private int logsSeen;

    /** Prints the call with what came of it: its value, what the game and the log got, the intent started, the toast. */
    private void say(String call, Supplier<Object> value) {
        // Idling 250 ms first lets posted work finish, such as the 200 ms logo fade, so the
        // hideLogoView line reads GONE. The value supplier is evaluated only after this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        StringBuilder line = new StringBuilder(call);
        // A null supplier prints no " -> " part.
        if (value != null) line.append(" -> ").append(value.get());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsSeen, logs.size())) {
            if (List.of("UnityPlayer", "tag", "IAPHelper").contains(item.tag)) line.append(" | ").append(item.msg);
        }
        logsSeen = logs.size();
        // getNextStartedActivity takes the intent off the queue, so it is printed once; only one
        // intent per call is shown.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A chooser is recognized by its EXTRA_INTENT, and the wrapped share intent is printed in
        // its place.
        if (started != null && started.hasExtra(Intent.EXTRA_INTENT)) {
            line.append(" | chooser \"").append(started.getStringExtra(Intent.EXTRA_TITLE)).append("\" for");
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (started != null) {
            line.append(" | started ").append(started.getAction()).append(' ').append(started.getDataString())
                    .append(' ').append(started.getComponent()).append(' ').append(started.getType());
            if (started.getExtras() != null) {
                for (String key : started.getExtras().keySet()) line.append(' ').append(key).append('=').append(started.getExtras().get(key));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) line.append(" | toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
        // Without this reset, a toast from an earlier call would be printed again on a later line.
        ShadowToast.reset();
        System.out.println(line);
    }

    @Test
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View logo = activity.findViewById(R.id.logoView);
        say("launch", () -> "overlay " + (logo.getVisibility() == View.VISIBLE ? "VISIBLE" : "not visible"));
        activity.hideLogoView();
        say("hideLogoView", () -> "overlay " + (logo.getVisibility() == View.GONE ? "GONE" : "still shown"));
        say("IsUnityAdsReady", activity::IsUnityAdsReady);
        activity.ShowRewardVideoUnityAds("RewardObject");
        say("ShowRewardVideoUnityAds(\"RewardObject\")", null);
        activity.gotoMarket("market://details?id=" + activity.getPackageName());
        say("gotoMarket", null);
        activity.showMoreGames();
        say("showMoreGames", null);
        activity.showToastLong("Hello long");
        say("showToastLong", null);
        activity.showToastShort("Hello short");
        say("showToastShort", null);
        activity.backKeyPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The buttons are listed as positive, neutral, negative.
        say("backKeyPressed", () -> "dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage() + " ["
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ", "
                + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + ", "
                + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        // The negative button closes the dialog without starting anything; the dismissal runs
        // during the next say()'s idle.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        activity.shareImage(null, "My score is 42!");
        say("shareImage(null, msg)", null);
        say("CheckNetworkAccess", activity::CheckNetworkAccess);
        say("GetSDKLevel", activity::GetSDKLevel);
        activity.TestAndroid();
        say("TestAndroid", null);
        activity.callBilling("coins_100");
        say("callBilling(\"coins_100\")", null);
    }
}
