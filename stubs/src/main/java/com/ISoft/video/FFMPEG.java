/*
 * Stand-in for FFMPEG of the com.ISoft.video library, which no registry serves: the library's
 * ffmpeg loader. Here the export runs the ffmpeg program of Debian's ffmpeg package (see
 * EpEditor), so there is nothing to load and this is a plain singleton.
 */
package com.ISoft.video;

import android.content.Context;

public class FFMPEG {
    private static FFMPEG instance;

    public static synchronized FFMPEG getInstance(Context context) {
        if (instance == null) {
            instance = new FFMPEG();
        }
        return instance;
    }
}
