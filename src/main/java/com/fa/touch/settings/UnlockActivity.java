package com.fa.touch.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.fa.touch.MainActivity;
import com.fa.touch.R;

/**
 * The app lock: the lock code from the settings opens the main screen; with no code saved it
 * opens at once. Back leaves the app.
 */
public class UnlockActivity extends AppCompatActivity {

    private String lockCode;
    private EditText codeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockCode = PreferenceManager.getDefaultSharedPreferences(this).getString("lock_code", "");
        if (lockCode.isEmpty()) {
            unlock();
            return;
        }
        setContentView(R.layout.activity_unlock);
        codeField = (EditText) findViewById(R.id.lock_code);
        findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockCode.equals(codeField.getText().toString()))
                    unlock();
                else
                    codeField.setError(getString(R.string.lock_wrong));
            }
        });
    }

    // The unlocked main screen takes the place of the locked one under this screen.
    private void unlock() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("state", "unlocked");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
