package com.fa.touch.activity;

/**
 * The fullscreen screen that MainActivity opens on API 21 and later. Those versions answer a
 * page's file input through onShowFileChooser, which PremiumActivity's chrome client routes into
 * its own chooser and FILECHOOSER_RESULTCODE flow.
 */
public class PremiumActivityLollipop extends PremiumActivity {
}
