/*
 * Behaves exactly as ActivityNavigation; Start launches it as the launcher activity.
 */
package com.dornemex.applock.activities;

public class SplashActivity extends ActivityNavigation {}
