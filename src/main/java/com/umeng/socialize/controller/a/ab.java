/*
 * Task that reports controller a's a(context, token) result to a SocializeClientListener. a()
 * fires onStart, c() produces the Integer code through b(), and a(Integer) passes any code other
 * than 200 to c.access$1800 with a null first argument. onComplete is then always called with the
 * code and the controller's a field.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ab extends ai
{
  final c a;
  private final SocializeListeners.SocializeClientListener b;
  private final Context c_2;
  private final UMToken d;

  ab(c controller, SocializeListeners.SocializeClientListener listener, Context context, UMToken token)
  {
    this.a = controller;
    this.b = listener;
    this.c_2 = context;
    this.d = token;
  }

  @Override
  protected void a(Object result)
  {
    a((Integer)result);
  }

  @Override
  protected Object c()
  {
    return b();
  }

  @Override
  protected void a()
  {
    super.a();
    this.b.onStart();
  }

  protected Integer b()
  {
    return this.a.a(this.c_2, this.d);
  }

  protected void a(Integer code)
  {
    super.a(code);
    if (200 != code.intValue())
      c.access$1800(this.a, null, code);
    this.b.onComplete(code, this.a.a);
  }
}
