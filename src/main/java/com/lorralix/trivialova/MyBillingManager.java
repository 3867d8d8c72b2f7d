/*
 * Wraps a Google Play BillingClient for three one-time products: a premium unlock and two coin
 * packs. Construction connects to the billing service, then loads prices and descriptions into
 * static fields and scans owned purchases. Every later service call goes through
 * executeServiceRequest, which reconnects first when the connection flag is false. Purchases
 * arrive through onPurchasesUpdated or queryPurchases. Premium purchases are acknowledged and
 * checked with verifyPurchase before the controller's premium state is set. Coin purchases are
 * checked and then consumed, so coins are credited and the pack can be bought again.
 */
package com.lorralix.trivialova;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives purchase results from the billing client because the constructor registers this
 * instance as the client's listener.
 */
@SuppressWarnings("ALL")
public class MyBillingManager implements PurchasesUpdatedListener {
    /**
     * Filled only by a successful SKU details response; purchase() refuses to start a flow while
     * it is null.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Product IDs sent in the SKU details query, added by the constructor in the order premium,
     * 100 coins, 500 coins.
     */
    private List skuList = new ArrayList();
    public static final String SKU_premium = "premium";
    public static final String SKU_100Coins = "100coins";
    public static final String SKU_500Coins = "500coins";
    /**
     * Product type passed to each queryPurchases call, so only one-time products are listed.
     */
    public static final String INAPP = "inapp";
    /**
     * Static price and description fields are shared by all instances. They hold these defaults
     * until querySkuDetailsAsync succeeds, then take the store's values.
     */
    public static String premiumPrice = "";
    public static String premiumDescription = " Remove all ads";
    public static String coins100Price = "0";
    public static String coins100Description = "coins100Description";
    public static String coins500Price = "0";
    public static String coins500Description = "coins500Description";
    /**
     * Set true on successful setup and false on disconnect; executeServiceRequest reads it to
     * decide whether to reconnect before running a request.
     */
    private boolean mIsServiceConnected = false;
    private BillingClient mBillingClient;
    private final Activity mActivity;
    /**
     * Base64 X.509 public key that acknowledgePurchase passes to verifyPurchase.
     */
    private final String BASE_64_ENCODED_PUBLIC_KEY = "";
    /**
     * KeyFactory algorithm used to parse the decoded key; the next field is the signature scheme
     * checked in verify.
     */
    private String KEY_FACTORY_ALGORITHM = "RSA";
    private String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Cached premium state returned by isPremium; set by processPurchasePremium and cleared after
     * a premium purchase is consumed.
     */
    private boolean premium = false;
    /**
     * Copied from the purchase's acknowledged flag inside the acknowledgement callback.
     */
    private boolean premiumAcknowledged = false;
    private TheController theController;
    /**
     * Written by consumeAsync and kept between calls; a non-empty token decides whether a consume
     * request is sent.
     */
    private String purchaseToken = "";
    private String developerPayload = "";

    /**
     * IntDef lets lint check that callers pass one of these dialog codes where the annotation is
     * applied.
     */
    @IntDef({
            ResponseCode.PENDING_DIALOG,
            ResponseCode.PREMIUM_IAP_CONSUMED_DIALOG,
    })

    public @interface ResponseCode {
        // Passed to showDialog whenever a purchase is reported in the PENDING state.
        int PENDING_DIALOG = 0;
        // Passed to showDialog after a premium purchase has been consumed.
        int PREMIUM_IAP_CONSUMED_DIALOG = 1;
    }

    /**
     * The controller is stored before connecting, because the queries started below call back into
     * it.
     */
    public MyBillingManager(Activity activity, TheController theController) {
        this.mActivity = activity;
        this.theController = theController;
        skuList.add(SKU_premium);
        skuList.add(SKU_100Coins);
        skuList.add(SKU_500Coins);

        // setListener routes purchase results to onPurchasesUpdated; enablePendingPurchases lets
        // the client report PENDING purchases, which get the pending dialog.
        mBillingClient = BillingClient
               .newBuilder(activity)
               .setListener(this)
               .enablePendingPurchases()
               .build();

        // Price loading and the owned-purchase scan both wait until setup reports OK. If setup
        // fails, neither runs and purchase() keeps refusing because the SKU list stays null.
        startServiceConnection(
               new Runnable() {
                   @Override
                   public void run() {
                       querySkuDetailsAsync();
                       queryPurchases();
                   }
               });
    }

