package com.talvotra.fixi_handler.galleryfixi.model;

/** The source path of a picked photo, kept by photo id while it waits for upload. */
public class PhotoTempModel {

    private final String sourcePath;

    public PhotoTempModel(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
