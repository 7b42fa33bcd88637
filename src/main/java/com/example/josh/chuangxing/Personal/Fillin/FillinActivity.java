package com.example.josh.chuangxing.Personal.Fillin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.josh.chuangxing.Personal.Application.CXApplication;
import com.example.josh.chuangxing.Personal.Fillin.Fillin1.Fillin1Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin21Activity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin3.Fillin34.Fillin34Activity;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;

/**
 * Opens the form the application's stage calls for (APPLICATION_KEY, Gson CXApplication or null)
 * and closes: stage 1 completes the resume, stage 5 the supplementary info, anything else (or no
 * application) the basic info form.
 */
public class FillinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin);

        // Gson returns null for a missing extra, which sends the user to the basic info form.
        CXApplication application = new Gson().fromJson(getIntent().getStringExtra("APPLICATION_KEY"), CXApplication.class);

        Intent intent;
        // The null check must come first. An application that is passed in needs a non-null stage,
        // because equals is called on it.
        if (application != null && application.getApplicationStage().equals("1")) {
            intent = new Intent(this, Fillin21Activity.class);
        } else if (application != null && application.getApplicationStage().equals("5")) {
            intent = new Intent(this, Fillin34Activity.class);
        } else {
            intent = new Intent(this, Fillin1Activity.class);
        }
        startActivity(intent);
        // finish() takes this routing screen off the back stack, so Back from the form doesn't
        // land on it.
        finish();
    }
}
