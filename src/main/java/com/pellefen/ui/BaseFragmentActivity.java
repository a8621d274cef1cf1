/*
 * Bare AppCompatActivity base that exposes the application object and API through static fields,
 * set once when the class is first loaded and shared by all subclasses.
 */
package com.pellefen.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pellefen.BlinkApplication;
import com.pellefen.network.api.BlinkAPI;

public class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Application object for persisting objects
     */
    protected static BlinkApplication app = BlinkApplication.app();

    /**
     * API access object
     */
    protected static BlinkAPI api = BlinkApplication.getApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
