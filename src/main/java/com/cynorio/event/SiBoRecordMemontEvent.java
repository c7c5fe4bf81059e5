/*
 * Carries one File, which stays null until setSrFile is chained.
 */
package com.cynorio.event;

import java.io.File;

public class SiBoRecordMemontEvent {
    public File getSrFile() {
        return srFile;
    }

    public SiBoRecordMemontEvent setSrFile(File srFile) {
        this.srFile = srFile;
        return this;
    }

    private File srFile;
}
