package com.adjust.sdk;

/** Stand-in for the Adjust SDK's log levels: the one the app uses. */
public enum LogLevel {
    INFO
}
