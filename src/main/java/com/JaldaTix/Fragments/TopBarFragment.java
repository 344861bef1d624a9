/*
 * Top bar of four buttons that forwards each tap to one TopBarListener supplied by the host.
 * onCreateView inflates the layout, binds the buttons and points all of them at this fragment's
 * onClick.
 */
package com.JaldaTix.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.JaldaTix.AlQuranUrdu.R;

public class TopBarFragment extends Fragment implements View.OnClickListener {

    private ImageButton bookmarkButton;
    private ImageButton qariButton;
    private ImageButton gotoButton;
    private View moreButton;
    private TopBarListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View v) {

        bookmarkButton = (ImageButton) v.findViewById(R.id.topbar_bookmark_btn);
        qariButton = (ImageButton) v.findViewById(R.id.qari_icon);
        gotoButton = (ImageButton) v.findViewById(R.id.topbar_gotoicon);
        moreButton = v.findViewById(R.id.topbar_more_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_topbar, container, false);
        bindViews(v);

        bookmarkButton.setOnClickListener(this);
        qariButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        gotoButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Every branch checks listener, so taps before setListener are ignored. The more button is
        // a plain View and is matched by reference like the image buttons.
        if(v == bookmarkButton && listener != null)
            listener.onBookmarkClick();
        else if(v == moreButton && listener != null)
            listener.onMoreClick();
        else if(v == qariButton && listener != null)
            listener.onQariClick();
        else if(v == gotoButton && listener != null)
            listener.onGotoClick();
    }


    /**
     * Replaces any earlier listener. Passing null turns forwarding off.
     */
    public void setListener(TopBarListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per button, with no arguments. It is called from onClick when that button is
     * tapped.
     */
    public interface TopBarListener {
        void onBookmarkClick();
        void onQariClick();
        void onGotoClick();
        void onMoreClick();
    }
}
