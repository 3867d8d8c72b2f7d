/*
 * Runs a single-screen multiple-choice quiz over a fixed list of questions, keeping score, coin
 * balance, launch count and quiz position as strings in the activity's private preferences.
 * onCreate restores that state, wires the widgets and ad objects, builds the billing manager and
 * shows the first question. After that the Answer button alternates between checkAnswer and
 * nextQuestion, using its own label as the state. Coins are spent on the fifty-fifty hint and
 * earned from a first-launch bonus or a rewarded video, and every change goes through addCoins.
 * Premium status, purchases, dialogs and toasts arrive through the TheController and
 * MyDialog.MyDialogListener methods.
 */
package com.lorralix.trivialova;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TheController, whose methods (setPremium, addCoins, showDialog, showBottomSheet,
 * showToast, purchase) are overridden below, and the dialog listener interface, so the billing
 * manager and dialogs can call back into the screen.
 */
public class MainActivity extends AppCompatActivity implements TheController, MyDialog.MyDialogListener {

    private RadioGroup radioGroup;
    /**
     * radioButton1 to radioButton4 and rbQuestion1 to rbQuestion4 are looked up by the same four
     * ids, so each pair names one view: the first set gets the answer texts, the second carries
     * the click listeners and fills radioButtons.
     */
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4, rbQuestion1, rbQuestion2, rbQuestion3, rbQuestion4;
    private Button buttonFiftyFifty, btCoins;
    private Button buttonAnswer;
    private Button buttonStore;

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private AdView mAdView;

    private SharedPreferences sharedPreferences;
    private MyBillingManager myBillingManager;

    private TextView textViewQuestion, textViewBottomTitle, textViewTitle, tvScores;
    /**
     * Parts of the current question string after splitting on '#': index 0 is the number, 1 the
     * question text, 2 the correct answer and 3 to 5 the wrong ones.
     */
    private String[] newQuestion;
    /**
     * Copied from newQuestion[2] so hideTwoAnswers and markCorrectAnswer can find the right button
     * by its text, compared ignoring case.
     */
    private String correctAnswer;

    /**
     * Each entry is number#question#correct#wrong#wrong#wrong#, with the correct answer always in
     * the third field; the trailing '#' leaves an empty field that String.split drops, so each
     * split yields six parts.
     */
    private String[] questions = {
            "1#What is the curency of Japan?#Yen#Dollar#Rupee#Pounds#",
            "2#What is the capital city of Indonesia?#Jakarta#Bali#Surabaya#Medan#",
            "3#What is the currency of Italy?#Euro#Dollar#Yen#Ringgit#",
            "4#Where is Toba lake located?#Indonesia#Singapore#Myanmar#The Philippines#",
            "5#What is the capital city of Malaysia?#Kuala Lumpur#Sabah#Melaka#Terengganu#",
            "6#What is the most populous city in Africa?#Cairo#Rabat#Neiroba#Cape Town#",
            "7#What is the biggest state in the United Atates?#Alaska#Texas#Califonia#Montana#",
            "8#What is the highest mountain in the world?#Mount Everest#K2#Makalu#Manaslu#",
            "9#Who invented the light bulb?#Thomas A. Edison#Albert Einstein#Tesla#Gandi#",
            "10#Where was Thomas A. Edison born?#Milan#New York#Califonia#Miami#",
            "11#What is the highest mountain in Europe?#Mount Elbrus#Mount Tednuldi#Mount Shkara#Mount Blanc#",
            "12#What is the highest mountain in japan?#Mount Fiji#Mount Kita#Mount Hotaka#Mount Akaishi#",
            "13#What is the closest planet to Earth?#Mercury#Venus#Saturn#Uranus#"
    };

    /**
     * Shuffled in place by hideTwoAnswers, so its order is random after the first hint; the code
     * that uses it only changes visibility, background and text, so order does not matter there.
     */
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
    /**
     * Reused for every question: cleared, refilled with the four answers and shuffled before the
     * texts go onto the buttons.
     */
    List<String> answerList = new ArrayList<String>();

