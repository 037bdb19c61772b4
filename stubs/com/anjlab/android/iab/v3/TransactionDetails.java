// Stand-in for the in-app billing library (not served here): it answers unpaid and no purchase ever succeeds.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
