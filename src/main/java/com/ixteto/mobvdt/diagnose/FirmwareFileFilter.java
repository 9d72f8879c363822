/*
 * Accepts a file only when its name ends in ".aut" or ".bin"; the match is case-sensitive, so
 * ".BIN" is rejected.
 */
package com.ixteto.mobvdt.diagnose;

import java.io.File;
import java.io.FileFilter;

class FirmwareFileFilter implements FileFilter {

    final FirmwareUpdateActivity activity;

    FirmwareFileFilter(FirmwareUpdateActivity fw) {
        activity = fw;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.getName().endsWith(".aut") || pathname.getName().endsWith(".bin");
    }
}
