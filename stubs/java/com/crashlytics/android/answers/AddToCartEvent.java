package com.crashlytics.android.answers;

/** Stand-in for an Answers add-to-cart event. */
public class AddToCartEvent extends ItemEvent<AddToCartEvent> {
}
