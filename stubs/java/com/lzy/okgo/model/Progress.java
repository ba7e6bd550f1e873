// Stand-in for the OkGo HTTP library (upload progress), which no registry serves.
package com.lzy.okgo.model;

/** Upload progress: fraction runs from 0 to 1. */
public class Progress {

    public float fraction;

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + "}";
    }
}
