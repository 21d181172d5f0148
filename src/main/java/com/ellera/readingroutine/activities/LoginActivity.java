/*
 * The splash opens this screen when there is no update to act on, and it only inflates
 * activity_login.
 */
package com.ellera.readingroutine.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ellera.readingroutine.R;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
