package com.evrono.commerce;

/**
 * Callback types shared by the dialogs (MenuView, DiscountView) and the screens that receive
 * their result.
 */
public interface myInterface {

    interface myCallback {
        void run(Object data);
    }
}
