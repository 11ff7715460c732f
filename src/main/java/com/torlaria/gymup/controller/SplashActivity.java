/*
 * Forwards straight to DiariesActivity when created and finishes itself, so this screen does not
 * stay in the back stack.
 */
package com.torlaria.gymup.controller;

import android.content.Intent;
import android.os.Bundle;

/*
    Перекидывает пользователя на DiariesActivity.
 */

public class SplashActivity extends android.support.v7.app.e
{
    private static final String TAG = "gymup-" + SplashActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, DiariesActivity.class);
        startActivity(intent);
        finish();
    }
}
