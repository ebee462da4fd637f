package com.example.lunbotu;

public abstract interface FlowIndicator
  extends ViewFlow.ViewSwitchListener
{
  /**
   * Called with four scroll values as the flow view moves.
   */
  public abstract void onScrolled(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  /**
   * Attaches the indicator to the flow view it tracks.
   */
  public abstract void setViewFlow(ViewFlow paramViewFlow);
}
