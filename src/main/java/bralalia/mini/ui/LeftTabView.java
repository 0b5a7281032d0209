/*
 * Runs a row of tab buttons inside a caller-supplied LinearLayout. addTab inflates a button, tags
 * it with its list position and appends it to both the list and the layout, so the tag, the list
 * index and the position always agree. A click reads the tag back and calls selectTab. selectTab
 * keeps at most one tab selected: it restyles the old and new buttons, then tells the listener the
 * title, the new index and the old index. A tab must be added before its index is selected.
 */
package bralalia.mini.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import bralalia.mini.com.R;
import bralalia.mini.helper.AndroidHelper;

public class LeftTabView {
   LinearLayout layout;
   Context context;
   /**
    * Kept in the order tabs were added; the position here is the tab index.
    */
   List<Button> buttons;
   /**
    * -1 means no tab is selected yet, and that value is what the listener gets as lastIndex on the
    * first selection.
    */
   private int selectIndex = -1;
   OnTabSelectChangeListener onTabSelectChangeListener;

   /**
    * Linear search by button text; the first match wins when titles repeat, and -1 is returned
    * when none match.
    */
   public int getIndex(String title) {
      int index = -1;
      for(int i = 0; i < buttons.size(); i++) {
         Button btn = buttons.get(i);
         if(btn.getText().toString().equals(title)) {
            index = i;
            break;
         }
      }
      return index;
   }

   public LeftTabView(LinearLayout layout, Context context) {
      this.layout = layout;
      this.context = context;
      buttons = new ArrayList<>();
   }

   public void addTab(String title) {
      // Inflating with a null parent means the layout params of the XML root are not used; addView
      // below gives the button the layout's default params.
      Button btn = (Button) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.tabbutton, null);
      // The size before adding is the new tab's position, so the first tab gets tag 0, the next 1,
      // and so on.
      int index = buttons.size();
      btn.setTag(index);
      btn.setText(title);
      buttons.add(btn);

      btn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The index is read from the clicked view's tag, so one listener body serves every
            // button.
            int index = Integer.valueOf(v.getTag().toString());
            selectTab(index);
         }
      });

      layout.addView(btn);
   }

   public void selectTab(int index) {
      // Selecting the tab that is already selected does nothing and does not notify the listener.
      if(index != selectIndex) {
         int oldIndex = selectIndex;
         if(selectIndex != -1) {
            Button btn = buttons.get(selectIndex);
            setSelect(btn, false);
         }

         selectIndex = index;
         // index must be between 0 and buttons.size()-1, or buttons.get throws.
         Button btn = buttons.get(selectIndex);
         this.setSelect(btn, true);
         if(onTabSelectChangeListener != null) {
            onTabSelectChangeListener.onTabSelectChange(btn.getText().toString(), selectIndex, oldIndex);
         }
      }
   }

   private void setSelect(Button btn, boolean sel) {
      if(sel) {
         btn.setSelected(true);
         ColorStateList csl = context.getResources().getColorStateList(R.drawable.tabcolor_sel);
         btn.setTextColor(csl);
         // The selected text uses dip2px(context, 30) and the unselected text uses 27, so the
         // selected tab's text is drawn larger; COMPLEX_UNIT_PX applies the value as raw pixels.
         int f = AndroidHelper.dip2px(context, 30);
         btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
      } else {
         btn.setSelected(false);
         ColorStateList csl = context.getResources().getColorStateList(R.drawable.tabcolor_nosel);
         btn.setTextColor(csl);
         int f = AndroidHelper.dip2px(context, 27);
         btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);

      }
   }

   public void setOnTabSelectChangeListener(OnTabSelectChangeListener lis) {
      onTabSelectChangeListener = lis;
   }
}
