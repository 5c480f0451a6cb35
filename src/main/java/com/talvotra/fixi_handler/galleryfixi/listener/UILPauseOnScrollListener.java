/*
 * Pause and resume act on Universal Image Loader's shared singleton, so they stop or restart all
 * of its loads, not only those of the list being scrolled.
 */
package com.talvotra.fixi_handler.galleryfixi.listener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvotra.fixi_handler.galleryfixi.PauseOnScrollListener;

/** Pauses and resumes Universal Image Loader. */
public class UILPauseOnScrollListener extends PauseOnScrollListener {

    public UILPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume() {
        ImageLoader.getInstance().resume();
    }

    @Override
    public void pause() {
        ImageLoader.getInstance().pause();
    }
}
