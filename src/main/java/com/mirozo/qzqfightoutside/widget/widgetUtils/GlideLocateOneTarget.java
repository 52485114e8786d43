/*
 * Glide bitmap target that keeps the FightMemberBean it was built with. When Glide delivers the
 * loaded bitmap, it forwards the bitmap together with that bean to a three-argument
 * onResourceReady, which does nothing unless a subclass overrides it.
 */
package com.mirozo.qzqfightoutside.widget.widgetUtils;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;

public class GlideLocateOneTarget extends SimpleTarget<Bitmap> {
    private FightMemberBean fightMemberBean;

    public GlideLocateOneTarget(FightMemberBean fightMemberBean) {
        this.fightMemberBean = fightMemberBean;
    }

    public void onResourceReady(FightMemberBean bean, Bitmap resource, Transition<? super Bitmap> glideAnimation) {
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        this.onResourceReady(fightMemberBean, resource, glideAnimation);
    }

}
