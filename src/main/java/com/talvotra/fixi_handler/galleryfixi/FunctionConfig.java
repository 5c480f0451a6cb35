package com.talvotra.fixi_handler.galleryfixi;

import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collection;

/** What one opening of the gallery may do: maxSize photos at most, none of those already selected. */
public class FunctionConfig {

    public int maxSize;
    private final Collection<PhotoInfo> selected;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
        selected = builder.selected;
    }

    /** The caller's own list of photos it already holds (read live, so later additions count too). */
    public Collection<PhotoInfo> getSelected() {
        return selected;
    }

    public static class Builder {
        private int maxSize;
        private Collection<PhotoInfo> selected = new ArrayList<>();

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSelected(Collection<PhotoInfo> selected) {
            this.selected = selected;
            return this;
        }

        // This gallery has no photo editor and no camera tile in the picker: these options are accepted and have no effect.
        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setRotateReplaceSource(boolean replace) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
