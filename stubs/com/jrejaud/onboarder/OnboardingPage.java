/*
 * Small replacement for com.jrejaud:onboarder, an outside library that no registry here serves:
 * one page of an OnboardingActivity (title, text, image resource and button text).
 */
package com.jrejaud.onboarder;

import java.io.Serializable;

public class OnboardingPage implements Serializable {

    final String title;
    final String body;
    final int imageResId;
    final String buttonText;

    public OnboardingPage(String title, String body, int imageResId, String buttonText) {
        this.title = title;
        this.body = body;
        this.imageResId = imageResId;
        this.buttonText = buttonText;
    }
}
