package bralalia.mini.ui;

public interface OnTouchMoveListener {
   /**
    * MyScrollView passes the dominant velocity in px/s, signed, and isUp2Down false.
    */
   public void onTouchMove(int val, boolean isR2L, boolean isUp2Down);
}
