/*
 * Concrete database holder that opens a file named epad_cast_history.db through a framework open
 * helper and returns empty converter and migration collections. Each override builds a new
 * collection on every call.
 */
package com.example.test.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ChangeTracker;
import unnamed.DatabaseConfig;
import unnamed.FrameworkOpenHelper;
import unnamed.OpenCallback;
import unnamed.OpenDelegate;
import unnamed.OpenHelper;

public final class CastDatabase_Impl extends CastDatabase {

    public CastDatabase_Impl() {
    }

    @Override
    public final ChangeTracker createInvalidationTracker() {
        // No change tracker is created, so callers receive null.
        return null;
    }

    @Override
    public final OpenHelper createOpenHelper(DatabaseConfig config) {
        // The callback pairs the passed config with a delegate holding this instance, and the
        // helper opens the database with config.context.
        OpenCallback callback = new OpenCallback(config, new OpenDelegate(14, this));
        Context context = config.context;
        return new FrameworkOpenHelper(context, "epad_cast_history.db", callback);
    }

    @Override
    public final List getTypeConverters() {
        return new ArrayList<>();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }



    @Override
    public final Map getTypeConverterMap() {
        final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The map holds one entry, ChangeTracker mapped to an empty list.
        _typeConvertersMap.put(ChangeTracker.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }
}