    /**
     * interstitalAdCountDown counts answered questions down from 5 and is not persisted, so each
     * launch starts it again at 5.
     */
    private int myScores = 0, appOpen = 0, myCoins = 0,
            interstitalAdCountDown = 5;
    /**
     * In seconds; onRewardedVideoAdClosed multiplies it by 1000, giving a 20000 ms pause before
     * the rewarded video can be offered again.
     */
    private long rewardedAdsVideoDelay = 20;
    private int currentQuestion = 0;
    /**
     * disableRewardedAdsVideo is set for the rewarded video cooldown and sent to the coins dialog
     * as its option string; premium suppresses interstitials and the banner.
     */
    private boolean premium = false, disableRewardedAdsVideo = false;
    /**
     * Counts taps on the question text while the bottom title is held; reset to 0 at start and
     * whenever the finger lifts.
     */
    private int consumePremiumIAPCountDown;
    /**
     * Written only by MyOnTouchListerner and read by the question's click listener.
     */
    private boolean textViewBottomTitleTouchedDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The values are stored as strings and parsed back here; a missing key falls back to "0",
        // so a fresh install starts with score, coins and position at 0.
        sharedPreferences = getPreferences(MODE_PRIVATE);
        appOpen = Integer.parseInt(sharedPreferences.getString("appOpen", "0"));
        myScores = Integer.parseInt(sharedPreferences.getString("myScores", "0"));
        myCoins = Integer.parseInt(sharedPreferences.getString("myCoins", "0"));
        currentQuestion = Integer.parseInt(sharedPreferences.getString("currentQuestion", "0"));
        // Counted before anything else, so appOpen is 1 only on the very first launch, which
        // triggers the bonus below. That first launch is saved only once the bonus is given, so a
        // first launch that ends sooner still gets it at the next start.
        appOpen++;
        // On later launches the new count is saved at once; on the first launch (appOpen == 1)
        // nothing is saved here.
        if (appOpen > 1) saveData("appOpen", String.valueOf(appOpen));
        consumePremiumIAPCountDown = 0;

