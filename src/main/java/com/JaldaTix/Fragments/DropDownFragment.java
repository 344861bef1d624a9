/*
 * Drop-down menu of Settings, More apps, Rate us and Like; each tap goes to the host activity,
 * which must implement DropDownListener.
 */
package com.JaldaTix.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.JaldaTix.AlQuranUrdu.R;

/**
 * Acts as the click listener for all four buttons and tells them apart in onClick by reference.
 */
public class DropDownFragment extends Fragment implements View.OnClickListener {

    private View settingsButton, moreAppsButton, rateUsButton, likeButton;
    private DropDownListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast runs at attach time. A host that does not implement DropDownListener fails with
        // ClassCastException when the fragment attaches, not at the first tap.
        listener = (DropDownListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_dropdown, container, false);
        settingsButton = v.findViewById(R.id.dropdown_settings);
        moreAppsButton = v.findViewById(R.id.dropdown_moreapps);
        rateUsButton = v.findViewById(R.id.dropdown_rateus);
        likeButton = v.findViewById(R.id.dropdown_like);
        settingsButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreateView; a tap on any other
        // view does nothing.
        if (v == settingsButton)
            listener.onSettings();
        else if (v == moreAppsButton)
            listener.onMoreApps();
        else if (v == rateUsButton)
            listener.onRateUs();
        else if (v == likeButton)
            listener.onLike();
    }

    /**
     * DrawerBaseActivity already has public onMoreApps, onRateUs and onLike with these signatures.
     * A subclass of it needs to add only onSettings and the implements clause.
     */
    public interface DropDownListener {
        void onSettings();
        void onMoreApps();
        void onRateUs();
        void onLike();
    }
}
