// Small replacement of AndroidOnboarder's OnboarderPage (com.github.chyrta:AndroidOnboarder, not served):
// one page's title, description, image and colour resources, as IntroActivity sets them.
package com.chyrta.onboarder;

public class OnboarderPage {
    String title;
    String description;
    int imageResourceId;
    int backgroundColor;
    int titleColor;
    int descriptionColor;

    public OnboarderPage(String title, String description, int imageResourceId) {
        this.title = title;
        this.description = description;
        this.imageResourceId = imageResourceId;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }
}
