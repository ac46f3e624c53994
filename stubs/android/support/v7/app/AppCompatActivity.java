/*
 * Stand-in for appcompat-v7's AppCompatActivity: appcompat-v7 is not served by any reachable registry.
 * It is a support-v4 FragmentActivity and holds nothing else.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Adds no action bar or AppCompat theming, unlike appcompat-v7.
 */
public class AppCompatActivity extends FragmentActivity {
}
