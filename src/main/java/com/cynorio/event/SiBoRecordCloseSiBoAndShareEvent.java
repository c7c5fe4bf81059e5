/*
 * Carries one File, srFile, which stays null until the chained setter is called.
 */
package com.cynorio.event;

import java.io.File;

public class SiBoRecordCloseSiBoAndShareEvent {
    public File getSrFile() {
        return srFile;
    }

    public SiBoRecordCloseSiBoAndShareEvent setSrFile(File srFile) {
        this.srFile = srFile;
        return this;
    }

    private File srFile;
}
