package com.mivitra.taxi.library.anotation;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks a binding that belongs to the application, such as its context.
 */
@Qualifier
@Retention(RUNTIME)
public @interface ForApp {
}
