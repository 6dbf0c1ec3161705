/*
 * Photo-source menu built from the pw_menu_photo layout; it also holds the back and front image
 * views that ImagePicker fills after an upload.
 */
package com.rennevan.soft.humanrun.menu;

import android.content.Context;
import android.widget.ImageView;

import cn.humanrun.worker.R;

public class PhotoMenu extends BottomMenu {

    public PhotoMenu(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pw_menu_photo;
    }

    /**
     * Plain holders that the menu itself never reads.
     */
    private ImageView backImage;
    private ImageView frontImage;

    public void setBackImage(ImageView imgView) {
        backImage = imgView;
    }

    public void setFrontImage(ImageView imgView) {
        frontImage = imgView;
    }

    public ImageView getBackImage() {
        return backImage;
    }

    public ImageView getFrontImage() {
        return frontImage;
    }
}
