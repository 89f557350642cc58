/*
 * Stand-in for the Umeng exchange SDK (com.umeng.xp): the source of recommended apps, which has
 * none here.
 */
package com.umeng.xp.controller;

public class ExchangeDataService {
}
