package org.ece.owngallery.ui.helpercomponent;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * One page of the break-in photo pager: shows the image file at the given path.
 */
public class GalleryImageView extends ImageView {

    public GalleryImageView(Context context) {
        super(context);
    }

    public void setImagePath(String imagePath) {
        setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }
}
