package com.elnovio.basic;

/**
 * Prices shown in the quota and balance dialogs: coins per message once the free quota is used
 * up, and per message when the balance is low.
 */
public class BasicConfig {
    public static double quotaLimit = 1;
    public static double balanceLimit = 1;
}
