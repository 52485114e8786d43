/*
 * BaseQuickAdapter that shows each string in its list as the text of a RoundTextView in the fight
 * role row layout.
 */
package com.mirozo.qzqfightoutside.fight.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

import java.util.List;

public class RoleItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

  public RoleItemAdapter(List<String> data) {
    super(R.layout.item_list_fight_role, data);
  }

  /**
   * Runs for each row as it is bound and only sets the text, so no other view state is reset
   * between rows.
   */
  @Override protected void convert(BaseViewHolder helper, String item) {
    RoundTextView roundTextView = helper.getView(R.id.role_img);
    roundTextView.setText(item);
  }
}
