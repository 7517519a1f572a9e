/*
 * Shows an info screen whose three buttons each open a store listing through a market: URI, and
 * sets a boolean preference when the screen is destroyed. Each click handler passes its fixed URI
 * to goToUrl, which fires an ACTION_VIEW intent.
 */
package com.sylelor.wrapper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain ib_compass, ib_sketch and ib_widget, since the lookups below
        // call setOnClickListener on each result.
        setContentView(R.layout.activity_info);

        findViewById(R.id.ib_compass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("market://details?id=com.example.mtools.compass");
            }
        });
        findViewById(R.id.ib_sketch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("market://details?id=com.example.sketchbox.sketch");
            }
        });
        findViewById(R.id.ib_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("market://details?id=com.example.wheelclock.app");
            }
        });
    }

    /**
     * Opens a market: URI. If no installed app handles it, nothing opens.
     */
    private void goToUrl(String url) {
        Intent launchMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // Catching ActivityNotFoundException keeps a click from crashing the activity when no
            // handler exists.
            startActivity(launchMarket);
        } catch (ActivityNotFoundException e) {
            // no app store on this device
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes true under the key "fistTime" synchronously through commit, on every destroy,
        // including ones caused by configuration changes.
        sharedPrefs.edit().putBoolean("fistTime",true).commit();
    }
}
