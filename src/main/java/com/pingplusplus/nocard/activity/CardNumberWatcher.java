/*
 * Watches the card number field and starts a single lookup each time the digit count reaches 16,
 * resetting when it falls below that.
 */
package com.pingplusplus.nocard.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Looks the card up once its number is long enough, and hides the card rows again when the
 * number gets shorter.
 */
final class CardNumberWatcher implements TextWatcher {
    private static final int MIN_LENGTH = 16;
    final AddCardActivity activity;
    private boolean loaded;

    CardNumberWatcher(AddCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Spaces are removed first, so a 19-character entry holding three spaces has 16 digits and
        // counts as long enough.
        if (s.toString().replace(" ", "").length() >= MIN_LENGTH) {
            // loaded keeps further typing past 16 digits from querying again; only shortening the
            // number and typing it again does.
            if (!loaded) {
                loaded = true;
                activity.loadCustomerData();
            }
        } else if (loaded) {
            loaded = false;
            activity.showCardInfo(false);
        }
    }
}
