// Stand-in for the Stripe SDK's Token. The Stripe stand-in never issues one.
package com.stripe.android.model;

public class Token {
}
