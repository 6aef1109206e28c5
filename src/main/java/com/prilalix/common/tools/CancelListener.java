/*
 * Dialog button handler that cancels the dialog and then, if a callback was given, reports
 * onFailure to it.
 */
package com.prilalix.common.tools;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.Callback;

final class CancelListener
  implements DialogInterface.OnClickListener
{
  final Callback callback;

  CancelListener(Callback callback)
  {
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    dialogInterface.cancel();
    if (this.callback != null)
      this.callback.onFailure();
  }
}
