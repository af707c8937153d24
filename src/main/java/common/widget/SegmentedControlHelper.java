package common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the buttons of a SegmentedControlView.
 */
public class SegmentedControlHelper {

    /**
     * Unset ids stay 0, which ButtonsBuilder reads as "keep the platform default".
     */
    public static class StyleBuilder {
        private final SegmentedControlView.Style style = new SegmentedControlView.Style();

        public StyleBuilder(Context context) {
        }

        public StyleBuilder setText(int colorRes) {
            style.textColorRes = colorRes;
            return this;
        }

        public StyleBuilder setFirstBackground(int res) {
            style.firstBackgroundRes = res;
            return this;
        }

        public StyleBuilder setLastBackground(int res) {
            style.lastBackgroundRes = res;
            return this;
        }

        public StyleBuilder setMiddleBackground(int res) {
            style.middleBackgroundRes = res;
            return this;
        }

        public StyleBuilder setUniqueBackground(int res) {
            style.uniqueBackgroundRes = res;
            return this;
        }

        /**
         * Returns the same Style every time, so setters called after build still change it.
         */
        public SegmentedControlView.Style build() {
            return style;
        }
    }

    public static class ButtonsBuilder {
        private final Context context;
        private final SegmentedControlView.Style style;
        /**
         * ids and labels are parallel lists, kept the same length by addButton.
         */
        private final List<Integer> ids = new ArrayList<Integer>();
        private final List<String> labels = new ArrayList<String>();

        public ButtonsBuilder(Context context, SegmentedControlView.Style style) {
            this.context = context;
            this.style = style;
        }

        public ButtonsBuilder addButton(int id, String label) {
            ids.add(id);
            labels.add(label);
            return this;
        }

        /**
         * One button per added entry, each with the background of its place in the row.
         */
        public List<RadioButton> build() {
            List<RadioButton> buttons = new ArrayList<RadioButton>();
            int count = ids.size();
            for (int i = 0; i < count; i++) {
                RadioButton button = new RadioButton(context);
                // RadioGroup reports the checked button by this id, so ids should be distinct
                // within one view.
                button.setId(ids.get(i));
                button.setText(labels.get(i));
                button.setGravity(Gravity.CENTER);
                // No radio circle is drawn; the background alone shows the state.
                button.setButtonDrawable(null);
                // Example: three buttons get first, middle and last; two get first and last; one
                // gets unique.
                int bg = count == 1 ? style.uniqueBackgroundRes
                        : i == 0 ? style.firstBackgroundRes
                        : i == count - 1 ? style.lastBackgroundRes
                        : style.middleBackgroundRes;
                // 0 means unset and leaves the platform background in place.
                if (bg != 0) {
                    button.setBackgroundResource(bg);
                }
                if (style.textColorRes != 0) {
                    // A colour state list lets the text colour follow the checked and enabled
                    // states.
                    button.setTextColor(context.getResources().getColorStateList(style.textColorRes));
                }
                buttons.add(button);
            }
            return buttons;
        }
    }

    /**
     * Replaces all current children. Width 0 with weight 1 gives every button an equal share of
     * the row.
     */
    public static void apply(SegmentedControlView view, List<RadioButton> buttons) {
        view.removeAllViews();
        for (RadioButton button : buttons) {
            view.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
