/*
 * Base for a database holder that owns an open helper and supplies default type converters and
 * migration specs, leaving subclasses to create the helper and the change tracker. getOpenHelper
 * returns the helper, which must be assigned to internalOpenHelper first, and assertInTransaction
 * reads transaction state through it.
 */
package com.example.test.data;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ChangeTracker;
import unnamed.Checks;
import unnamed.DatabaseConfig;
import unnamed.DelegatingOpenHelper;
import unnamed.OpenHelper;

public abstract class CastDatabase {

    /**
     * Volatile, so a reference written by one thread is seen by others.
     */
    public static volatile CastDatabase INSTANCE;
    public OpenHelper internalOpenHelper;
    public List callbacks;

    /**
     * @param helper any open helper
     * @return the helper of the given type found in the wrapper hierarchy,
     *     else null if no wrapper matches the type.
     */
    public static Object unwrapToInstance(final Class type, final OpenHelper helper) {
        // Recursion walks the chain of delegating helpers until one matches type. A null helper
        // matches neither test and yields null.
        if (type.isInstance(helper)) return helper;
        else if (helper instanceof DelegatingOpenHelper) return unwrapToInstance(type, ((DelegatingOpenHelper) helper).getDelegate());
        return null;
    }

    public final void assertNotMainThread() {
        // Off the main thread the check passes at once. On the main thread the message goes to
        // Checks.fail.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return;
        }
        Checks.fail("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
    }

    public final void assertInTransaction() {
        if (!getOpenHelper().getDatabase().database.inTransaction()) {
            throw null;
        }
    }

    public List getTypeConverters() {
        throw null;
    }

    public final OpenHelper getOpenHelper() {
        OpenHelper helper = this.internalOpenHelper;
        if (helper == null) {
            // internalOpenHelper must be assigned before any call. Otherwise the Kotlin intrinsic
            // raises an uninitialized-property exception naming the field.
            Intrinsics.throwUninitializedPropertyAccessException("internalOpenHelper");
            throw null;
        }
        return helper;
    }

    public Set getRequiredAutoMigrationSpecs() {
        // Empty by default, and subclasses override it.
        return SetsKt.emptySet();
    }

    public Map getTypeConverterMap() {
        return MapsKt.emptyMap();
    }

    public abstract ChangeTracker createInvalidationTracker();

    public abstract OpenHelper createOpenHelper(DatabaseConfig config);
}
