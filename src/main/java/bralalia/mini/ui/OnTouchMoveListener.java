package bralalia.mini.ui;

public interface OnTouchMoveListener {
   /**
    * MyScrollView passes the dominant velocity in px/s, signed, and rightOrBottom false.
    */
   public void onTouchMove(int velocity, boolean horizontal, boolean rightOrBottom);
}
