/*
 * Lists the donation tiers from the donations string array and, on a tap, opens the store page of
 * the package at the same position in DONATIONS. checkForDonation is the static check other
 * screens call: a donation counts when any of those packages can be launched on the device.
 */
package com.fa.donation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fa.touch.R;

/**
 * Offers the five donations, each opening its store page. A donation counts once its package is
 * installed.
 */
public class DonateActivity extends AppCompatActivity {

    /**
     * Indexed by list position, so its order and count must match the entries of
     * R.array.donations.
     */
    private static final String[] DONATIONS = { "com.fa.donation.small", "com.fa.donation.standard",
            "com.fa.donation.medium", "com.fa.donation.large", "com.fa.donation.xl" };

    /**
     * True if any donation package has a launch intent on this device.
     */
    public static boolean checkForDonation(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String donation : DONATIONS) {
            // Stops at the first launchable package; with none, the loop ends and false is
            // returned.
            if (packageManager.getLaunchIntentForPackage(donation) != null)
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.donations)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DONATIONS[position])));
            }
        });
        setContentView(list);
    }
}
