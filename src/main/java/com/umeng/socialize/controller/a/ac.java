/*
 * Same flow as ab, but the code comes from request c_2's d(context). The listener may be null, in
 * which case onStart and onComplete are both skipped, while a code other than 200 still reaches
 * c.access$1800.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.controller.listener.SocializeListeners;

class ac extends ai
{
  final c a;
  private final SocializeListeners.SocializeClientListener b;
  private final b c_2;
  private final Context d;

  ac(c controller, SocializeListeners.SocializeClientListener listener, b request, Context context)
  {
    this.a = controller;
    this.b = listener;
    this.c_2 = request;
    this.d = context;
  }

  @Override
  protected void a(Object result)
  {
    // The result must be an Integer; anything else fails this cast with a ClassCastException.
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
    if (this.b != null)
      this.b.onStart();
  }

  protected Integer b()
  {
    return this.c_2.d(this.d);
  }

  protected void a(Integer code)
  {
    super.a(code);
    if (200 != code.intValue())
      c.access$1800(this.a, null, code);
    if (this.b != null)
      this.b.onComplete(code, this.a.a);
  }
}
