package com.crashlytics.android.core;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class z implements an {

    private final Map<String, String> b;
    private final String c_3;
    private final File[] a_4;

    public z(String identifier, File[] files) {
        this.a_4 = files;
        // Starts from a copy of ao.a. e() exposes it only as a read-only view.
        this.b = new HashMap<>(ao.a);
        this.c_3 = identifier;
    }

    @Override
    public String a() {
        // Uses the first file, so an empty array throws ArrayIndexOutOfBoundsException here and in
        // c().
        return a_4[0].getName();
    }

    @Override
    public String b() {
        return this.c_3;
    }

    @Override
    public File c() {
        return a_4[0];
    }

    @Override
    public File[] d() {
        return a_4;
    }

    @Override
    public Map<String, String> e() {
        return Collections.unmodifiableMap(b);
    }
    
    @Override
    public void f(){
    	for (final File file : a_4) {
            io.fabric.sdk.android.c.h().a("CrashlyticsCore","Removing invalid report file at " + file.getPath());
            // The delete result is ignored, so a file that cannot be removed stays without notice.
            file.delete();
        }
    }
    
    @Override
    public an.a g() {
        return an.a.JAVA;
    }
}
