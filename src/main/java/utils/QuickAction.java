package utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup menu shown under an anchor view, one row per ActionItem. Tapping a row tells the
 * listener which item it was and closes the popup.
 */
public class QuickAction {

	private Context context;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow window;

	public QuickAction(Context context) {
		this.context = context;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the rows and shows the popup as a drop-down of anchor.
	 */
	public void show(View anchor) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		for (int i = 0; i < actionItems.size(); i++) {
			final int pos = i;
			final ActionItem item = actionItems.get(i);
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setTextColor(Color.BLACK);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setCompoundDrawablePadding(padding);
			row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos, item.getActionId());
					}
					window.dismiss();
				}
			});
			layout.addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
	}

	/**
	 * Told which row was tapped: its position and its item's action id.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