        // Tapping the question 7 times while holding the bottom title consumes the premium purchase
        textViewQuestion = findViewById(R.id.textview1);
        textViewQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while the bottom title is held down, which the touch listener
                // tracks.
                if (textViewBottomTitleTouchedDown) {
                    consumePremiumIAPCountDown++;
                    Log.e("MYLOG", "consumePremiumIAPCountDown: " + consumePremiumIAPCountDown);
                    // Uses == 7, so the consume call fires once per hold even if tapping continues
                    // past seven.
                    if (consumePremiumIAPCountDown == 7) myBillingManager.consumeAsync("premium");
                }
            }
        });

        textViewBottomTitle = findViewById(R.id.textView2);
        // The override only defers to MyOnTouchListerner, which records press and release of the
        // bottom title.
        textViewBottomTitle.setOnTouchListener(new MyOnTouchListerner() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return super.onTouch(v, event);
            }
        });

        textViewBottomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        textViewTitle = findViewById(R.id.textView9);
        textViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyDialog(
                        "ABOUT",
                        getResources().getString(R.string.app_name) + " is developed by " +
                                getResources().getString(R.string.studio_name) + "\n\nCopyright 2020",
                        "OK",
                        "",
                        "");
            }
        });

        radioButton1 = findViewById(R.id.radioButton);
        radioButton2 = findViewById(R.id.radioButton2);
        radioButton3 = findViewById(R.id.radioButton3);
        radioButton4 = findViewById(R.id.radioButton4);
        tvScores = findViewById(R.id.textView);
        tvScores.setMovementMethod(new ScrollingMovementMethod());
        // Shows the restored score before any question is answered.
        tvScores.setText(String.valueOf(myScores));

        btCoins = findViewById(R.id.button11);
        btCoins.setMovementMethod(new ScrollingMovementMethod());
        // Adding zero only refreshes the button label with the restored balance and writes it back
        // to preferences.
        addCoins(0);

        btCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the rewarded-video cooldown is running, the option string tells the dialog
                // so, letting it change what it offers.
                openCoinsStoreDialog(
                        "Get Coins",
                        "",
                        "OK",
                        "Cancel",
                        disableRewardedAdsVideo ? "disableRewardedAdsVideo" : "");
            }
        });

        rbQuestion1 = findViewById(R.id.radioButton);
        rbQuestion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an answer is checked the label is "Next"; picking another option must not
                // change the state then, so the button is left as it is.
                if (buttonAnswer.getText().toString().equalsIgnoreCase("Next")) return;
                buttonAnswer.setEnabled(true);
            }
        });

        rbQuestion2 = findViewById(R.id.radioButton2);
        rbQuestion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonAnswer.getText().toString().equalsIgnoreCase("Next")) return;
                buttonAnswer.setEnabled(true);
            }
        });

        rbQuestion3 = findViewById(R.id.radioButton3);
        rbQuestion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonAnswer.getText().toString().equalsIgnoreCase("Next")) return;
                buttonAnswer.setEnabled(true);
            }
        });

        rbQuestion4 = findViewById(R.id.radioButton4);
        rbQuestion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonAnswer.getText().toString().equalsIgnoreCase("Next")) return;
                buttonAnswer.setEnabled(true);
            }
        });


        radioGroup = findViewById(R.id.radioGroup1);

        // Order here is only the starting order; hideTwoAnswers reshuffles the list each time it
        // runs.
        radioButtons.add(rbQuestion1);
        radioButtons.add(rbQuestion2);
        radioButtons.add(rbQuestion3);
        radioButtons.add(rbQuestion4);

        // The three ad setups run before the billing manager exists, so ads are set up even before
        // premium status is known; setPremium later hides the banner if needed.
        setupBannerAds();
        setupInterstitialAd();
        setupRewardedVideoAd();

        // Passes the activity in both arguments; the manager later calls back through setPremium,
        // addCoins, showDialog and the other overridden methods.
        myBillingManager = new MyBillingManager(this, this);

        buttonFiftyFifty = findViewById(R.id.button14);
        buttonFiftyFifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint costs 10 coins, so a balance of 0 to 9 only shows the alert and leaves
                // the question unchanged.
                if (myCoins < 10) {
                    openMyDialog(
                            "Alert",
                            "You don't have enough coins. Please get more coins by tapping on coins button on top right corner.",
                            "OK",
                            "",
                            "");
                    return;
                }

                // Clears any choice first, since the selected button may be one of the two about
                // to be hidden; checkAnswer returns early when nothing is checked.
                radioGroup.clearCheck();
                hideTwoAnswers();
                // One hint per question; nextQuestion turns the button back on.
                buttonFiftyFifty.setEnabled(false);
            }
        });

        buttonAnswer = findViewById(R.id.button0);
        buttonAnswer.setEnabled(false);
        buttonAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the state: "Answer" means a choice is waiting to be checked,
                // anything else means move on.
                if (buttonAnswer.getText().toString().equalsIgnoreCase("Answer")) checkAnswer();
                else nextQuestion();
            }
        });

        buttonStore = findViewById(R.id.button77);
        buttonStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreDialog(
                        "Store",
                        "Buy Premium?",
                        "OK",
                        "Cancel", premium ? "premium" : "");
            }
        });

        // Starts at the saved currentQuestion, so after a restart the quiz resumes at the question
        // following the last one answered.
        nextQuestion();

        // The bonus timer runs on a background thread, so the dialog and coin update are posted
        // back with runOnUiThread; the 3000 ms delay lets the first question show first.
        if (appOpen == 1) new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A destroyed screen leaves the bonus to the next start. A stopped one
                        // cannot show a dialog, so it tries again 3000 ms later.
                        if (getSupportFragmentManager().isDestroyed()) return;
                        if (getSupportFragmentManager().isStateSaved()) {
                            // Retries by posting the same Runnable on btCoins, which repeats every
                            // 3000 ms until the state is no longer saved or the screen is
                            // destroyed.
                            btCoins.postDelayed(this, 3000);
                            return;
                        }
                        openMyDialog(
                                "BONUS",
                                "Congratulation! You got 20 coins free!",
                                "OK",
                                "",
                                "");
                        addCoins(20);
                        // Saving appOpen only after the coins are added means the bonus is never
                        // recorded as given without being paid.
                        saveData("appOpen", String.valueOf(appOpen));
                    }
                });
            }
        }, 3000);
    }

    private void checkAnswer() {
        // With nothing checked the group returns -1 and findViewById gives null, so the method
        // returns early.
        RadioButton selectedRadioButton = findViewById(radioGroup.getCheckedRadioButtonId());
        if (selectedRadioButton == null) return;
        Log.e("MYLOG", "selectedRadioButton.text() " + selectedRadioButton.getText());
        // Compares against the unshuffled correct field, ignoring case; for "1#What is the curency
        // of Japan?#Yen#..." the selected button must read "Yen".
        if (selectedRadioButton.getText().toString().equalsIgnoreCase(newQuestion[2])) {
            showToast("Correct! " + selectedRadioButton.getText().toString());
            myScores++;
            tvScores.setText(String.valueOf(myScores));
        } else showToast("Wrong answer");
        // Advances whether the answer was right or wrong, and both counters are saved at once so a
        // restart does not repeat the question.
        currentQuestion++;
        interstitalAdCountDown--;

        saveData("myScores", String.valueOf(myScores));
        saveData("currentQuestion", String.valueOf(currentQuestion));
        // Done after scoring, because it appends " (Correct)" to the button text, which would then
        // no longer match newQuestion[2].
        markCorrectAnswer();
        buttonFiftyFifty.setEnabled(false);
        // Switching the label makes the next Answer button press call nextQuestion, and makes the
        // option listeners ignore new selections.
        buttonAnswer.setText("Next");
    }

    private void nextQuestion() {
        // Shown once the countdown is 0 or below. checkAnswer counts down once per answer, and
        // only onAdClosed resets it to 5, so an interstitial not yet loaded is tried again at the
        // next question.
        if (interstitalAdCountDown <= 0 && !premium) showInterstitialAd();
        // Wraps after the last entry: with 13 questions, an index of 13 goes back to 0.
        if (currentQuestion > questions.length - 1) currentQuestion = 0;
        //generate new question

        newQuestion = questions[currentQuestion].split("#");
        correctAnswer = newQuestion[2];
        // Builds "number/total. question", for example "1/13. What is the curency of Japan?".
        textViewQuestion.setText(newQuestion[0] + "/" + questions.length + ". " + newQuestion[1]);

        answerList.clear();
        // Takes split indices 2 through 5, the four answers including the correct one.
        for (int i = 0; i < 4; i++) {
            answerList.add(newQuestion[i + 2]);
        }
        // Shuffled so the correct answer is not always on the first button.
        Collections.shuffle(answerList);

        radioButton1.setText(answerList.get(0));
        radioButton2.setText(answerList.get(1));
        radioButton3.setText(answerList.get(2));
        radioButton4.setText(answerList.get(3));

        // Resets the view for a new question: no choice, Answer disabled until an option is
        // tapped, hint available, and all four options visible.
        radioGroup.clearCheck();
        buttonAnswer.setEnabled(false);
        buttonFiftyFifty.setEnabled(true);
        buttonAnswer.setText("Answer");
        showAllRadioButtons();
    }

    private void hideTwoAnswers() {
        // Shuffling first means the two hidden wrong answers are picked at random, not always the
        // first two in layout order.
        Collections.shuffle(radioButtons);

        int count = 0;

        for (int i = 0; i < radioButtons.size(); i++) {
            // Skips the button whose text matches correctAnswer, so the correct option and one
            // random wrong one stay visible.
            if (!radioButtons.get(i).getText().toString().equalsIgnoreCase(correctAnswer)) {
                radioButtons.get(i).setVisibility(View.INVISIBLE);
                count++;
                // Stops after two, since each question has three wrong answers and one must stay.
                if (count >= 2) break;
            }
        }
        // The caller has already checked for at least 10 coins, and addCoins clamps at 0 in any
        // case.
        addCoins(-10);
    }

    private void saveData(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is on disk before the
        // method returns.
        editor.commit();
    }

    private void showAllRadioButtons() {
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setVisibility(View.VISIBLE);
            // Clears the highlight markCorrectAnswer applied to the previous question.
            radioButtons.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void markCorrectAnswer() {
        for (int i = 0; i < radioButtons.size(); i++) {
            if (radioButtons.get(i).getText().toString().equalsIgnoreCase(correctAnswer)) {
                // The suffix is temporary; nextQuestion overwrites all four texts.
                radioButtons.get(i).setText(radioButtons.get(i).getText().toString() + " (Correct)");
                // An opaque colour literal (alpha byte ff) that showAllRadioButtons resets to
                // transparent.
                radioButtons.get(i).setBackgroundColor(0xffebfaff);
            }
        }
    }

    private void openBottomSheet(String title, String content) {
        MyPopUp myPopUp = new MyPopUp(title, content);
        myPopUp.show(getSupportFragmentManager(), "MyPopUp");
    }

    private void openCoinsStoreDialog(String title, String messageText, String positiveText, String negativeText, String option) {
        // The five open methods differ only in the fragment tag passed to show, which lets each
        // dialog kind be told apart in the fragment manager.
        MyDialog dialog = new MyDialog(title, messageText, positiveText, negativeText, option);
        dialog.show(getSupportFragmentManager(), "coinsStoreDialog");
    }

    private void openMyDialog(String title, String messageText, String positiveText, String negativeText, String option) {
        MyDialog dialog = new MyDialog(title, messageText, positiveText, negativeText, option);
        dialog.show(getSupportFragmentManager(), "MyDialog");
    }

    private void openStoreDialog(String title, String messageText, String positiveText, String negativeText, String option) {
        MyDialog dialog = new MyDialog(title, messageText, positiveText, negativeText, option);
        dialog.show(getSupportFragmentManager(), "StoreDialog");
    }

    private void openPendingTransactionDialog(String title, String messageText, String positiveText, String negativeText, String option) {
        MyDialog dialog = new MyDialog(title, messageText, positiveText, negativeText, option);
        dialog.show(getSupportFragmentManager(), "PendingTransactionDialog");
    }

    public void setupBannerAds() {
        Log.e("MYLOG", "setupBannerAds");
        showToast("setupBannerAds");
        // The completion callback is empty, and the ad loads below go ahead without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.adbanner_id));

        // The layout's AdView is the one that loads and shows ads; the AdView built just above is
        // never attached to the layout.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    public void setupInterstitialAd() {
        Log.e("MYLOG", "setupInterstitialAd() > setupInterstitialAd");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adinterstitial_id));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial is shown once per load, so a new one is requested as soon as the
                // current one closes.
                loadInterstitialAd();

                // Resetting the countdown only on close means five more answers must pass before
                // the next interstitial.
                interstitalAdCountDown = 5;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("MYLOG", "setupInterstitialAd() > Interstitial onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures are only logged, with the numeric code and a label for codes 0 to 3.
                if (errorCode == 1)
                    Log.e("MYLOG", "setupInterstitialAd() > InterstitialAd onAdFailedToLoad, Code = " + errorCode + "(ERROR_CODE_INVALID_REQUEST");
                else if (errorCode == 0)
                    Log.e("MYLOG", "setupInterstitialAd() > InterstitialAd onAdFailedToLoad, Code = " + errorCode + "(ERROR_CODE_INVALID_REQUEST");
                else if (errorCode == 2)
                    Log.e("MYLOG", "setupInterstitialAd() > InterstitialAd onAdFailedToLoad, Code = " + errorCode + "(ERROR_CODE_NETWORK_ERROR");
                else if (errorCode == 3)
                    Log.e("MYLOG", "setupInterstitialAd() > InterstitialAd onAdFailedToLoad, Code = " + errorCode + "(ERROR_CODE_NO_FILL");
                else
                    Log.e("MYLOG", "setupInterstitialAd() > InterstitialAd onAdFailedToLoad, Code = " + errorCode);
                super.onAdFailedToLoad(errorCode);
            }
        });

        // Loads straight away so an ad is ready by the time the countdown reaches 0.
        loadInterstitialAd();
    }

    private void showInterstitialAd() {
        interstitialAd.show();
    }

    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());

        Log.e("MYLOG", "loadInterstitialAd() > loadInterstitialAd()");
    }

    public void setupRewardedVideoAd() {
        // The SDK hands back a shared rewarded-video instance bound to this activity, and the
        // listener below is set on that instance.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e("MYLOG", "setupRewardedVideoAd() > setupRewardedVideoAd()");
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Requests the next video as soon as this one closes.
                loadRewardedVideoAd();
                // Block the rewarded video option for a while after an ad was watched
                disableRewardedAdsVideo = true;
                // TimerTask runs on a timer thread, so the flag is reset through runOnUiThread, on
                // the same thread that reads it in the coins button listener.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disableRewardedAdsVideo = false;
                                Log.e("MYLOG", "setupRewardedVideoAd() > onRewardedVideoAdClosed() > disableRewardedAdsVideo -----= " + disableRewardedAdsVideo);
                            }
                        });
                    }
                }, rewardedAdsVideoDelay * 1000);


            }

            @Override
            public void onRewarded(RewardItem reward) {
                Log.e("MYLOG", "setupRewardedVideoAd() > onRewarded()");
                // Grants 20 coins per reward, through addCoins so the label and saved value stay
                // in step.
                addCoins(20);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.e("MYLOG", "setupRewardedVideoAd() > onRewardedVideoAdFailedToLoad()");

                if (i == 1)
                    Log.e("MYLOG", "setupRewardedVideoAd() > onRewardedVideoAdFailedToLoad() > RewardedVideoAd Failed, Code = " + i + "(ERROR_CODE_INVALID_REQUEST");
                else if (i == 0)
                    Log.e("MYLOG", "setupRewardedVideoAd() > onRewardedVideoAdFailedToLoad() > RewardedVideoAd Failed, Code = " + i + "(ERROR_CODE_INVALID_REQUEST");
                else if (i == 2)
                    Log.e("MYLOG", "setupRewardedVideoAd() > onRewardedVideoAdFailedToLoad() > RewardedVideoAd Failed, Code = " + i + "(ERROR_CODE_NETWORK_ERROR");
                else if (i == 3)
                    Log.e("MYLOG", "setupRewardedVideoAd() > onRewardedVideoAdFailedToLoad() > RewardedVideoAd Failed, Code = " + i + "(ERROR_CODE_NO_FILL");
                else
                    Log.e("MYLOG", "setupRewardedVideoAd() > onRewardedVideoAdFailedToLoad() > RewardedVideoAd Failed, Code = " + i);
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });

        loadRewardedVideoAd();
    }

    public void showBannerAd() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so these
        // methods can be called from the billing callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideBannerAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("MYLOG", "hideBannerAd() > hideBannerAd");
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    public void showRewardedAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.show();
            }
        });
    }

    public void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(getResources().getString(R.string.adrewardedvideo_id), new AdRequest.Builder().build());
    }

    @Override
    public void setPremium(boolean premium) {
        this.premium = premium;
        // Premium hides the banner; nextQuestion also skips interstitials while premium is true.
        if (premium) hideBannerAd();
        else showBannerAd();
    }

    @Override
    public void addCoins(int coins) {
        myCoins += coins;
        // The balance never goes below 0: with 5 coins, addCoins(-10) gives -5, which becomes 0.
        if (myCoins <= 0) myCoins = 0;
        btCoins.setText(String.valueOf(myCoins) + " COINS");
        // Every change is saved at once, so the balance survives a restart even when the caller
        // saves nothing.
        saveData("myCoins", String.valueOf(myCoins));
    }

    @Override
    public void showDialog(int kind, String sku) {
        // PENDING_DIALOG reports a pending purchase named by sku, and PREMIUM_IAP_CONSUMED_DIALOG
        // a consumed premium purchase. Other kinds show nothing.
        if (kind == MyBillingManager.ResponseCode.PENDING_DIALOG) openMyDialog(
                "STORE",
                "You have pending purchase (" + sku + ").\n\nWe will notify you when purchasing is completed",
                "OK",
                "",
                "");
        else if (kind == MyBillingManager.ResponseCode.PREMIUM_IAP_CONSUMED_DIALOG) openMyDialog(
                "PREMIUM IAP CONSUMED",
                "Your Premium IAP has been consumed",
                "OK",
                "",
                "");
    }

    @Override
    public void showBottomSheet(String title, String content) {
        openBottomSheet(title, content);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        myBillingManager.destroy();
    }

    @Override
    public void purchase(String sku) {
        Log.e("MYLOG", "purchase() > sku: " + sku);
        // Matched by substring in this order, so a string holding "100 coins" goes to the 100-coin
        // product even if it also mentions premium; only the video option needs an exact match
        // with the watchVideoAd string.
        if (sku.contains("100 coins")) {
            myBillingManager.purchase("100coins", "inapp");
        } else if (sku.contains("500 coins")) {
            myBillingManager.purchase("500coins", "inapp");
        } else if (sku.contains("premium")) {
            myBillingManager.purchase("premium", "inapp");
        } else if (sku.equals(getString(R.string.watchVideoAd))) {
            showRewardedAd();
        }
    }

    /**
     * An inner class, so it updates the activity's fields directly.
     */
    class MyOnTouchListerner implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    textViewBottomTitleTouchedDown = true;
                    Log.e("MYLOG", "MyOnTouchListerner() > textViewBottomTitleTouchedDown: " + textViewBottomTitleTouchedDown);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    textViewBottomTitleTouchedDown = false;
                    // Lifting the finger also zeroes the tap count, so the seven taps must all
                    // come within one hold.
                    consumePremiumIAPCountDown = 0;
                    Log.e("MYLOG", "MyOnTouchListerner() > textViewBottomTitleTouchedDown: " + textViewBottomTitleTouchedDown);
                    break;
                }
            }

            // Returning false leaves the event unconsumed, so the view's normal handling and its
            // click listener still run.
            return false;
        }
    }
}
