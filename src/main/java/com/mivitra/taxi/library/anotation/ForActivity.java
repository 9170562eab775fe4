package com.mivitra.taxi.library.anotation;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks a binding that belongs to the current activity.
 */
@Qualifier
@Retention(RUNTIME)
public @interface ForActivity {
}
