/*
 * Robolectric tests that drive MainActivity the way a user would. Each test seeds the
 * "MainActivity" preferences file, builds the activity, clicks its views and runs the paused main
 * looper. It then checks views, toasts, dialogs, saved preferences and log lines. Billing goes
 * through the com.android.billingclient.api classes, whose owned purchases sit in the static
 * Store.owned list that the test fills before launch and clearStore empties afterwards. Tests that
 * wait on the first-start bonus or the video block sleep in real time and then idle the looper, so
 * whatever became due meanwhile runs before the assertions.
 */
package com.lorralix.trivialova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The four answer buttons. Tests find answers by text through option() and compare them as a
     * set, so no test depends on which button holds which answer.
     */
    private static final int[] OPTIONS = {R.id.radioButton, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void clearStore() {
        // Store.owned is static, so without this a purchase added by one test would still be owned
        // when the next test's activity queries purchases.
        Store.owned.clear();
    }

    /** Starts the app on saved preferences given as key, value pairs; appOpen "1" unless given, so no bonus. */
    private void launch(String... saved) {
        // Activity.getPreferences uses the activity's local class name, so this is the same file
        // that saved() reads back. commit() writes it before the activity is built.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit();
        // Written before the caller's pairs, so a caller's own appOpen, such as "0" for a first
        // start, replaces it. Every value is stored as a string.
        editor.putString("appOpen", "1");
        // The saved array must hold key, value pairs. An odd count, as in launch("myCoins"),
        // throws ArrayIndexOutOfBoundsException on saved[i + 1].
        for (int i = 0; i < saved.length; i += 2) editor.putString(saved[i], saved[i + 1]);
        editor.commit();
        // setup() runs create, start, resume and visible. The idle() that follows runs the work
        // those steps posted, such as the billing client's callbacks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs only the tasks on the paused main looper that are due at the looper's current time;
        // tasks posted with a later time stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick calls the listener at once, and the idle after it lets any posted follow-up
        // reach the screen before the test asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int option(String answer) {
        // Matches the whole text, so once answered the correct button is found only as "Yen
        // (Correct)". An unknown text fails the test.
        for (int id : OPTIONS) if (text(id).equals(answer)) return id;
        throw new AssertionError("no option " + answer);
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null both when no dialog was shown and when the latest one was dismissed, so
        // assertNull(dialog()) means nothing is showing. title() and dialogText() then fail
        // instead of reading a closed dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static void clickInDialog(int optionId, int button) {
        // An optionId of 0 presses the button with nothing picked in the dialog.
        if (optionId != 0) dialog().findViewById(optionId).performClick();
        dialog().getButton(button).performClick();
        idle();
    }

    private static boolean logged(String tag, String message) {
        // Substring match on any line logged under the tag during this test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(message)) return true;
        return false;
    }

    private static long logCount(String message) {
        // Exact matches only, unlike logged(); the ad tests use it to count interstitial loads.
        return ShadowLog.getLogsForTag("MYLOG").stream().filter(item -> item.msg.equals(message)).count();
    }

    private String saved(String key) {
        return activity.getPreferences(Context.MODE_PRIVATE).getString(key, null);
    }

    private void holdBottomTitle(int action) {
        // A bare event at time and position 0. Only its action matters, telling a press of the
        // bottom title from a release.
        activity.findViewById(R.id.textView2).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void tapQuestion(int times) {
        for (int i = 0; i < times; i++) click(R.id.textview1);
    }

    // Start
    @Test
    public void firstStartShowsQuestionOneAndGivesTheBonusAfterThreeSeconds() throws Exception {
        // appOpen "0" is the first start, the one case where the bonus is expected.
        launch("appOpen", "0");
        assertEquals("1/13. What is the curency of Japan?", text(R.id.textview1));
        HashSet<String> shown = new HashSet<>();
        for (int id : OPTIONS) shown.add(text(id));
        assertEquals(new HashSet<>(Arrays.asList("Yen", "Dollar", "Rupee", "Pounds")), shown);
        assertEquals("0", text(R.id.textView));
        assertEquals("0 COINS", text(R.id.button11));
        assertFalse(activity.findViewById(R.id.button0).isEnabled());
        assertNull(dialog());

        // Waits past the three seconds in real time; the idle after it shows the bonus dialog.
        Thread.sleep(3300);
        idle();
        assertEquals("BONUS", title());
        assertEquals("Congratulation! You got 20 coins free!", dialogText(R.id.textView3));
        assertEquals("20 COINS", text(R.id.button11));
        assertEquals("1", saved("appOpen"));
    }

    @Test
    public void aFirstStartLeftWithinThreeSecondsKeepsTheBonus() throws Exception {
        // Stopped before the bonus is due: it comes once the screen is back.
        launch("appOpen", "0");
        // Stopped before the bonus is due, and the sleep lets the due time pass while the screen
        // is away.
        controller.pause().stop();
        Thread.sleep(3300);
        idle();
        controller.start().resume();
        // idleFor also moves the looper clock forward, so tasks posted at resume with a delay of
        // up to three seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("BONUS", title());
        assertEquals("20 COINS", text(R.id.button11));

        // Closed before the bonus is due: the next start gives it.
        controller.pause().stop().destroy();
        // myCoins "0" undoes the 20 coins from the first half, because preferences persist for the
        // whole test.
        launch("appOpen", "0", "myCoins", "0");
        controller.pause().stop().destroy();
        // Built directly rather than through launch(), which would rewrite appOpen to "1". This
        // start sees whatever the destroyed run left saved.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Thread.sleep(3300);
        idle();
        assertEquals("BONUS", title());
        assertEquals("20 COINS", text(R.id.button11));
    }

    // Answer
    @Test
    public void answeringTheCorrectOptionScoresAndMarksIt() {
        launch();
        click(option("Yen"));
        assertTrue(activity.findViewById(R.id.button0).isEnabled());
        click(R.id.button0);
        assertEquals("Correct! Yen", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(R.id.textView));
        // Answering appends " (Correct)" to the right option's text.
        assertEquals("Yen (Correct)", text(option("Yen (Correct)")));
        assertEquals("Next", text(R.id.button0));
        assertEquals("1", saved("myScores"));
        // currentQuestion is zero-based: "1" after answering question 1 means question 2 is next.
        assertEquals("1", saved("currentQuestion"));
    }

    @Test
    public void answerRules() {
        launch("myCoins", "10");
        // A wrong pick scores nothing and still shows the correct option.
        click(option("Dollar"));
        // A wrong answer still gives a toast, just a different one.
        click(R.id.button0);
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.textView));
        option("Yen (Correct)");

        // The joker clears the pick; Answer with nothing picked then does nothing.
        click(R.id.button0);
        click(option("Bali"));
        click(R.id.button14);
        // Comparing counts rather than the latest text proves that Answer showed no toast at all.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.button0);
        assertEquals("Answer", text(R.id.button0));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // Next question
    @Test
    public void nextShowsTheFollowingQuestionAndARestartResumes() {
        launch("myCoins", "30");
        click(option("Yen"));
        click(R.id.button0);
        // The second press of the same button acts as Next.
        click(R.id.button0);
        assertEquals("2/13. What is the capital city of Indonesia?", text(R.id.textview1));
        assertFalse(activity.findViewById(R.id.button0).isEnabled());
        assertEquals("Answer", text(R.id.button0));
        option("Jakarta");

        controller.pause().stop().destroy();
        launch("appOpen", "2");
        assertEquals("2/13. What is the capital city of Indonesia?", text(R.id.textview1));
        // Score, question and coins all come back from what the first run saved.
        assertEquals("1", text(R.id.textView));
        assertEquals("30 COINS", text(R.id.button11));
    }

    @Test
    public void nextAfterTheLastQuestionWrapsToTheFirst() {
        // Index 12 is the last of 13 questions.
        launch("currentQuestion", "12");
        assertEquals("13/13. What is the closest planet to Earth?", text(R.id.textview1));
        click(option("Mercury"));
        click(R.id.button0);
        // Next from index 12 wraps to index 0, shown as 1/13.
        click(R.id.button0);
        assertEquals("1/13. What is the curency of Japan?", text(R.id.textview1));
    }

    // Fifty-fifty
    @Test
    public void fiftyFiftyHidesTwoWrongOptionsForTenCoins() {
        // 25 coins minus the joker's 10 gives the 15 asserted below.
        launch("myCoins", "25");
        click(R.id.button14);
        int hidden = 0;
        for (int id : OPTIONS) {
            if (activity.findViewById(id).getVisibility() == View.INVISIBLE) {
                hidden++;
                // Only wrong options may be hidden.
                assertFalse(text(id).equals("Yen"));
            }
        }
        assertEquals(2, hidden);
        assertEquals("15 COINS", text(R.id.button11));
        assertFalse(activity.findViewById(R.id.button14).isEnabled());
    }

    @Test
    public void fiftyFiftyWithTooFewCoinsOnlyAlerts() {
        // 9 is one coin short of the joker's 10.
        launch("myCoins", "9");
        click(R.id.button14);
        assertEquals("Alert", title());
        assertTrue(dialogText(R.id.textView3).startsWith("You don't have enough coins."));
        for (int id : OPTIONS) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals("9 COINS", text(R.id.button11));
    }

    // About
    @Test
    public void titleShowsAbout() {
        launch();
        click(R.id.textView9);
        assertEquals("ABOUT", title());
        assertEquals("Trivialova is developed by Lorralix\n\nCopyright 2020", dialogText(R.id.textView3));
        assertEquals("OK", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // The dialog comes back with its texts when the screen is recreated, as on a rotation.
        controller.recreate();
        idle();
        assertEquals("ABOUT", title());
        assertEquals("Trivialova is developed by Lorralix\n\nCopyright 2020", dialogText(R.id.textView3));
    }

    // Coins store
    @Test
    public void coinsStoreShowsPricesAndStartsAnUnpaidFlow() {
        launch();
        click(R.id.button11);
        assertEquals("Get Coins", title());
        assertEquals("100 coins $0.99", dialogText(R.id.radioButton5));
        assertEquals("100 coins for fifty-fifty jokers", dialogText(R.id.textView4));
        assertEquals("500 coins $3.99", dialogText(R.id.radioButton60));
        assertEquals("500 coins for fifty-fifty jokers", dialogText(R.id.textView5));
        assertEquals(activity.getString(R.string.watchVideoAd), dialogText(R.id.radioButton7));

        // Positive with nothing picked must not start a billing flow.
        clickInDialog(0, AlertDialog.BUTTON_POSITIVE);
        assertFalse(logged("BillingStandIn", "launchBillingFlow"));

        click(R.id.button11);
        clickInDialog(R.id.radioButton5, AlertDialog.BUTTON_POSITIVE);
        // BillingClient.launchBillingFlow logs the sku and posts USER_CANCELED, so no coins are
        // added.
        assertTrue(logged("BillingStandIn", "launchBillingFlow 100coins"));
        assertTrue(logged("MYLOG", "USER_CANCELED"));
        assertEquals("0 COINS", text(R.id.button11));
    }

    // Watch a video for coins
    @Test
    public void watchedVideoGivesCoinsAndBlocksTheOptionForTwentySeconds() throws Exception {
        launch();
        click(R.id.button11);
        // The video option credits 20 coins straight away, with no billing flow.
        clickInDialog(R.id.radioButton7, AlertDialog.BUTTON_POSITIVE);
        assertEquals("20 COINS", text(R.id.button11));

        click(R.id.button11);
        assertFalse(dialog().findViewById(R.id.radioButton7).isEnabled());
        clickInDialog(0, AlertDialog.BUTTON_NEGATIVE);

        // 20.5 s of real time passes the twenty-second block before the store is opened again.
        Thread.sleep(20500);
        idle();
        click(R.id.button11);
        assertTrue(dialog().findViewById(R.id.radioButton7).isEnabled());
    }

    // Premium store
    @Test
    public void premiumStoreStartsAnUnpaidFlow() {
        launch();
        click(R.id.button77);
        assertEquals("Store", title());
        assertEquals("Premium $2.49", dialogText(R.id.radioButton66));
        assertEquals("Remove all ads", dialogText(R.id.textView7));
        clickInDialog(R.id.radioButton66, AlertDialog.BUTTON_POSITIVE);
        assertTrue(logged("BillingStandIn", "launchBillingFlow premium"));
    }

    @Test
    public void premiumStoreWhenPremiumIsActive() {
        launch();
        // Set directly, because every billing flow here ends unpaid.
        activity.setPremium(true);
        click(R.id.button77);
        assertFalse(dialog().findViewById(R.id.radioButton66).isEnabled());
        assertEquals("Premium version is active", dialogText(R.id.textView7));
        // With premium active, the positive button only closes the dialog.
        assertEquals("CLOSE", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        clickInDialog(0, AlertDialog.BUTTON_POSITIVE);
        assertFalse(logged("BillingStandIn", "launchBillingFlow"));
    }

    // Billing
    @Test
    public void startRestoresAPendingPurchaseAndStopReleasesBilling() {
        // queryPurchases at start returns this PENDING purchase, and the activity answers with a
        // STORE dialog naming its sku.
        Store.owned.add(new Purchase("500coins", Purchase.PurchaseState.PENDING, "token-1"));
        launch();
        assertEquals("STORE", title());
        assertTrue(dialogText(R.id.textView3).startsWith("You have pending purchase (500coins)."));

        controller.pause().stop();
        // Called after stop released billing, so no launchBillingFlow may be logged.
        activity.purchase("100 coins");
        idle();
        assertFalse(logged("BillingStandIn", "launchBillingFlow"));
    }

    @Test
    public void ownedPurchasesAreRefusedByTheEmptyKey() {
        Store.owned.add(new Purchase("premium", Purchase.PurchaseState.PURCHASED, "token-1"));
        Store.owned.add(new Purchase("100coins", Purchase.PurchaseState.PURCHASED, "token-2"));
        launch();
        // Both purchases fail verification. Premium stays off, so the banner stays visible; no
        // coins are added; nothing is consumed, so both purchases remain.
        assertTrue(logged("MYLOG", "verifyPurchase SKU_PREMIUM = FAILED"));
        assertTrue(logged("MYLOG", "verifyPurchase IAP coins = FAILED"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("0 COINS", text(R.id.button11));
        assertEquals(2, Store.owned.size());
    }

    // Ads
    @Test
    public void bannerFollowsPremiumAndTheFifthAnswerShowsAnInterstitial() {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // Loaded once at start, and again when a shown interstitial closes.
        String load = "loadInterstitialAd() > loadInterstitialAd()";
        // One load at start, and one more when the fifth answer's interstitial closes. The count
        // is 1 for answers 1 to 4 and 2 from answer 5 on. Premium from answer 6 keeps it at 2
        // through answer 10.
        for (int answer = 1; answer <= 10; answer++) {
            if (answer == 6) activity.setPremium(true);
            // Any option will do, right or wrong. Each round is pick, Answer, Next.
            click(OPTIONS[0]);
            click(R.id.button0);
            click(R.id.button0);
            assertEquals(answer < 5 ? 1 : 2, logCount(load));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        activity.setPremium(false);
        // The banner returns only after the posted change runs.
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void anInterstitialNotLoadedAtZeroIsShownAtTheNextQuestion() {
        // Started without running the main looper, so the first interstitial is still loading.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("appOpen", "1").commit();
        // Built step by step and not idled, so the interstitial load posted during start has not
        // finished.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        for (int answer = 1; answer <= 6; answer++) {
            // Answers 1 to 5 run before the first load completes. Idling before the sixth lets it
            // complete, and the interstitial is then expected at answer 6, its close logging the
            // second load.
            if (answer == 6) idle();
            // Plain performClick without idle, unlike click(), so no posted work runs between
            // clicks.
            for (int id : new int[] {OPTIONS[0], R.id.button0, R.id.button0}) activity.findViewById(id).performClick();
        }
        idle();
        assertEquals(2, logCount("loadInterstitialAd() > loadInterstitialAd()"));
    }

    // Consume premium
    @Test
    public void sevenTapsWhileHoldingTheTitleConsumePremium() {
        Store.owned.add(new Purchase("premium", Purchase.PurchaseState.PURCHASED, "token-1"));
        launch();
        activity.setPremium(true);
        holdBottomTitle(MotionEvent.ACTION_DOWN);
        // The title is held down, with no ACTION_UP, through all seven taps.
        tapQuestion(7);
        assertEquals("PREMIUM IAP CONSUMED", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Consuming removes the premium purchase from Store.owned and turns premium off, so the
        // banner shows again.
        assertTrue(Store.owned.isEmpty());
    }

    @Test
    public void consumeGestureRules() {
        Store.owned.add(new Purchase("100coins", Purchase.PurchaseState.PURCHASED, "token-1"));
        launch();
        // Nothing premium owned: nothing is consumed.
        holdBottomTitle(MotionEvent.ACTION_DOWN);
        // With only coins owned, seven taps show no dialog.
        tapQuestion(7);
        assertNull(dialog());
        holdBottomTitle(MotionEvent.ACTION_UP);

        // Releasing the title starts the count again.
        Store.owned.add(new Purchase("premium", Purchase.PurchaseState.PURCHASED, "token-2"));
        holdBottomTitle(MotionEvent.ACTION_DOWN);
        tapQuestion(6);
        // Releasing resets the count, so six taps after the next press are still one short; the
        // seventh completes it.
        holdBottomTitle(MotionEvent.ACTION_UP);
        holdBottomTitle(MotionEvent.ACTION_DOWN);
        tapQuestion(6);
        assertNull(dialog());
        tapQuestion(1);
        assertEquals("PREMIUM IAP CONSUMED", title());
    }

    // Messages
    @Test
    public void messages() {
        launch();
        activity.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        activity.showBottomSheet("Thank you for purchasing", "100coins");
        idle();
        // The sheet comes back with both lines when the screen is recreated, as on a rotation.
        controller.recreate();
        // Refetched because recreate built a new instance, whose fragment manager now holds the
        // MyPopUp sheet.
        activity = controller.get();
        idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("MyPopUp");
        assertEquals("Thank you for purchasing", ((TextView) sheet.getView().findViewById(R.id.textView8)).getText());
        assertEquals("100coins", ((TextView) sheet.getView().findViewById(R.id.textView10)).getText());
        // A touch on the sheet's view dismisses it.
        sheet.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MyPopUp"));

        // The first argument picks the dialog: 2 shows none, 0 shows STORE naming the sku, and 1
        // shows PREMIUM IAP CONSUMED.
        activity.showDialog(2, "premium");
        idle();
        assertNull(dialog());
        activity.showDialog(0, "premium");
        idle();
        assertEquals("STORE", title());
        assertTrue(dialogText(R.id.textView3).contains("(premium)"));
        activity.showDialog(1, "premium");
        idle();
        assertEquals("PREMIUM IAP CONSUMED", title());
    }
}
