package com.lorralix.trivialova;

/**
 * These are operations a host offers for coins, messages, dialogs and premium status.
 */
public interface TheController {

    void addCoins(int value);
    void showToast(String msg);
    void showBottomSheet(String message1, String message2);
    void showDialog(int state, String purchase);
    void setPremium(boolean value);
}
