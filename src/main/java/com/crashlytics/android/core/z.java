/*
 * Describes a Java report made of one or more files. The first file gives the report's name and
 * main file, d() exposes all the files, and f() deletes every one of them.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class z implements an {

    private final Map<String, String> headers;
    private final String identifier;
    private final File[] files;

    public z(String identifier, File[] files) {
        this.files = files;
        // The headers start as a copy of ao.a and are handed out only as a read-only view.
        this.headers = new HashMap<>(ao.a);
        this.identifier = identifier;
    }

    @Override
    public String a() {
        // An empty files array makes a() and c() throw ArrayIndexOutOfBoundsException.
        return files[0].getName();
    }

    @Override
    public String b() {
        return this.identifier;
    }

    @Override
    public File c() {
        return files[0];
    }

    @Override
    public File[] d() {
        return files;
    }

    @Override
    public Map<String, String> e() {
        return Collections.unmodifiableMap(headers);
    }
    
    @Override
    public void f(){
    	for (final File file : files) {
            io.fabric.sdk.android.c.h().a("CrashlyticsCore","Removing invalid report file at " + file.getPath());
            file.delete();
        }
    }
    
    @Override
    public an.a g() {
        return an.a.JAVA;
    }
}