    /**
     * Starts a connection and runs the given task once setup succeeds; a null task just connects.
     * On failure the task is dropped and only the response code is logged.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK code marks the client connected; any other code leaves the flag
                // unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    Log.e("MYLOG", "startServiceConnection() > Billing Successfully Setup");
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    Log.e("MYLOG", "startServiceConnection() > Billing Setup FAILED, code: " + billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest open a new connection
                // before its request.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request immediately when connected, otherwise passes it as the success task of a
     * new connection. A request made while disconnected therefore runs only if reconnection
     * succeeds.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Called by the billing client after a purchase flow. With OK and a non-null list, each
     * purchase goes to handlePurchase; the other listed codes are only logged, and codes not
     * listed are ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.e("MYLOG", "onPurchasesUpdated() > onPurchasesUpdated");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e("MYLOG", "onPurchasesUpdated() > USER_CANCELED (code: " + billingResult.getResponseCode() +")");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e("MYLOG", "onPurchasesUpdated() > ITEM_ALREADY_OWNED (code: " + billingResult.getResponseCode() +")");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            Log.e("MYLOG", "onPurchasesUpdated() > ERROR (code: " + billingResult.getResponseCode() +")");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.e("MYLOG", "onPurchasesUpdated() > SERVICE_DISCONNECTED (code: " + billingResult.getResponseCode() +")");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            Log.e("MYLOG", "onPurchasesUpdated() > ITEM_UNAVAILABLE (code: " + billingResult.getResponseCode() +")");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.e("MYLOG", "onPurchasesUpdated() > BILLING_UNAVAILABLE (code: " + billingResult.getResponseCode() +")");
        }
    }

    /**
     * Dispatches one purchase by product ID (exact match) and state. Premium purchases are
     * acknowledged, coin purchases are left to queryPurchases to verify and consume, and any
     * pending purchase shows the pending dialog with its product ID. A state other than PURCHASED
     * or PENDING matches no branch.
     */
    private void handlePurchase(Purchase purchase) {
        Log.e("MYLOG", "handlePurchase()");
        // Premium
        if (purchase.getSku().equals(SKU_premium) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledgement finishes in its own callback; the rescan right after routes this
            // premium purchase through processPurchasePremium.
            acknowledgePurchase(purchase);
            queryPurchases();
        } else if (purchase.getSku().equals(SKU_premium) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("MYLOG", "handlePurchase() > PurchaseState.PENDING SKU_premium: " + purchase.getPurchaseState());
            // The product ID is passed so the dialog can name the item that is waiting.
            theController.showDialog(ResponseCode.PENDING_DIALOG, purchase.getSku());
        }
        // Coins
        if (purchase.getSku().equals(SKU_100Coins) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.e("MYLOG", "handlePurchase() > SKU_100Coins PurchaseState.PURCHASED: " + purchase.getPurchaseState());
            // No coins are added here; the rescan sends the purchase to processPurchaseCoins, and
            // coins are credited only after consumption succeeds.
            queryPurchases();
        } else if (purchase.getSku().equals(SKU_100Coins) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("MYLOG", "handlePurchase() > PurchaseState.PENDING SKU_100Coins: " + purchase.getPurchaseState());
            theController.showDialog(ResponseCode.PENDING_DIALOG, purchase.getSku());
        }

        if (purchase.getSku().equals(SKU_500Coins) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Same path as the 100-coin pack; the amount credited is chosen later in the consume
            // callback.
            queryPurchases();
        } else if (purchase.getSku().equals(SKU_500Coins) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("MYLOG", "handlePurchase() > PurchaseState.PENDING SKU_500Coins: " + purchase.getPurchaseState());
            theController.showDialog(ResponseCode.PENDING_DIALOG, purchase.getSku());
        }
    }

