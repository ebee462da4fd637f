/*
 * Indicator contract: receives ViewFlow switch and scroll events, plus its ViewFlow.
 */
package com.example.lunbotu;

public abstract interface FlowIndicator
  extends ViewFlow.ViewSwitchListener
{
  public abstract void onScrolled(int h, int v, int oldh, int oldv);
  
  public abstract void setViewFlow(ViewFlow viewFlow);
}
