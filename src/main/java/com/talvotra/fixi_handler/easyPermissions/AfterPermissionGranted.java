package com.talvotra.fixi_handler.easyPermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a method to be executed after a certain permission request has been
 * accepted by the user.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {

    /**
     * The request code whose grant should trigger the annotated method; read at runtime because
     * retention is RUNTIME.
     */
    int value();

}
