/*
 * Actions a host offers to other components: coins, messages, dialogs and premium state.
 */
package com.lorralix.trivialova;

public interface TheController {

    void addCoins(int value);
    void showToast(String msg);
    void showBottomSheet(String title, String content);
    void showDialog(int kind, String sku);
    void setPremium(boolean value);
}
