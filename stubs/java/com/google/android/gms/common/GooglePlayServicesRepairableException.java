package com.google.android.gms.common;

/** Stand-in for Play services' exception: the services need an update the user can make. */
public class GooglePlayServicesRepairableException extends Exception {
}
