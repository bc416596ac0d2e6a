// Stand-in for com.androidnetworking (Fast Android Networking), which no registry here serves:
// request priority (accepted; every upload here runs on the same pool).
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
