package com.evrono.commerce;

import android.app.Activity;
import android.os.Bundle;

public class CalculatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
