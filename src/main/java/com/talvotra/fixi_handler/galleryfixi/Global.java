/*
 * Package-wide static slot holding a PhotoSelectActivity for other classes here to reach.
 */
package com.talvotra.fixi_handler.galleryfixi;

class Global {

    public static PhotoSelectActivity mPhotoSelectActivity;
}
