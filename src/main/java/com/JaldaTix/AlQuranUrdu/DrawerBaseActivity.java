package com.JaldaTix.AlQuranUrdu;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the list screens: a DrawerLayout whose start drawer holds the drop-down menu. Each
 * subclass adds its own content at index 0, below the drawer.
 */
public class DrawerBaseActivity extends FragmentActivity {

    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_base);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }
}
