package com.fa.touch.activity;

/**
 * The new post screen that API 21 and later open. Those versions answer the page's file input
 * through onShowFileChooser, which UploadMediaActivity's chrome client routes into its chooser.
 */
public class UploadMediaActivityLollipop extends UploadMediaActivity {
}
