/*
 * Dialog that inflates the premium layout and reports taps on its button to an optional listener.
 * Tapping the button does not dismiss the dialog here.
 */
package com.FenroLix.spiralpic.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.FenroLix.spiralpic.R;

public class PremiumFragment extends DialogFragment {

    public interface OnPremiumButtonClickListener {
        void onPremiumButtonClick();
    }

    private OnPremiumButtonClickListener listener;

    public void setOnPremiumButtonClickListener(OnPremiumButtonClickListener listener) {
        // The listener can be set at any time, because it is only read when the tap happens.
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);
        view.findViewById(R.id.premiumButton).setOnClickListener(v -> {
            // With no listener set, the tap does nothing.
            if (listener != null)
                listener.onPremiumButtonClick();
        });
        return view;
    }
}
