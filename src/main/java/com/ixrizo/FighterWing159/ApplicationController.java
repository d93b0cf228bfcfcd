package com.ixrizo.FighterWing159;

public class ApplicationController extends com.talredex.Mirivex.ApplicationController.ApplicationController {

            @Override
            public void onCreate() {
                super.onCreate();

            }
}
