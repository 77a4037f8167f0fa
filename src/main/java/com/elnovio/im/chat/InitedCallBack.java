/*
 * Callback contract with one method for failed and one for succeeded initialization.
 */
package com.elnovio.im.chat;

public interface InitedCallBack {
    void onInitedFailed();

    void onInitedSucceed();
}