    /**
     * Sends an acknowledgement for the purchase token. On OK it rescans owned one-time products,
     * and for each premium purchase that is PURCHASED and passes verifyPurchase, it records the
     * acknowledged flag, adds 100 coins and shows a thank-you bottom sheet with the acknowledged
     * purchase's product ID.
     */
    private void acknowledgePurchase(Purchase purchase) {
        Log.e("MYLOG", "acknowledgePurchase()");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
              AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Synchronous lookup of the client's owned purchases, run inside the
                    // acknowledgement callback.
                    Purchase.PurchasesResult queryAlreadyPurchasesResult = mBillingClient.queryPurchases(INAPP);
                    List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
                    for (int i = 0 ; i < alreadyPurchases.size(); i++) {
                        // Product ID compared ignoring case here, while handlePurchase uses exact
                        // equals.
                        if (alreadyPurchases.get(i).getSku().equalsIgnoreCase(SKU_premium) &&
                                alreadyPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, alreadyPurchases.get(i).getOriginalJson(), alreadyPurchases.get(i).getSignature())) {
                            // ACKNOWLEDGED
                            premiumAcknowledged = alreadyPurchases.get(i).isAcknowledged();
                            // Runs once per matching owned premium purchase, so two matches would
                            // add 100 coins twice.
                            theController.addCoins(100);
                            theController.showBottomSheet("acknowledgePurchase() > Thank you for purchasing", purchase.getSku());
                        }
                    }
                }
            }
        });

    }

    /**
     * Launches the store purchase screen for the product whose ID matches skuID ignoring case. It
     * needs querySkuDetailsAsync to have succeeded first; the outcome arrives later in
     * onPurchasesUpdated.
     */
    public void purchase(String skuID, String sub) {
        // Before SKU details arrive, the user sees a toast and no flow starts.
        if (mSkuDetailsList == null) {
            theController.showToast("mSkuDetailsList == null");
            Log.e("MYLOG","purchase() > mSkuDetailsList == null");
            return;
        }
        if (mBillingClient == null) {
            Log.e("MYLOG","purchase() > mBillingClient == null");
            return;
        }
        if (mActivity == null) {
            Log.e("MYLOG","purchase() > mActivity == null");
            return;
        }
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        SkuDetails iapToBuy = null;
        // The first matching entry wins; an ID absent from the loaded details leaves iapToBuy null
        // and is only logged.
        for (SkuDetails skuDetails : mSkuDetailsList) {
            if (skuDetails.getSku().equalsIgnoreCase(skuID)) {
                iapToBuy = skuDetails;
                break;
            }
        }
        if (iapToBuy != null) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final SkuDetails finalIapToBuy = iapToBuy;
            executeServiceRequest(new Runnable() {
                public void run() {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                          .setSkuDetails(finalIapToBuy)
                          .build();
                    // Nothing is returned; the result of this flow is delivered to
                    // onPurchasesUpdated.
                    mBillingClient.launchBillingFlow(mActivity, flowParams);
                }
            });
        } else {
            Log.e("MYLOG","purchase() >iapToBuy == null");
        }
    }

    /**
     * Asks the store for details of the three product IDs as one-time products. On OK with a list,
     * it keeps the list for purchase() and copies each known product's price and description into
     * the static fields. A failed or null response leaves earlier values in place.
     */
    public void querySkuDetailsAsync() {
        Log.e("MYLOG", "-- querySkuDetailsAsync --");
        executeServiceRequest(
              new Runnable() {
                  @Override
                  public void run() {
                      SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                      params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                      mBillingClient.querySkuDetailsAsync(
                            params.build(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                 @Nullable List<SkuDetails> skuDetailsList) {
                                    //  process the result
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                          skuDetailsList != null) {
                                        // Replaced as a whole on each successful response, so
                                        // purchase() always searches the latest list.
                                        mSkuDetailsList = skuDetailsList;
                                        for (SkuDetails skuDetails: skuDetailsList) {
                                            // Matched ignoring case; an entry with any other ID
                                            // stays in the list but updates no field.
                                            if (skuDetails.getSku().equalsIgnoreCase(SKU_premium)) {
                                                premiumPrice = skuDetails.getPrice();
                                                premiumDescription = skuDetails.getDescription();
                                                Log.e("MYLOG", "querySkuDetailsAsync() > premiumPrice: " + premiumPrice);
                                                Log.e("MYLOG", "querySkuDetailsAsync() > premiumDescription: " + premiumDescription);
                                            } else if (skuDetails.getSku().equalsIgnoreCase(SKU_100Coins)) {
                                                coins100Price = skuDetails.getPrice();
                                                coins100Description = skuDetails.getDescription();
                                                Log.e("MYLOG", "querySkuDetailsAsync() > coins100Price: " + coins100Price);
                                                Log.e("MYLOG", "querySkuDetailsAsync() > coins100Description: " + coins100Description);
                                            } else if (skuDetails.getSku().equalsIgnoreCase(SKU_500Coins)) {
                                                coins500Price = skuDetails.getPrice();
                                                coins500Description = skuDetails.getDescription();
                                                Log.e("MYLOG", "querySkuDetailsAsync() > coins500Price: " + coins500Price);
                                                Log.e("MYLOG", "querySkuDetailsAsync() > coins500Description: " + coins500Description);
                                            }
                                        }
                                    }
                                }
                            }
                      );
                  }
              }
        );
    }

    /**
     * Rescans all owned one-time products. For each of the three IDs, PENDING shows the pending
     * dialog and PURCHASED goes to processPurchaseCoins or processPurchasePremium; other IDs and
     * states are skipped. Runs at startup and after each purchased update in handlePurchase.
     */
    public void queryPurchases() {
        Log.e("MYLOG", "queryPurchases()");
        executeServiceRequest(() -> {
            // Reads the client's owned purchases synchronously, so the loop runs on whichever
            // thread runs this task.
            Purchase.PurchasesResult alreadyPurchasesResult = mBillingClient.queryPurchases(INAPP);
            if (alreadyPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && alreadyPurchasesResult != null) {
                List<Purchase> alreadyPurchases = alreadyPurchasesResult.getPurchasesList();
                for (int i =0; i<alreadyPurchases.size(); i++)   {
                    // Each owned purchase is handled separately, so two pending items show the
                    // pending dialog twice.
                    if (alreadyPurchases.get(i).getSku().equalsIgnoreCase(SKU_100Coins)) {
                        if (alreadyPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            Log.e("MYLOG", "queryPurchases() > SKU_100Coins PurchaseState.PENDING, OriginalJson: " + alreadyPurchases.get(i).getOriginalJson());
                            theController.showDialog(ResponseCode.PENDING_DIALOG, alreadyPurchases.get(i).getSku());
                        } else if (alreadyPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.e("MYLOG", "queryPurchases() > SKU_100Coins PurchaseState.PURCHASED, OriginalJson: " + alreadyPurchases.get(i).getOriginalJson());
                            processPurchaseCoins(alreadyPurchases.get(i));
                        }
                    }  else if (alreadyPurchases.get(i).getSku().equalsIgnoreCase(SKU_500Coins)) {
                        if (alreadyPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            Log.e("MYLOG", "queryPurchases() > SKU_500Coins PurchaseState.PENDING, OriginalJson: " + alreadyPurchases.get(i).getOriginalJson());
                            theController.showDialog(ResponseCode.PENDING_DIALOG, alreadyPurchases.get(i).getSku());
                        } else if (alreadyPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.e("MYLOG", "queryPurchases() > SKU_500Coins PurchaseState.PURCHASED, OriginalJson: " + alreadyPurchases.get(i).getOriginalJson());
                            processPurchaseCoins(alreadyPurchases.get(i));
                        }
                    // Premium User
                    } else if (alreadyPurchases.get(i).getSku().equalsIgnoreCase(SKU_premium)) {
                        if (alreadyPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            Log.e("MYLOG", "queryPurchases() > SKU_premium PurchaseState.PENDING, OriginalJson: " + alreadyPurchases.get(i).getOriginalJson());
                            theController.showDialog(ResponseCode.PENDING_DIALOG, alreadyPurchases.get(i).getSku());
                        } else if (alreadyPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.e("MYLOG", "queryPurchases() > SKU_premium PurchaseState.PURCHASED, OriginalJson: " + alreadyPurchases.get(i).getOriginalJson());
                            // Premium is not consumed on this path; it stays owned and is
                            // re-evaluated on every rescan.
                            processPurchasePremium(alreadyPurchases.get(i));
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests acknowledgement for an unacknowledged purchased premium item, then sets the premium
     * flag here and in the controller from the signature check: true on success, false otherwise.
     */
    private void processPurchasePremium(Purchase purchase) {
        Log.e("MYLOG", "*processPurchasePremium() > > >");
        // Acknowledgement is asynchronous, so the check below runs without waiting for it.
        if (!purchase.isAcknowledged() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.e("MYLOG", "*processPurchasePremium() > acknowledging pending acknowledgemnt of SKU_PREMIUM");
            acknowledgePurchase(purchase);
        }
        // The premium flag depends only on verifyPurchase; the acknowledgement above does not
        // change it.
        if (verifyPurchase("", purchase.getOriginalJson(), purchase.getSignature())) {
                Log.e("MYLOG", "processPurchasePremium() > verifyPurchase SKU_PREMIUM = OK");
            Log.e("MYLOG", "processPurchasePremium() > You are using premium");
            premium = true;
            theController.setPremium(true);
        } else {
            Log.e("MYLOG", "processPurchasePremium() > verifyPurchase SKU_PREMIUM = FAILED");
            Log.e("MYLOG", "processPurchasePremium() > You are NOT using premium");
            premium = false;
            theController.setPremium(false);
        }
    }

    /**
     * Consumes a coin pack only after its signature check. A failed check leaves the purchase
     * owned and unconsumed, so it reaches this method again on the next queryPurchases.
     */
    private void processPurchaseCoins(Purchase purchase) {
        if (verifyPurchase("", purchase.getOriginalJson(), purchase.getSignature())) {
            Log.e("MYLOG", "processPurchaseCoins > consumeAsync verifyPurchase IAP coins = OK");
            consumeAsync(purchase.getSku());
        }  else {
            Log.e("MYLOG", "processPurchaseCoins > verifyPurchase IAP coins = FAILED");
        }
    }

    /**
     * Finds the owned purchase for the given ID and consumes it by token. On OK the callback adds
     * 100 or 500 coins for a coin pack, or clears premium and shows the consumed dialog for the
     * premium ID. Coins are added only after the store confirms consumption, so a failed consume
     * adds nothing.
     */
    public void consumeAsync(String sku) {
        Purchase.PurchasesResult alreadyPurchasesResult = mBillingClient.queryPurchases(INAPP);
        List<Purchase> alreadyPurchases = alreadyPurchasesResult.getPurchasesList();
        for (Purchase purchase: alreadyPurchases) {
            // When several owned purchases share the ID, the last one in the list supplies the
            // token and payload.
            if (purchase.getSku().equalsIgnoreCase(sku)) {
                purchaseToken = purchase.getPurchaseToken();
                developerPayload = purchase.getDeveloperPayload();
            }
        }
        //  Consume the purchase async
        if (!purchaseToken.equalsIgnoreCase("")) {
            // Copied into a final local so the queued request uses this call's token even if the
            // field changes before it runs.
            final String finalPurchaseToken = purchaseToken;
            Log.e("MYLOG", "consumeAsync() sku: " + sku);
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                          .setPurchaseToken(finalPurchaseToken)
                          .build();

                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                            // Non-OK consume results are ignored: no coins, no dialog and no log.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.e("MYLOG", "consumeAsync() > consumeAsync | code: " + billingResult.getResponseCode());
                                // The sku parameter, not the callback's token string, chooses the
                                // reward, so the ID given to consumeAsync must match the consumed
                                // purchase.
                                if (sku.equalsIgnoreCase(SKU_premium)) {
                                    Log.e("MYLOG", "consumeAsync() > Premium Consume");
                                    Log.e("MYLOG", "consumeAsync() > You are no longer using Premium Trivialova");
                                    premium = false;
                                    theController.setPremium(false);
                                    theController.showDialog(ResponseCode.PREMIUM_IAP_CONSUMED_DIALOG, sku);
                                } else if (sku.equalsIgnoreCase(SKU_100Coins)) {
                                    Log.e("MYLOG", "consumeAsync()> Consume SKU_100Coins so that user can buy it again");
                                    // Consuming lets the same coin pack be bought again, and the
                                    // credit matches the pack size.
                                    theController.addCoins(100);
                                    theController.showBottomSheet("Thank you for purchasing", sku);
                                } else if (sku.equalsIgnoreCase(SKU_500Coins)) {
                                    Log.e("MYLOG", "consumeAsync()> Consume SKU_500Coins so that user can buy it again");
                                    theController.addCoins(500);
                                    theController.showBottomSheet("Thank you for purchasing", sku);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // No IAP to consume
            Log.e("MYLOG", "consumeAsync() > No IAP were CONSUMED");

        }
    }

    /**
     * Returns true only when all three strings are non-empty, the key parses and the signature
     * verifies; every failure is logged and yields false.
     */
    private boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            Log.e("MYLOG", "verifyPurchase() > Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = null;
        try {
            // If the key cannot be built, key stays null and verify is still called with it.
            key = generatePublicKey(base64PublicKey);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            Log.e("MYLOG", "verifyPverifyPurchase() > e: InvalidKeySpecException");
            e.printStackTrace();
        }
        try {
            // verify rethrows only NoSuchAlgorithmException; it is caught here and the method
            // falls through to false.
            return verify(key, signedData, signature);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes the Base64 signature and checks it against the signed JSON with the configured RSA
     * scheme. Returns false on malformed Base64, a mismatch, an invalid key or a signature error,
     * and rethrows NoSuchAlgorithmException.
     */
    private boolean verify(PublicKey publicKey, String signedData, String signature) throws NoSuchAlgorithmException {
        byte[] signatureBytes;
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, which
            // becomes a false result here.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("MYLOG", "verifyPurchase() > Base64 decoding failed.");
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android, to rebuild
            // the bytes that were signed.
            signatureAlgorithm.update(signedData.getBytes());
            // A mismatch is an ordinary false result, not an exception.
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.e("MYLOG", "verifyPurchase() > Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MYLOG", "verifyPurchase() > e NoSuchAlgorithmException.");
            throw e;
        } catch (InvalidKeyException e) {
            Log.e("MYLOG", "verifyPurchase() > Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("MYLOG", "verifyPurchase() > Signature exception.");
        }
        return false;
    }

    /**
     * Decodes the Base64 key and parses it as an X.509 SubjectPublicKeyInfo key with the RSA
     * KeyFactory; both checked exceptions are logged and rethrown to verifyPurchase.
     */
    private PublicKey generatePublicKey(String encodedPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            Log.e("MYLOG", "generatePublicKey() > NoSuchAlgorithmException");
            throw e;
        } catch (InvalidKeySpecException e) {
            Log.e("MYLOG", "generatePublicKey() > InvalidKeySpecException");
            throw e;
        }
    }

    /**
     * Reports the cached flag, which stays false until processPurchasePremium sets it true.
     */
    public boolean isPremium() {
        return premium;
    }

    /**
     * Both getters return the static fields, so they give the defaults until a SKU details
     * response arrives.
     */
    public String getPremiumPrice() {
        return premiumPrice;
    }

    public String getPremiumDescription() {
        return premiumDescription;
    }

    /**
     * Ends the connection only when the client reports ready, then drops it; purchase() returns
     * early once the client is null. A client that is not ready is kept.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
