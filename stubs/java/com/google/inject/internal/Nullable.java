// Stand-in for guice 2.0's Nullable (guice 2.0 clashes with RoboGuice 2.0); RoboGuice honours any
// annotation named Nullable and then leaves a missing view or binding null.
package com.google.inject.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
