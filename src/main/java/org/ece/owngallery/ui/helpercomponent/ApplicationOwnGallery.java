package org.ece.owngallery.ui.helpercomponent;

import com.telriro.premiumhelper.PremiumApplication;

/**
 * The app's Application. Screens reach the app's resources through getInstance().
 */
public class ApplicationOwnGallery extends PremiumApplication {

    private static ApplicationOwnGallery instance;

    public static ApplicationOwnGallery getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
