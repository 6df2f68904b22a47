/*
 * Auth listener that acts only on a completed authorisation whose Bundle holds a non-empty uid. It
 * then hands the controller, context, platform and client listener to c.access$1700. Errors,
 * cancels and starts are ignored, so the client listener hears nothing in those cases.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class af
  implements SocializeListeners.UMAuthListener
{
  final c a;
  private final Context b;
  private final SocializeListeners.SocializeClientListener c_2;

  af(c controller, Context context, SocializeListeners.SocializeClientListener listener)
  {
    this.a = controller;
    this.b = context;
    this.c_2 = listener;
  }

  @Override
  public void onError(SocializeException exception, SHARE_MEDIA media)
  {
  }

  @Override
  public void onComplete(Bundle bundle, SHARE_MEDIA media)
  {
    // TextUtils.isEmpty treats a missing uid and an empty one alike, so either skips the call.
    if (!TextUtils.isEmpty(bundle.getString("uid")))
      c.access$1700(this.a, this.b, media, this.c_2);
  }

  @Override
  public void onCancel(SHARE_MEDIA media)
  {
  }

  @Override
  public void onStart(SHARE_MEDIA media)
  {
  }
}
