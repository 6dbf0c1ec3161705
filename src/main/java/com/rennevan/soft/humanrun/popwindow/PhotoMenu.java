/*
 * A bottom menu built from the pw_menu_photo layout that also holds two ImageView references,
 * which its callers set and read.
 */
package com.rennevan.soft.humanrun.popwindow;

import android.content.Context;
import android.widget.ImageView;

import cn.humanrun.worker.R;

public class PhotoMenu extends BaseBottomMenu {
    private ImageView iv_img;
    private ImageView iv_img_def;

    /**
     * All setup happens in BaseBottomMenu's constructor, so both ImageViews stay null until their
     * setters are called.
     */
    public PhotoMenu(Context context) {
        super(context);

    }

    @Override
    public int getLayoutViewResID() {
        return R.layout.pw_menu_photo;
    }

    public ImageView getImageView() {
        return iv_img;
    }

    public void setImageView(ImageView iv_img) {
        this.iv_img = iv_img;
    }

    public ImageView getImageViewDef() {
        return iv_img_def;
    }

    public void setImageViewDef(ImageView iv_img_def) {
        this.iv_img_def = iv_img_def;
    }
}
